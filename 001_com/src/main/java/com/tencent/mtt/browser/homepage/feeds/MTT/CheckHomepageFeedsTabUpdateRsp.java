/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class CheckHomepageFeedsTabUpdateRsp extends JceStruct implements Cloneable {
	public String version = "";
	public ArrayList<HomepageFeedsTabInfo> tabs = null;
	public HomepageFeedsSetting setting = null;

	static ArrayList<HomepageFeedsTabInfo> cache_tabs;
	static HomepageFeedsSetting cache_setting;

	public void writeTo(JceOutputStream os) {
		if (version != null) {
			os.write(version, 0);
		}
		if (tabs != null) {
			os.write(tabs, 1);
		}
		if (setting != null) {
			os.write(setting, 2);
		}
	}

	public void readFrom(JceInputStream is) {
		version = is.read(version, 0, false);
		if (cache_tabs == null) {
			cache_tabs = new ArrayList<HomepageFeedsTabInfo>();
			cache_tabs.add(new HomepageFeedsTabInfo());
		}
		tabs = is.read(cache_tabs, 1, false);
		if (cache_setting == null) {
			cache_setting = new HomepageFeedsSetting();
		}
		setting = (HomepageFeedsSetting) is.read(cache_setting, 2, false);
	}
}
