/*
 * Shows a session-expired prompt with OK and Cancel over the activity in front, and does nothing
 * when no activity is in front. Both buttons close the dialog; OK then starts login through the
 * account manager.
 */
package com.tencent.mtt.base.ui.dialog;

import android.view.View;
import android.view.View.OnClickListener;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mttkankan.R;

public class InvalidSessionDialog {
    /**
     * 显示 "登录过期" 对话框
     */
    public static void show() {
        QbActivityBase activityBase = FunctionWindowManager.getInstance().getCurrentActivity();
        if (activityBase != null) {
	        DialogBuilder builder = new DialogBuilder();
	        // With a null title the dialog shows only the message.
	        builder.setTitle((String)null);
	        builder.setMessageRes(R.string.sid_invalid);
	        builder.setPositiveButtonRes(R.string.ok, 1);
	        builder.setNegativeButtonRes(R.string.cancel, 3);
	        final AlertDialog dialog = builder.create(activityBase);
	        dialog.setButtonClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // 100 is the positive (OK) button and 101 the negative one; other ids are
	                // ignored.
	                switch (v.getId()) {
	                case 100:
	                    dialog.dismiss();
	                    AccountManager.getInstance().login();
	                    break;
	                case 101:
	                    dialog.dismiss();
	                    break;
	                }
	            }
	        });
	        dialog.show();
        }
    }
}
