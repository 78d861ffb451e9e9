/*
 * Shows a blocking tips dialog before the app goes on, then either re-sends the entrance intent or
 * ends the process. startBlockActivity wraps the caller's intent as an extra of a BDTIPS action
 * intent. onCreate reads the block type from that intent and, for the tips and widget types,
 * builds the dialog. One button branch stores the "notify again" choice in multi-process prefs,
 * sends a network broadcast, forwards the wrapped intent and kills the process; the other branch
 * only finishes and kills. Either button press ends the process, so nothing after the dialog runs
 * in it.
 */
package com.tencent.mtt.external.bd;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.boot.browser.BootSettings;
import com.tencent.mtt.browser.setting.multiproc.MultiProcPrefs;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mttkankan.R;

import java.io.File;

public class BlockActivity extends QbActivityBase{
	/**
	 * Built in showTipsDialog; its click listener dismisses it by hand because auto-dismiss and
	 * dismiss-on-back are both turned off.
	 */
	public AlertDialog mTipsDialog = null;
	public static final String KEY_BLOCK_TYPE = "block_type";
	public static final String KEY_FROM_BDTIPS = "from_bdtips";
	public static final String KEY_COLLECT_CPU_INFO = "collect_cpuinfo";
	public static final String KEY_ENTRANCE_INTENT = "entrance_intent";
	
	public static final String KEY_CALL_BACK_ACTIVITY = "call_back_activity";

	public static final String NOTIFY_AGAIN = "notify_again";
	
	/**
	 * Block type values carried under KEY_BLOCK_TYPE; INVALID is also what a missing extra reads
	 * as, and it makes onCreate end the process.
	 */
	public static final int BLOCK_VALUE_INVALID = 0;
	public static final int BLOCK_VALUE_X86 = 1;
	public static final int BLOCK_VALUE_BDTIPS = 2;
	public static final int BLOCK_VALUE_ARM = 3;
	public static final int BLOCK_VALUE_WIDGET = 4; // 桌面插件

	/**
	 * Name of the multi-process prefs file where the NOTIFY_AGAIN flag is stored.
	 */
	public static final String PREFS_NAME = "QQBrowser";

	DownloadReceiver downloadReceiver;

	/**
	 * Returns X86 only when the intent does not ask to collect CPU info and BootSettings reports
	 * an x86 device; e.g. collect_cpuinfo=true on x86 gives INVALID, while no such extra on x86
	 * gives X86.
	 */
	public static int getBlockType(Intent intent){
		intent.getBooleanExtra(KEY_FROM_BDTIPS, false);
		boolean collectCpuInfo = intent.getBooleanExtra(KEY_COLLECT_CPU_INFO, false);
		return (!collectCpuInfo && BootSettings.getInstance().isX86()) ? BLOCK_VALUE_X86 : BLOCK_VALUE_INVALID;
	}
	
	/**
	 * Wraps the caller's intent inside a BDTIPS intent limited to one package, so that this
	 * activity can later forward it; it is started from the application context.
	 */
	public static void startBlockActivity(Intent intent, int blockType){
		Intent newIntent = new Intent("com.tencent.mttkankan.action.BDTIPS");
		newIntent.putExtra(KEY_ENTRANCE_INTENT, intent);
		newIntent.putExtra(KEY_BLOCK_TYPE, blockType);
		newIntent.setPackage("com.tencent.mttkankan");
		AppContext.getAppContext().startActivity(newIntent);
	}
	
