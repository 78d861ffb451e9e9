package com.tencent.mtt.browser.engine;

import android.content.Intent;

/**
 * Told of the system broadcasts BrowserEngine listens to (screen off, calls, packages, storage,
 * network), on the main thread.
 */
public interface BroadcastListener {
	void onBroadcastReceiver(Intent intent);
}
