package com.tencent.mtt.browser.download;

import android.os.Handler;
import android.os.Looper;

/** The main-thread handler that turns download events (Message.what codes) into UI. */
public abstract class DownloadHandlerBase extends Handler
{
	protected DownloadHandlerBase() {
		super(Looper.getMainLooper());
	}

	public abstract void setManagers(DownloadManager taskManager, DownloadEventListener listener);

	public abstract boolean isDialogShowing();
}
