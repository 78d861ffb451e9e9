package com.tencent.mtt.browser.external;

import android.content.Intent;
import android.net.Uri;

import com.tencent.mtt.AppContext;

/**
 * Hands addresses the browser cannot show (another app's scheme, intent:// addresses) to the app
 * that takes them. An address being handed on is not opened again meanwhile.
 */
public class ExternalAppLauncher {
	private static ExternalAppLauncher sInstance;
	private String handling;
	private long handlingSince;

	public static synchronized ExternalAppLauncher getInstance() {
		if (sInstance == null) {
			sInstance = new ExternalAppLauncher();
		}
		return sInstance;
	}

	/** The address is being handed on now (within the last second). */
	public synchronized boolean isHandling(String url) {
		return url != null && url.equals(handling) && System.currentTimeMillis() - handlingSince < 1000;
	}

	/** Starts the app for the address; false when no app takes it. from: the page it came from. */
	public boolean launch(String fromUrl, String url, int type) {
		synchronized (this) {
			handling = url;
			handlingSince = System.currentTimeMillis();
		}
		try {
			Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
					: new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppContext.getContext().startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
