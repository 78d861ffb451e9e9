package com.tencent.mtt.external.reader;

import android.os.Binder;

/**
 * The binder reader-SDK clients get from BrowserSdkService; one while a client is bound, dropped
 * when it unbinds.
 */
public class ReaderSdkProvider extends Binder {
	private static ReaderSdkProvider sInstance;

	public static synchronized ReaderSdkProvider getInstance() {
		if (sInstance == null) {
			sInstance = new ReaderSdkProvider();
		}
		return sInstance;
	}

	public void release() {
		synchronized (ReaderSdkProvider.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}
}
