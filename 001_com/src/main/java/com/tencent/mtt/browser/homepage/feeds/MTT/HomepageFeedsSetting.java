/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class HomepageFeedsSetting extends JceStruct implements Cloneable {
	public String key = "";
	public String value = "";

	public void writeTo(JceOutputStream os) {
		if (key != null) {
			os.write(key, 0);
		}
		if (value != null) {
			os.write(value, 1);
		}
	}

	public void readFrom(JceInputStream is) {
		key = is.read(key, 0, false);
		value = is.read(value, 1, false);
	}
}