	/**
	 * Starts the wrapped entrance intent again, marked with from_bdtips=true and the current
	 * collectCpuInfo value, so the receiver can tell it came through the tips. Any exception is
	 * swallowed and then nothing is started.
	 */
	void forwardEntranceIntent(){
		try{
		Intent entranceIntent = getIntent().getParcelableExtra(KEY_ENTRANCE_INTENT);
		// Only an intent that resolves to an exported activity is forwarded; a null or
		// unresolvable intent is dropped.
		if(entranceIntent != null && isExportedActivity(entranceIntent)){
			// Clears all four URI-grant flags so the re-sent intent carries no URI permissions
			// from this app.
			entranceIntent.setFlags(entranceIntent.getFlags()
					& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
					| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
					| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
					| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
			entranceIntent.putExtra(KEY_FROM_BDTIPS, true);
			entranceIntent.putExtra(KEY_COLLECT_CPU_INFO, collectCpuInfo);
			getApplicationContext().startActivity(entranceIntent);
		}
		}catch(Exception e){			
		}
	}

	/**
	 * Resolves the intent with the package manager and reads the target's ActivityInfo; returns
	 * false when nothing resolves. getActivityInfo can throw for an unknown component, which the
	 * caller catches.
	 */
	private boolean isExportedActivity(Intent intent) throws Exception {
		ComponentName target = intent.resolveActivity(getPackageManager());
		if (target == null) {
			return false;
		}
		ActivityInfo info = getPackageManager().getActivityInfo(target, 0);
		return info != null && info.exported;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);			
		// A missing extra reads as INVALID, so this activity opened without startBlockActivity
		// finishes and kills its own process.
		int blockType = getIntent().getIntExtra(KEY_BLOCK_TYPE, BLOCK_VALUE_INVALID);
		if(blockType != BLOCK_VALUE_INVALID){
			handleBlockType(blockType);
		}else{
			this.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	/**
	 * Only the tips and widget types show the dialog; the widget type passes true so the "don't
	 * notify" box is locked on. X86 and unknown types show nothing here.
	 */
	private void handleBlockType(int blockType){
		switch(blockType){
		case BLOCK_VALUE_X86:
			break;
		case BLOCK_VALUE_BDTIPS:
			showTipsDialog(false);
			break;
		case BLOCK_VALUE_WIDGET:
			showTipsDialog(true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * notifyAgain is set from the checkbox on each button press; collectCpuInfo is passed on with
	 * the forwarded intent.
	 */
	boolean notifyAgain = false;
	boolean collectCpuInfo = false;

	private void showTipsDialog(final boolean isWidgetCall) {
		BrowserSettingHelper.getImei();

		DialogBuilder builder = new DialogBuilder();
		builder.setTitle(ResourceUtils.getString(R.string.bd_tiptitle));
		builder.setPositiveButton(ResourceUtils.getString(R.string.ok));
		builder.setNegativeButton(ResourceUtils.getString(R.string.cancel));
		builder.setMessage(ResourceUtils.getString(R.string.bd_start_tip));
		builder.setUseCustomClickListener(true); //自定义OnclickListener
		builder.setDismissOnBack(false); //按BACK键不关闭dialog
		mTipsDialog = builder.create();
		mTipsDialog.setAutoDismiss(false);
    	
		// Not focusable itself; taps go to the surrounding row, whose listener toggles it.
		final QBCheckBox checkBox = new QBCheckBox(BlockActivity.this);
		checkBox.setFocusable(false);
		
		// From the widget the box is checked and disabled, so notifyAgain becomes false there;
		// otherwise it starts unchecked and the user may toggle it.
		if(isWidgetCall){
			checkBox.setChecked(true);
			checkBox.setEnabled(false);
		}else{
			checkBox.setChecked(false);
		}
    	
		QBLinearLayout checkBoxLayout = new QBLinearLayout(BlockActivity.this);
		checkBoxLayout.setFocusable(true);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.gravity = Gravity.LEFT;
		llp.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dialog_content_top_space_height);
		llp.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_22);
		checkBoxLayout.setLayoutParams(llp);
		checkBoxLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lpCheck = new LinearLayout.LayoutParams(checkBox.getCheckBoxWidth(), checkBox.getCheckBoxHeight());
		checkBoxLayout.addView(checkBox, lpCheck);
		
		HeadTextView cbText = new HeadTextView(BlockActivity.this);
		cbText.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.dialog_checkbox_right_margin), 
				cbText.getPaddingTop(), 
				cbText.getPaddingRight(), 
				ResourceUtils.getDimensionPixelSize(R.dimen.dialog_content_margin_bottom));
		checkBoxLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// In the widget case row taps are ignored, so the locked checked state cannot
				// change.
				if(!isWidgetCall)
					checkBox.setChecked(!checkBox.isChecked());
			}
		});
		cbText.setText(ResourceUtils.getString(R.string.bd_dialog_not_notify));
		cbText.setTextColorRes(R.color.theme_common_color_c2);
		checkBoxLayout.addView(cbText, new LinearLayout.LayoutParams(
				  LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mTipsDialog.setCustomView(checkBoxLayout);
		
		mTipsDialog.setButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mTipsDialog.dismiss();
				// The inverse of the "don't notify" box: checked gives false, unchecked gives
				// true. It is set before the id check, but only the id 100 branch stores it.
				notifyAgain = !(checkBox.isChecked());
				if (v.getId() == 100) {
				
					// commit() writes synchronously, so the value is stored before the process is
					// killed a few lines later.
					MultiProcPrefs.getSharedPreferences(getApplicationContext(),PREFS_NAME).edit().putBoolean(NOTIFY_AGAIN, notifyAgain).commit();
					
					// Forwarding, the broadcast and finishing must come before killProcess, which
					// ends this process.
					Intent intent = new Intent("com.tencent.mttkankan.action.BDTIPS.network");
					AppContext.getAppContext().sendBroadcast(intent);
					forwardEntranceIntent();
					BlockActivity.this.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				} else if (v.getId() == 101) {
					BlockActivity.this.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				}
			}
		});
		
		mTipsDialog.show();
	}

	/**
	 * Waits for a DownloadManager completion whose id equals the owning activity's downloadId. It
	 * then opens the package installer on the file in the public Downloads folder named after the
	 * app_name string, and ends the process.
	 */
	class DownloadReceiver extends BroadcastReceiver{
		BlockActivity activity;
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
	        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
	            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
	            // downloadId starts at -1 and a missing EXTRA_DOWNLOAD_ID reads as 0, so no
	            // broadcast matches until downloadId holds a real id.
	            if(activity.downloadId == id){
		            String downloadApk = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + activity.getResources().getString(R.string.app_name);
		            Intent installIntent = new Intent(Intent.ACTION_VIEW);
		            // NEW_TASK lets the install screen start from the receiver's context, which is
		            // not an activity context.
		            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            installIntent.setDataAndType(Uri.fromFile(new File(downloadApk)), "application/vnd.android.package-archive");
		            context.startActivity(installIntent);// 执行动作
		            activity.finish();
		            android.os.Process.killProcess(android.os.Process.myPid());
		            System.exit(0);
	            }
	        }
		}
		
	}
    long downloadId = -1;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when a receiver was created, because unregistering one that was never
		// registered throws.
		if(downloadReceiver != null){
			unregisterReceiver(downloadReceiver);
		}
	}
	
	

}
