/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class HomepageFeedsIconLabel extends JceStruct implements Cloneable {
	public String text = "";
	public int style = 0;

	public void writeTo(JceOutputStream os) {
		if (text != null) {
			os.write(text, 0);
		}
		os.write(style, 1);
	}

	public void readFrom(JceInputStream is) {
		text = is.read(text, 0, false);
		style = is.read(style, 1, false);
	}
}
