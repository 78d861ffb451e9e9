package com.tencent.mtt.browser.homepage.data;

import java.util.ArrayList;
import java.util.Map;

/**
 * Receives the cards of one feeds tab. scene tells where they came from: 1, 2 and 255 the
 * server, 253 the cards kept in memory, 254 the database. onTabStateChanged reports a load that
 * failed, with the scene as state and the error code as option.
 */
public interface HomeDataListener {
	void onDataLoaded(int tabId, int scene, ArrayList<HomeCard> cards, Map<String, String> extra, byte flags);

	void onTabStateChanged(int tabId, int state, int option);
}
