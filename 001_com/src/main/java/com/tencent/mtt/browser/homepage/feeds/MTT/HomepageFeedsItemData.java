/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class HomepageFeedsItemData extends JceStruct implements Cloneable {
	public String itemId = "";
	public int uiType = 0;
	public String title = "";
	public String url = "";
	public byte[] uiData = null;

	public void writeTo(JceOutputStream os) {
		if (itemId != null) {
			os.write(itemId, 0);
		}
		os.write(uiType, 1);
		if (title != null) {
			os.write(title, 2);
		}
		if (url != null) {
			os.write(url, 3);
		}
		if (uiData != null) {
			os.write(uiData, 4);
		}
	}

	public void readFrom(JceInputStream is) {
		itemId = is.read(itemId, 0, false);
		uiType = is.read(uiType, 1, false);
		title = is.read(title, 2, false);
		url = is.read(url, 3, false);
		uiData = is.read(uiData, 4, false);
	}
}
