package com.tencent.mtt.browser.homepage.data;

import java.util.List;

/**
 * Notified when the tab list loads or a single tab changes.
 */
public interface TabListListener
{
	public void	onTabsLoaded(int nLoadStatus, List<TabInfo> tabList, boolean bHadChanged);
	
	/**
	 * Invoked when the specified tab is updated.
	 */
	public void onTabUpdated(int tabId);
}
