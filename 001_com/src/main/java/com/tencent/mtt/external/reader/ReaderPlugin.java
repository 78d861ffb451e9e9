package com.tencent.mtt.external.reader;

/**
 * A reader plug-in (PDF, EPUB) that opens local books: its state, 0 not installed, 1 ready, 2
 * downloading; download fetches it, cancel stops that.
 */
public class ReaderPlugin {
	public static final int STATE_NONE = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_DOWNLOADING = 2;

	/** Hears the end of a download (success or an error code). */
	public interface Listener {
		void onDownloadFinished(ReaderPlugin plugin, boolean success, int errorCode);
	}

	public final String name;
	int state = STATE_NONE;
	boolean autoOpen = true;
	final Listener listener;

	public ReaderPlugin(String name, Listener listener) {
		this.name = name;
		this.listener = listener;
	}

	public int getState() {
		return state;
	}

	/** Whether the book waiting for the plug-in opens once it is ready. */
	public void setAutoOpen(boolean autoOpen) {
		this.autoOpen = autoOpen;
	}

	public boolean isAutoOpen() {
		return autoOpen;
	}

	/**
	 * Fetches the plug-in. No plug-in package is published for this build, so the download ends
	 * at once with error 3010 (not available).
	 */
	public void download(boolean silent) {
		state = STATE_NONE;
		if (listener != null)
			listener.onDownloadFinished(this, false, 3010);
	}

	public void cancel() {
		if (state == STATE_DOWNLOADING)
			state = STATE_NONE;
	}
}
