/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class HomepageFeedsUI26 extends JceStruct implements Cloneable {
	public String iconUrl = "";
	public ArrayList<String> tags = null;
	public String tagStyle = "";

	static ArrayList<String> cache_tags;

	public void writeTo(JceOutputStream os) {
		if (iconUrl != null) {
			os.write(iconUrl, 0);
		}
		if (tags != null) {
			os.write(tags, 1);
		}
		if (tagStyle != null) {
			os.write(tagStyle, 2);
		}
	}

	public void readFrom(JceInputStream is) {
		iconUrl = is.read(iconUrl, 0, false);
		if (cache_tags == null) {
			cache_tags = new ArrayList<String>();
			cache_tags.add("");
		}
		tags = is.read(cache_tags, 1, false);
		tagStyle = is.read(tagStyle, 2, false);
	}
}
