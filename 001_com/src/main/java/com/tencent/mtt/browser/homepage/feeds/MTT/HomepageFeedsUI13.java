/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class HomepageFeedsUI13 extends JceStruct implements Cloneable {
	public String title = "";
	public String url = "";

	public void writeTo(JceOutputStream os) {
		if (title != null) {
			os.write(title, 0);
		}
		if (url != null) {
			os.write(url, 1);
		}
	}

	public void readFrom(JceInputStream is) {
		title = is.read(title, 0, false);
		url = is.read(url, 1, false);
	}
}
