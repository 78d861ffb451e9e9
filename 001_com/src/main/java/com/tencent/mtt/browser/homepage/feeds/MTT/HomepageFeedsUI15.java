/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class HomepageFeedsUI15 extends JceStruct implements Cloneable {
	public ArrayList<HomepageFeedsComponent1> items = null;

	static ArrayList<HomepageFeedsComponent1> cache_items;

	public void writeTo(JceOutputStream os) {
		if (items != null) {
			os.write(items, 0);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_items == null) {
			cache_items = new ArrayList<HomepageFeedsComponent1>();
			cache_items.add(new HomepageFeedsComponent1());
		}
		items = is.read(cache_items, 0, false);
	}
}
