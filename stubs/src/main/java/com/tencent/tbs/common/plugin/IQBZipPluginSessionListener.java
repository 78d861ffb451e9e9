package com.tencent.tbs.common.plugin;

/**
 * Stand-in for the TBS plug-in system's session listener: told how preparing a zip plug-in (its
 * native libraries) goes.
 */
public interface IQBZipPluginSessionListener {
	void onPrepareProgress(int percent);

	/** errorCode 0: the plug-in is ready. */
	void onPrepareFinished(int errorCode, String message);
}
