/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class HomepageFeedsUI33 extends JceStruct implements Cloneable {
	public HomepageFeedsComponent6 component = null;
	public int imageHeight = 0;
	public int imageWidth = 0;
	public String text = "";

	static HomepageFeedsComponent6 cache_component;

	public void writeTo(JceOutputStream os) {
		if (component != null) {
			os.write(component, 0);
		}
		os.write(imageHeight, 1);
		os.write(imageWidth, 2);
		if (text != null) {
			os.write(text, 3);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_component == null) {
			cache_component = new HomepageFeedsComponent6();
		}
		component = (HomepageFeedsComponent6) is.read(cache_component, 0, false);
		imageHeight = is.read(imageHeight, 1, false);
		imageWidth = is.read(imageWidth, 2, false);
		text = is.read(text, 3, false);
	}
}
