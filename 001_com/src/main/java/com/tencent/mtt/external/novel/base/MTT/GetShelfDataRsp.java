/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.external.novel.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class GetShelfDataRsp extends JceStruct implements Cloneable {
	public ArrayList<UserBookInfo> shelfItems = null;
	public int syncType = 0;

	static ArrayList<UserBookInfo> cache_shelfItems;

	public void writeTo(JceOutputStream os) {
		if (shelfItems != null) {
			os.write(shelfItems, 0);
		}
		os.write(syncType, 1);
	}

	public void readFrom(JceInputStream is) {
		if (cache_shelfItems == null) {
			cache_shelfItems = new ArrayList<UserBookInfo>();
			cache_shelfItems.add(new UserBookInfo());
		}
		shelfItems = is.read(cache_shelfItems, 0, false);
		syncType = is.read(syncType, 1, false);
	}
}
