/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class HomepageFeedsComponent4 extends JceStruct implements Cloneable {
	public String imageUrl = "";
	public String cornerTag = "";
	public String title = "";
	public String url = "";

	public void writeTo(JceOutputStream os) {
		if (imageUrl != null) {
			os.write(imageUrl, 0);
		}
		if (cornerTag != null) {
			os.write(cornerTag, 1);
		}
		if (title != null) {
			os.write(title, 2);
		}
		if (url != null) {
			os.write(url, 3);
		}
	}

	public void readFrom(JceInputStream is) {
		imageUrl = is.read(imageUrl, 0, false);
		cornerTag = is.read(cornerTag, 1, false);
		title = is.read(title, 2, false);
		url = is.read(url, 3, false);
	}
}
