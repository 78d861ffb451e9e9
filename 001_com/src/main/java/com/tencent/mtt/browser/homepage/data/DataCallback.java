/*
 * Receives a feed load's result: items for a tab and direction, or a status.
 */
package com.tencent.mtt.browser.homepage.data;

import java.util.ArrayList;
import java.util.Map;

public interface DataCallback
{
    void onDataLoaded(int tabId, int direction, ArrayList<FeedsItemData> data, Map<String, String> extmap, byte hasMore);
    void onStatus(int statusCode, int subCode, int direction);
}
