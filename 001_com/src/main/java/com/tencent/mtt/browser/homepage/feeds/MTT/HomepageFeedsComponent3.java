/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class HomepageFeedsComponent3 extends JceStruct implements Cloneable {
	public String label = "";
	public String text = "";
	public String url = "";

	public void writeTo(JceOutputStream os) {
		if (label != null) {
			os.write(label, 0);
		}
		if (text != null) {
			os.write(text, 1);
		}
		if (url != null) {
			os.write(url, 2);
		}
	}

	public void readFrom(JceInputStream is) {
		label = is.read(label, 0, false);
		text = is.read(text, 1, false);
		url = is.read(url, 2, false);
	}
}
