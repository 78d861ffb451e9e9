/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * The struct has eight tags, 0 to 7. The ints at 3 and 4 and the boolean at 7 are always written.
 * A fresh instance also has empty, not null, strings at tags 5 and 6, so it emits those five tags.
 */
public final class HomepageFeedsUI25 extends JceStruct implements Cloneable {
	public HomepageFeedsComponent3 textInfo = null;
	public HomepageFeedsComponent1 newsItem = null;
	public HomepageFeedsSharedSubInfo subInfo = null;
	public int imageHeight = 0;
	public int imageWidth = 0;
	public String fullImageUrl = "";
	public String imageUrl = "";
	public boolean showLabel = false;

	/**
	 * These class-wide prototypes are made lazily on the first readFrom and tell the decoder which
	 * struct type belongs to tags 0, 1 and 2.
	 */
	static HomepageFeedsComponent3 cache_textInfo;
	static HomepageFeedsComponent1 cache_newsItem;
	static HomepageFeedsSharedSubInfo cache_subInfo;

	public void writeTo(JceOutputStream os) {
		if (textInfo != null) {
			os.write(textInfo, 0);
		}
		if (newsItem != null) {
			os.write(newsItem, 1);
		}
		if (subInfo != null) {
			os.write(subInfo, 2);
		}
		os.write(imageHeight, 3);
		os.write(imageWidth, 4);
		if (fullImageUrl != null) {
			os.write(fullImageUrl, 5);
		}
		if (imageUrl != null) {
			os.write(imageUrl, 6);
		}
		// showLabel has the highest tag, so a field added later takes tag 8 and must be read after
		// it in readFrom.
		os.write(showLabel, 7);
	}

	public void readFrom(JceInputStream is) {
		if (cache_textInfo == null) {
			cache_textInfo = new HomepageFeedsComponent3();
		}
		// Each cast narrows the general struct type that read returns to the field's own type.
		textInfo = (HomepageFeedsComponent3) is.read(cache_textInfo, 0, false);
		if (cache_newsItem == null) {
			cache_newsItem = new HomepageFeedsComponent1();
		}
		newsItem = (HomepageFeedsComponent1) is.read(cache_newsItem, 1, false);
		if (cache_subInfo == null) {
			cache_subInfo = new HomepageFeedsSharedSubInfo();
		}
		subInfo = (HomepageFeedsSharedSubInfo) is.read(cache_subInfo, 2, false);
		imageHeight = is.read(imageHeight, 3, false);
		imageWidth = is.read(imageWidth, 4, false);
		fullImageUrl = is.read(fullImageUrl, 5, false);
		imageUrl = is.read(imageUrl, 6, false);
		showLabel = is.read(showLabel, 7, false);
	}
}
