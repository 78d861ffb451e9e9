package com.tencent.mtt.external.market.inhost;

import com.tencent.mtt.boot.browser.AppLifecycleListener;

/**
 * The host's door to the app-market part. The part registers its interface here when it is
 * loaded; until then getMarketInterface returns null and callers take their fallback (install
 * through the system installer, no silent install, no usage data). Boot runs load() once.
 */
public class QQMarketManager implements AppLifecycleListener {
	/** The answer of a silent install: ret 1 installed, 8 started in the background, else failed. */
	public interface SilentInstallCallback {
		void onInstallResult(int ret, Object extraParam);
	}

	/** Told how many installed apps have updates in the market. */
	public interface SoftUpdateListener {
		void onSoftUpdate(int updateCount);
	}

	/** Told whether the device grants root (needed for silent installs). */
	public interface SuPermissionCallback {
		void onSuPermission(boolean granted);
	}

	/** How an installed app is used: how often and when it was last started. */
	public static class UsageInfo {
		public String packageName;
		public int launchCount;
		public long lastUsedTime;
	}

	private static QQMarketManager sInstance;
	private IQQMarketInterface marketInterface;
	private boolean loaded;

	public static synchronized QQMarketManager getInstance() {
		if (sInstance == null) {
			sInstance = new QQMarketManager();
		}
		return sInstance;
	}

	/** Called by the market part once it is loaded (null when it is unloaded). */
	public synchronized void setMarketInterface(IQQMarketInterface market) {
		marketInterface = market;
		if (market != null && loaded) {
			market.autoCheckUpdate();
		}
	}

	public synchronized IQQMarketInterface getMarketInterface() {
		return marketInterface;
	}

	/** The market part installs downloaded apks (reporting them); throws when it is not loaded. */
	public IQQMarketInterface getInstaller() {
		IQQMarketInterface market = getMarketInterface();
		if (market == null) {
			throw new IllegalStateException("market part not loaded");
		}
		return market;
	}

	/** Boot: a loaded market part checks for app updates. */
	@Override
	public synchronized void load() {
		loaded = true;
		if (marketInterface != null) {
			marketInterface.autoCheckUpdate();
		}
	}
}
