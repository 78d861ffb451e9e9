package com.tencent.common.plugin;

/** Progress of getting a plugin ready: download, install, result (0 = ready). */
public interface IQBPluginSystemCallback {
	void onNeedDownloadNotify(String packageName, boolean showDialog);

	void onDownloadCreateed(String url, String fileName);

	void onDownloadStart(String packageName, int totalSize);

	void onDownloadProgress(String packageName, int progress, int downloadSpeed);

	void onDownloadSuccessed(String packageName, String fileName);

	void onPrepareStart(String packageName);

	void onPrepareFinished(String packageName, QBPluginItemInfo itemInfo, int result, int errorCode);

	void onPackageAdd(String packageName, int pluginId);

	void onPackageRemove(String packageName, int pluginId);
}
