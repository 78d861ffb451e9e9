/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class HomepageFeedsTabInfo extends JceStruct implements Cloneable {
	public int tabId = 0;
	public String title = "";

	public void writeTo(JceOutputStream os) {
		os.write(tabId, 0);
		if (title != null) {
			os.write(title, 1);
		}
	}

	public void readFrom(JceInputStream is) {
		tabId = is.read(tabId, 0, false);
		title = is.read(title, 1, false);
	}
}
