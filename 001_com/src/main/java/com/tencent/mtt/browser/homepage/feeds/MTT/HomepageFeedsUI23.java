/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class HomepageFeedsUI23 extends JceStruct implements Cloneable {
	public ArrayList<String> picUrls = null;
	public HomepageFeedsIconLabel iconLabel = null;
	public String imageUrl = "";

	static ArrayList<String> cache_picUrls;
	static HomepageFeedsIconLabel cache_iconLabel;

	public void writeTo(JceOutputStream os) {
		if (picUrls != null) {
			os.write(picUrls, 0);
		}
		if (iconLabel != null) {
			os.write(iconLabel, 1);
		}
		if (imageUrl != null) {
			os.write(imageUrl, 2);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_picUrls == null) {
			cache_picUrls = new ArrayList<String>();
			cache_picUrls.add("");
		}
		picUrls = is.read(cache_picUrls, 0, false);
		if (cache_iconLabel == null) {
			cache_iconLabel = new HomepageFeedsIconLabel();
		}
		iconLabel = (HomepageFeedsIconLabel) is.read(cache_iconLabel, 1, false);
		imageUrl = is.read(imageUrl, 2, false);
	}
}
