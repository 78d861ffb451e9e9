package com.tencent.mtt.external.market.inhost;

import com.tencent.mtt.browser.setting.prefs.BaseSettings;

/**
 * The app market's server-given settings, kept in the public settings store.
 */
public class MarketSettings extends BaseSettings {
	private static MarketSettings sInstance;

	private MarketSettings() {
	}

	public static synchronized MarketSettings getInstance() {
		if (sInstance == null) {
			sInstance = new MarketSettings();
		}
		return sInstance;
	}

	/** Days between two recommendation dialogs; -1 when the server gave none. */
	public void setRecommendDialogInterval(int days) {
		putInt("key_market_recommend_dlg_interval", days);
	}

	public void setRecommendDialogStrategy(int strategy) {
		putInt("key_market_recommend_dlg_strategy", strategy);
	}

	public void setTempRoot(int tempRoot) {
		putInt("key_market_temp_root", tempRoot);
	}

	public void setSearchUseSocket(boolean useSocket) {
		putBoolean2("key_market_search_use_socket", useSocket);
	}
}
