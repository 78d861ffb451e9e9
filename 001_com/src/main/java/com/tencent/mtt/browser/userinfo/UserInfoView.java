package com.tencent.mtt.browser.userinfo;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mttkankan.R;

/** The settings' top row: the signed-in user's name, or the prompt to log in. */
public class UserInfoView extends QBLinearLayout {
	final QBTextView nameView;

	public UserInfoView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		nameView = new QBTextView(context);
		nameView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T1));
		addView(nameView);
		refresh();
	}

	public void refresh() {
		AccountInfo info = AccountManager.getInstance().getCurrentUserInfo();
		if (info != null && info.isLogined()) {
			nameView.setText(TextUtils.isEmpty(info.nickName) ? info.qq : info.nickName);
		} else {
			nameView.setText(ResourceUtils.getString(R.string.setting_user_not_logged_in));
		}
	}
}
