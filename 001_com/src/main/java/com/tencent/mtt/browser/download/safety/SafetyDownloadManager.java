package com.tencent.mtt.browser.download.safety;

import java.util.HashSet;

/** The downloads whose chooser dialog is open; the safety check waits for no closed one. */
public class SafetyDownloadManager {
	private static SafetyDownloadManager sInstance;
	private final HashSet<String> openDialogs = new HashSet<String>();

	public static synchronized SafetyDownloadManager getInstance() {
		if (sInstance == null) {
			sInstance = new SafetyDownloadManager();
		}
		return sInstance;
	}

	public synchronized void onDialogShown(String url) {
		if (url != null)
			openDialogs.add(url);
	}

	public synchronized boolean isDialogOpen(String url) {
		return url != null && openDialogs.contains(url);
	}

	public synchronized void onDialogClosed(String url) {
		openDialogs.remove(url);
	}
}
