package com.tencent.mtt.browser.download.dialog;

import android.content.Context;

import com.tencent.mtt.browser.danger.UnsafePageRegistry.SecurityResult;

/** The pre-download dialog for a file the checks know and found safe (P1); it names the file's source. */
public class DownloadSafeDialog extends DownloadCommonDialog
{
	public SecurityResult securityResult;
	/** Shown at once, without the opening animation. */
	public boolean showImmediately = false;
	final String iconUrl;
	DownloadDialogManager.TaskParams params;

	public DownloadSafeDialog(Context context, String iconUrl) {
		super(context, false, true, true, true, STYLE_SAFE, false, null);
		this.iconUrl = iconUrl;
	}

	@Override
	public void show() {
		if (showImmediately)
			setAnimated(false);
		super.show();
	}

	public void setTask(DownloadDialogManager.TaskParams params) {
		this.params = params;
		if (params != null)
			setFileName(params.fileName);
	}
}
