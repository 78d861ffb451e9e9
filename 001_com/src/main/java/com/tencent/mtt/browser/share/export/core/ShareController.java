package com.tencent.mtt.browser.share.export.core;

import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.browser.share.export.notify.ShareActionHandler;
import com.tencent.mtt.browser.share.export.notify.ShareCallback;
import com.tencent.mtt.browser.share.export.notify.ShareDataSource;
import com.tencent.mtt.browser.share.export.notify.ShareEvent;

/**
 * Runs one share at a time: holds its data, lets one callback own the share (tryAcquire), and
 * drives the share's dialog and notifications (ShareActionHandler) from the launch's outcome.
 */
public class ShareController {
	private static ShareController sInstance;

	private ShareData shareData;
	private ShareCallback owner;
	private final ShareActionHandler notifier;
	private boolean lastLaunch;

	private ShareController() {
		notifier = new ShareActionHandler(new ShareDataSource() {
			@Override
			public int getCount() {
				return getShareData() == null ? 0 : 1;
			}
		});
	}

	public static synchronized ShareController getInstance() {
		if (sInstance == null) {
			sInstance = new ShareController();
		}
		return sInstance;
	}

	public synchronized ShareData getShareData() {
		return shareData;
	}

	public synchronized void setShareData(ShareData data) {
		shareData = data;
	}

	public ShareActionHandler getShareNotifier() {
		return notifier;
	}

	/**
	 * Starts a share: plain shares (types 0 and 3) launch at once; the others take the controller,
	 * show the progress dialog, launch, and end with the completed or failed notification.
	 * Returns whether the share was launched.
	 */
	public boolean startShare(ShareData data) {
		if (data == null) {
			return false;
		}
		synchronized (this) {
			if (owner != null) {
				notifier.showBusyToast();
				return false;
			}
			shareData = data;
		}
		boolean direct = data.getShareType() == 0 || data.getShareType() == 3;
		if (direct) {
			lastLaunch = false;
		}
		notifier.startShare(data.getTarget());
		if (direct) {
			return lastLaunch;
		}
		synchronized (this) {
			if (owner == null) {
				// refused (unsupported type or nothing to share)
				shareData = null;
				return false;
			}
		}
		boolean ok = ShareLauncher.launch(data);
		ShareEvent.Info info = new ShareEvent.Info(data.getTitle(), data.getUrl(), 0);
		notifier.onShareStateChanged(ok ? ShareEvent.COMPLETED : ShareEvent.FAILED, 0, info);
		finishShare();
		return ok;
	}

	/** Called by ShareLauncher with the outcome of the last launch. */
	synchronized void onLaunched(boolean ok) {
		lastLaunch = ok;
	}

	/** One callback at a time owns the share, and only when it has something to share. */
	public synchronized boolean tryAcquire(ShareCallback callback) {
		if (owner != null || callback == null || !callback.isReady()) {
			return false;
		}
		owner = callback;
		return true;
	}

	public synchronized void finishShare() {
		owner = null;
		shareData = null;
	}

	public synchronized void reset() {
		owner = null;
		shareData = null;
	}
}
