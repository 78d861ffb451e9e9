package com.tencent.mtt.external.market.inhost;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.boot.browser.AppLifecycleListener;
import com.tencent.mtt.browser.download.DownloadTask2;

/**
 * The host's door to the app-market part. The part registers its interface here when it is
 * loaded; until then getMarketInterface returns null and callers take their fallback (install
 * through the system installer, no silent install, no usage data). Boot runs load() once, which
 * loads the part through MarketManager and starts its usage count.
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
		if (marketInterface == null) {
			marketInterface = MarketManager.getInstance().getMarketInterface();
		}
		if (marketInterface != null) {
			marketInterface.autoCheckUpdate();
			// The usage count runs now if due, then every 2 hours by the service's alarm.
			Context context = AppContext.getContext();
			context.startService(new Intent(context, QQMarketService.class).setAction("com.tencent.mttkankan.qqmarket.updateusage"));
		}
	}

	/**
	 * The market's facts about a download, by index (0 package name, 8 source, 12 new address,
	 * 13 file size), read from the task's extra data ("index=value" pairs joined with '&').
	 */
	public static SparseArray<String> getMarketInfo(DownloadTask2 task) {
		SparseArray<String> info = new SparseArray<String>();
		if (task == null)
			return info;
		if (!TextUtils.isEmpty(task.getPackageName()))
			info.put(0, task.getPackageName());
		String extra = task.getExtraData();
		if (!TextUtils.isEmpty(extra)) {
			boolean hasLast = false;
			int lastKey = 0;
			for (String pair : extra.split("&")) {
				int eq = pair.indexOf('=');
				try {
					if (eq <= 0)
						throw new NumberFormatException();
					lastKey = Integer.parseInt(pair.substring(0, eq).trim());
					hasLast = true;
					info.put(lastKey, pair.substring(eq + 1));
				} catch (NumberFormatException e) {
					// Not an "index=value" pair: it belongs to the previous value (an address's query).
					if (hasLast)
						info.put(lastKey, info.get(lastKey) + "&" + pair);
				}
			}
		}
		return info;
	}

	/** The market part's code failed to link: drop it, so callers take their fallback. */
	public synchronized void deleteLibFile() {
		marketInterface = null;
	}
}
