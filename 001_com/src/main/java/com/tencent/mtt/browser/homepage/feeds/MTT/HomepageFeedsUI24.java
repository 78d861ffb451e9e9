/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Tag 0 holds an int here: imageHeight comes first, imageUrl is at tag 1 and imageWidth at tag 2.
 * Both ints are written on every call, while the other five fields are skipped when null.
 */
public final class HomepageFeedsUI24 extends JceStruct implements Cloneable {
	public int imageHeight = 0;
	public String imageUrl = "";
	public int imageWidth = 0;
	public ArrayList<String> picUrls = null;
	public HomepageFeedsIconLabel iconLabel = null;
	public String tagStyle = "";
	public String tagText = "";

	/**
	 * These are static templates for the list at tag 3 and the struct at tag 4. They are created
	 * on the first readFrom and reused by every later one.
	 */
	static ArrayList<String> cache_picUrls;
	static HomepageFeedsIconLabel cache_iconLabel;

	public void writeTo(JceOutputStream os) {
		os.write(imageHeight, 0);
		if (imageUrl != null) {
			os.write(imageUrl, 1);
		}
		os.write(imageWidth, 2);
		if (picUrls != null) {
			os.write(picUrls, 3);
		}
		if (iconLabel != null) {
			os.write(iconLabel, 4);
		}
		if (tagStyle != null) {
			os.write(tagStyle, 5);
		}
		if (tagText != null) {
			os.write(tagText, 6);
		}
	}

	public void readFrom(JceInputStream is) {
		imageHeight = is.read(imageHeight, 0, false);
		imageUrl = is.read(imageUrl, 1, false);
		imageWidth = is.read(imageWidth, 2, false);
		if (cache_picUrls == null) {
			cache_picUrls = new ArrayList<String>();
			// The seeded empty string tells the decoder that the list holds strings.
			cache_picUrls.add("");
		}
		picUrls = is.read(cache_picUrls, 3, false);
		if (cache_iconLabel == null) {
			cache_iconLabel = new HomepageFeedsIconLabel();
		}
		iconLabel = (HomepageFeedsIconLabel) is.read(cache_iconLabel, 4, false);
		tagStyle = is.read(tagStyle, 5, false);
		tagText = is.read(tagText, 6, false);
	}
}
