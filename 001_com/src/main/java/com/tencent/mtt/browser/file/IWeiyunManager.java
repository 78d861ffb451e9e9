package com.tencent.mtt.browser.file;

/** The cloud-drive upload manager; implemented by the file plug-in jar (com.tencent.mtt.filemgr.jar), which the host loads by name. */
public interface IWeiyunManager
{
	boolean hasInterruptedUploadTask();

	void continueInterruptedUploadTask();

	void pauseInterruptedUploadTask();

	void shutdown();
}
