/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.search.network.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class SmartBox_VerticalRsp extends JceStruct implements Cloneable {
	public ArrayList<SmartBox_VerticalItem> items = null;
	public String auth = "";

	static ArrayList<SmartBox_VerticalItem> cache_items;

	public void writeTo(JceOutputStream os) {
		if (items != null) {
			os.write(items, 0);
		}
		if (auth != null) {
			os.write(auth, 1);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_items == null) {
			cache_items = new ArrayList<SmartBox_VerticalItem>();
			cache_items.add(new SmartBox_VerticalItem());
		}
		items = is.read(cache_items, 0, false);
		auth = is.read(auth, 1, false);
	}
}
