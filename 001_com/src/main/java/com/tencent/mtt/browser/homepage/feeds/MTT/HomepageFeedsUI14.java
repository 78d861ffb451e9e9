/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class HomepageFeedsUI14 extends JceStruct implements Cloneable {
	public String imageUrl = "";
	public ArrayList<String> lines = null;
	public HomepageFeedsIconLabel footerData = null;

	static ArrayList<String> cache_lines;
	static HomepageFeedsIconLabel cache_footerData;

	public void writeTo(JceOutputStream os) {
		if (imageUrl != null) {
			os.write(imageUrl, 0);
		}
		if (lines != null) {
			os.write(lines, 1);
		}
		if (footerData != null) {
			os.write(footerData, 2);
		}
	}

	public void readFrom(JceInputStream is) {
		imageUrl = is.read(imageUrl, 0, false);
		if (cache_lines == null) {
			cache_lines = new ArrayList<String>();
			cache_lines.add("");
		}
		lines = is.read(cache_lines, 1, false);
		if (cache_footerData == null) {
			cache_footerData = new HomepageFeedsIconLabel();
		}
		footerData = (HomepageFeedsIconLabel) is.read(cache_footerData, 2, false);
	}
}
