/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class HomepageFeedsUI7 extends JceStruct implements Cloneable {
	public String imageUrl = "";
	public ArrayList<String> texts = null;
	public String sourceIcon = "";

	static ArrayList<String> cache_texts;

	public void writeTo(JceOutputStream os) {
		if (imageUrl != null) {
			os.write(imageUrl, 0);
		}
		if (texts != null) {
			os.write(texts, 1);
		}
		if (sourceIcon != null) {
			os.write(sourceIcon, 2);
		}
	}

	public void readFrom(JceInputStream is) {
		imageUrl = is.read(imageUrl, 0, false);
		if (cache_texts == null) {
			cache_texts = new ArrayList<String>();
			cache_texts.add("");
		}
		texts = is.read(cache_texts, 1, false);
		sourceIcon = is.read(sourceIcon, 2, false);
	}
}
