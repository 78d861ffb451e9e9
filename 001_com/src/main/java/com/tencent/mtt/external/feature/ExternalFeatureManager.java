package com.tencent.mtt.external.feature;

import android.text.TextUtils;

import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.base.utils.DownloadStarter;
import com.tencent.mtt.boot.browser.AppLifecycleListener;
import com.tencent.mtt.browser.danger.InstallStateManager;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.setting.prefs.AppSettings;

import java.io.File;

/**
 * The outside apps the browser offers to fetch (the security app, the app market) and how far
 * each has got: 0 nothing, 1 its package is downloading, 2 its package is downloaded and can be
 * installed. The states are kept in the public settings and checked again at start-up.
 */
public class ExternalFeatureManager implements AppLifecycleListener {
	/** The security app, under the names its callers use. */
	public static final int SAFETY_FEATURE_ID = 1;
	public static final int SECURITY_PLUGIN = SAFETY_FEATURE_ID;
	public static final int SECURE_APP = SAFETY_FEATURE_ID;
	public static final int SAFETY_FEATURE = SAFETY_FEATURE_ID;
	public static final int FEATURE_ID = SAFETY_FEATURE_ID;
	/** The app market. */
	public static final int featureKey = 2;
	public static final String yybPackageName = "com.tencent.android.qqdownloader";

	public static final byte STATE_NONE = 0;
	public static final byte STATE_DOWNLOADING = 1;
	public static final byte STATE_DOWNLOADED = 2;

	private static final ExternalFeatureManager instance = new ExternalFeatureManager();

	public static ExternalFeatureManager getInstance() {
		return instance;
	}

	/** The package address of a feature, or null when the browser knows none. */
	static String downloadUrl(int id) {
		return id == SAFETY_FEATURE_ID ? InstallStateManager.SAFETY_DOWNLOAD_URL : null;
	}

	static String key(int id) {
		return "key_external_feature_state_" + id;
	}

	public byte getState(int id) {
		return (byte) AppSettings.getInstance().getInt(key(id), STATE_NONE);
	}

	public int getFeatureState(int id) {
		return getState(id);
	}

	void setState(int id, byte state) {
		AppSettings.getInstance().setInt(key(id), state);
	}

	public void clearState(int id) {
		setState(id, STATE_NONE);
	}

	/** The finished download of the feature's package, or null. */
	File downloadedFile(int id) {
		String url = downloadUrl(id);
		DownloadTask2 task = TextUtils.isEmpty(url) ? null : DownloadProvider.findTask(url);
		if (task == null || task.getStatus() != 3) {
			return null;
		}
		File f = new File(task.getFileFolderPath(), task.getFileName());
		return f.exists() ? f : null;
	}

	/** At start-up: a package downloaded since the last run makes the state 2, a lost one 0. */
	public void load() {
		for (int id : new int[] { SAFETY_FEATURE_ID, featureKey }) {
			boolean downloaded = downloadedFile(id) != null;
			if (downloaded) {
				setState(id, STATE_DOWNLOADED);
			} else if (getState(id) == STATE_DOWNLOADED) {
				clearState(id);
			}
		}
	}

	/** Installs the downloaded package, or starts its download first. */
	public void startInstall(int id) {
		File f = downloadedFile(id);
		if (f != null) {
			setState(id, STATE_DOWNLOADED);
			DownloadStarter.installApk(f.getAbsolutePath());
			return;
		}
		String url = downloadUrl(id);
		if (!TextUtils.isEmpty(url)) {
			DownloadTask task = new DownloadTask();
			task.url = url;
			task.name = url;
			task.hidden = false;
			DownloadManager.getDefaultInstance().startDownloadTask(task);
			setState(id, STATE_DOWNLOADING);
		}
	}

	/** The feature is not installed: fetch it (install, or download first). */
	public void uninstallFeature(int id) {
		startInstall(id);
	}

	public void openFeature(int id) {
		startInstall(id);
	}
}
