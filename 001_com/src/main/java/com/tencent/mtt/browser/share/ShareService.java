package com.tencent.mtt.browser.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.boot.function.IntentRouter;
import com.tencent.mtt.browser.layer.OpenRequest;

/**
 * What the browser does with shares sent to it by other devices and apps: a page sent to it opens
 * in a new window; a device that was logged out is told so.
 */
public class ShareService {
	private static ShareService sInstance;

	public static synchronized ShareService getInstance() {
		if (sInstance == null) {
			sInstance = new ShareService();
		}
		return sInstance;
	}

	/** A page another device sent (its "url" and "title"). */
	public void handleSharePageNotify(Bundle bundle) {
		String url = bundle == null ? null : bundle.getString("url");
		if (!TextUtils.isEmpty(url)) {
			new OpenRequest(url).setRequestType(2).setExtras(bundle).open();
		}
	}

	/** A page spread to the browser by another app's intent. */
	public void handlerFastSpreadExtraIntent(Intent intent) {
		String url = intent == null ? null : IntentRouter.getUrl(intent);
		if (!TextUtils.isEmpty(url)) {
			new OpenRequest(url).setRequestType(2).setExtras(intent.getExtras()).open();
		}
	}

	/** Tells the user that this device was logged out of sharing (reason: the server's code). */
	public void deviceLogoutDialog(int reason) {
		Activity a = FunctionWindowManager.getInstance().getMainActivity();
		if (a != null) {
			new AlertDialog.Builder(a).setMessage(a.getString(com.tencent.mttkankan.R.string.share_device_logout))
					.setPositiveButton(android.R.string.ok, null).show();
		}
	}
}
