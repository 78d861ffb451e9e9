/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class HomepageFeedsUI29 extends JceStruct implements Cloneable {
	public String iconUrl = "";
	public ArrayList<HomepageFeedsComponent8> items = null;

	static ArrayList<HomepageFeedsComponent8> cache_items;

	public void writeTo(JceOutputStream os) {
		if (iconUrl != null) {
			os.write(iconUrl, 0);
		}
		if (items != null) {
			os.write(items, 1);
		}
	}

	public void readFrom(JceInputStream is) {
		iconUrl = is.read(iconUrl, 0, false);
		if (cache_items == null) {
			cache_items = new ArrayList<HomepageFeedsComponent8>();
			cache_items.add(new HomepageFeedsComponent8());
		}
		items = is.read(cache_items, 1, false);
	}
}
