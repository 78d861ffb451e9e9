/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class HomepageFeedsComponent8 extends JceStruct implements Cloneable {
	public String title = "";
	public String tag = "";
	public String url = "";

	public void writeTo(JceOutputStream os) {
		if (title != null) {
			os.write(title, 0);
		}
		if (tag != null) {
			os.write(tag, 1);
		}
		if (url != null) {
			os.write(url, 2);
		}
	}

	public void readFrom(JceInputStream is) {
		title = is.read(title, 0, false);
		tag = is.read(tag, 1, false);
		url = is.read(url, 2, false);
	}
}
