/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class HomepageFeedsTopNotice extends JceStruct implements Cloneable {
	public HomepageFeedsItemData item = null;
	public boolean flag = false;

	static HomepageFeedsItemData cache_item;

	public void writeTo(JceOutputStream os) {
		if (item != null) {
			os.write(item, 0);
		}
		os.write(flag, 1);
	}

	public void readFrom(JceInputStream is) {
		if (cache_item == null) {
			cache_item = new HomepageFeedsItemData();
		}
		item = (HomepageFeedsItemData) is.read(cache_item, 0, false);
		flag = is.read(flag, 1, false);
	}
}
