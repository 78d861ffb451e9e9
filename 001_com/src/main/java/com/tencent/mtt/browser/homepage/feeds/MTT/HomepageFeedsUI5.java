/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class HomepageFeedsUI5 extends JceStruct implements Cloneable {
	public String imageUrl = "";
	public String coverInfo = "";
	public ArrayList<String> infoTexts = null;
	public String sourceIcon = "";
	public String title = "";

	static ArrayList<String> cache_infoTexts;

	public void writeTo(JceOutputStream os) {
		if (imageUrl != null) {
			os.write(imageUrl, 0);
		}
		if (coverInfo != null) {
			os.write(coverInfo, 1);
		}
		if (infoTexts != null) {
			os.write(infoTexts, 2);
		}
		if (sourceIcon != null) {
			os.write(sourceIcon, 3);
		}
		if (title != null) {
			os.write(title, 4);
		}
	}

	public void readFrom(JceInputStream is) {
		imageUrl = is.read(imageUrl, 0, false);
		coverInfo = is.read(coverInfo, 1, false);
		if (cache_infoTexts == null) {
			cache_infoTexts = new ArrayList<String>();
			cache_infoTexts.add("");
		}
		infoTexts = is.read(cache_infoTexts, 2, false);
		sourceIcon = is.read(sourceIcon, 3, false);
		title = is.read(title, 4, false);
	}
}
