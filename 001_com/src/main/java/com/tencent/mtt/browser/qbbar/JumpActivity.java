/*
 * Shows a confirmation dialog whose message comes from the strJumpTips extra and turns the user's
 * choice into a permission-guarded broadcast, finishing once a handled choice is made or the
 * dialog closes.
 */
package com.tencent.mtt.browser.qbbar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mttkankan.R;

public class JumpActivity extends Activity implements DialogInterface.OnDismissListener, View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String strTips = intent.getStringExtra("strJumpTips");
		AlertDialog dialog = new AlertDialog(this,null,ResourceUtils.getString(R.string.jump),1,ResourceUtils.getString(R.string.cancel),3,null,0,AlertDialog.ButtonStyle.WHITE_WITHOUT_HEADER,true,(byte) 101,-1);
		dialog.setMessage(strTips);
		dialog.setClickListener(this);
		dialog.setOnDismissListener(this);
		dialog.show();
		StatManager.getInstance().reportEvent("AWND206");
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		// View id 100 maps to the ok action and 101 to cancel; any other id sends nothing and
		// leaves the activity open.
		switch(v.getId()){
		case 100:
			intent = new Intent("com.tencent.mtt.action.jump_result_ok");
			StatManager.getInstance().reportEvent("AWND207");
			break;
		case 101:
			intent = new Intent("com.tencent.mtt.action.jump_result_cancel");
			break;
		}
		
		if(intent!=null){
			// Only receivers holding the named permission get this broadcast; QbBarController
			// turns these two actions into handler messages 4 and 5.
			AppContext.getInstance().sendBroadcast(intent,"com.tencent.mttkankan.broadcast");
			finish();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Closing the dialog without a handled click also ends the activity.
		finish();
	}
}
