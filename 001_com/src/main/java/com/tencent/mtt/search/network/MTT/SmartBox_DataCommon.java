/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.search.network.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class SmartBox_DataCommon extends JceStruct implements Cloneable {
	public String url = "";
	public String title = "";
	public int type = 0;
	public SmartBox_DataMoreInfo extInfo = null;
	public ArrayList<SmartBox_DataCommonItem> items = null;

	static SmartBox_DataMoreInfo cache_extInfo;
	static ArrayList<SmartBox_DataCommonItem> cache_items;

	public void writeTo(JceOutputStream os) {
		if (url != null) {
			os.write(url, 0);
		}
		if (title != null) {
			os.write(title, 1);
		}
		os.write(type, 2);
		if (extInfo != null) {
			os.write(extInfo, 3);
		}
		if (items != null) {
			os.write(items, 4);
		}
	}

	public void readFrom(JceInputStream is) {
		url = is.read(url, 0, false);
		title = is.read(title, 1, false);
		type = is.read(type, 2, false);
		if (cache_extInfo == null) {
			cache_extInfo = new SmartBox_DataMoreInfo();
		}
		extInfo = (SmartBox_DataMoreInfo) is.read(cache_extInfo, 3, false);
		if (cache_items == null) {
			cache_items = new ArrayList<SmartBox_DataCommonItem>();
			cache_items.add(new SmartBox_DataCommonItem());
		}
		items = is.read(cache_items, 4, false);
	}
}
