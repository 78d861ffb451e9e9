/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.search.network.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class SmartBox_VerticalHotWords extends JceStruct implements Cloneable {
	public ArrayList<SmartBox_VerticalPageItem> items = null;
	public String title = "";

	static ArrayList<SmartBox_VerticalPageItem> cache_items;

	public void writeTo(JceOutputStream os) {
		if (items != null) {
			os.write(items, 0);
		}
		if (title != null) {
			os.write(title, 1);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_items == null) {
			cache_items = new ArrayList<SmartBox_VerticalPageItem>();
			cache_items.add(new SmartBox_VerticalPageItem());
		}
		items = is.read(cache_items, 0, false);
		title = is.read(title, 1, false);
	}
}
