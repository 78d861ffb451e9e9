package com.tencent.tbs.common.plugin;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for the TBS plug-in system's zip plug-in session: one player type's native libraries,
 * kept unpacked in a folder of the app. The plug-in server cannot be had, so a download finds
 * nothing; libraries already in the folder are loaded (through the owner's callback).
 * Status: 0 not there, 1 preparing, 2 ready, 3 failed.
 */
public class QBZipPluginSession {
	public static final int STATUS_NONE = 0;
	public static final int STATUS_PREPARING = 1;
	public static final int STATUS_READY = 2;
	public static final int STATUS_FAILED = 3;

	/** Loads the libraries of a session from a folder: bit 1 the codecs, bit 2 the video output. */
	public interface ILoadLibsCallback {
		int load(boolean loadSo, boolean loadVo, String soPath, int type, QBZipPluginSession session);
	}

	private final int playerType;
	private final File dir;
	private final Object owner;
	private int status = STATUS_NONE;
	private int lastError = 0;
	private String lastErrorText;
	private final ArrayList<IQBZipPluginSessionListener> listeners = new ArrayList<IQBZipPluginSessionListener>();

	QBZipPluginSession(int playerType, File dir, Object owner) {
		this.playerType = playerType;
		this.dir = dir;
		this.owner = owner;
	}

	public int getPluginSessionStatus() {
		return status;
	}

	public String getPluginPath() {
		return dir.getAbsolutePath();
	}

	/** The plug-in's extra description (its "ext" file), or "". */
	public String getPluginExtInfo() {
		File ext = new File(dir, "ext");
		if (!ext.isFile()) {
			return "";
		}
		try {
			java.io.FileInputStream in = new java.io.FileInputStream(ext);
			try {
				byte[] b = new byte[(int) ext.length()];
				int n = in.read(b);
				return new String(b, 0, Math.max(n, 0), "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return "";
		}
	}

	/** The size in bytes of the libraries in the folder. */
	public int getSoSize() {
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().endsWith(".so")) {
					size += f.length();
				}
			}
		}
		return (int) size;
	}

	boolean hasLibs() {
		return getSoSize() > 0;
	}

	/** Loads the libraries in the folder; ready when the owner could load them. */
	public void loadLoaclPlugin() {
		if (!hasLibs()) {
			finish(STATUS_NONE, 1, "no plug-in files in " + dir);
			return;
		}
		int loaded = owner instanceof ILoadLibsCallback
				? ((ILoadLibsCallback) owner).load(true, false, getPluginPath(), playerType, this) : 0;
		if ((loaded & 1) != 0) {
			finish(STATUS_READY, 0, null);
		} else if (status != STATUS_FAILED) {
			finish(STATUS_FAILED, 30, "libraries could not be loaded");
		}
	}

	/** There is no plug-in server: what lies in the folder is all there is. */
	public void startDownloadPlugin() {
		status = STATUS_PREPARING;
		loadLoaclPlugin();
	}

	public void prepare(IQBZipPluginSessionListener listener, boolean download, boolean load) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
		if (status == STATUS_READY) {
			finish(STATUS_READY, 0, null);
		} else if (download) {
			startDownloadPlugin();
		} else {
			loadLoaclPlugin();
		}
	}

	public void cancelPrepare(IQBZipPluginSessionListener listener, int progress, boolean finished) {
		listeners.remove(listener);
		if (status == STATUS_PREPARING) {
			status = STATUS_NONE;
		}
	}

	public void notifyPluginSessionError(int errorCode, String message) {
		finish(STATUS_FAILED, errorCode, message);
	}

	public int getLastError() {
		return lastError;
	}

	public String getLastErrorText() {
		return lastErrorText;
	}

	void finish(int newStatus, int error, String message) {
		status = newStatus;
		lastError = error;
		lastErrorText = message;
		for (IQBZipPluginSessionListener l : new ArrayList<IQBZipPluginSessionListener>(listeners)) {
			l.onPrepareFinished(error, message);
		}
	}
}
