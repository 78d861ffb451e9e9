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
 * Every field here is a reference, so writeTo skips each one that is null. A null footerInfo, for
 * example, gives a stream holding tags 0 and 2 to 5 only.
 */
public final class HomepageFeedsComponent6 extends JceStruct implements Cloneable {
	public ArrayList<String> footerTexts = null;
	public HomepageFeedsIconLabel footerInfo = null;
	public String imageUrl = "";
	public String tagText = "";
	public String tagStyle = "";
	public String timeText = "";

	/**
	 * These templates are static and shared by all instances. Each is built on the first readFrom
	 * and reused after that, and it tells the decoder what type to build for its tag.
	 */
	static ArrayList<String> cache_footerTexts;
	static HomepageFeedsIconLabel cache_footerInfo;

	public void writeTo(JceOutputStream os) {
		if (footerTexts != null) {
			os.write(footerTexts, 0);
		}
		if (footerInfo != null) {
			os.write(footerInfo, 1);
		}
		if (imageUrl != null) {
			os.write(imageUrl, 2);
		}
		if (tagText != null) {
			os.write(tagText, 3);
		}
		if (tagStyle != null) {
			os.write(tagStyle, 4);
		}
		if (timeText != null) {
			os.write(timeText, 5);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_footerTexts == null) {
			cache_footerTexts = new ArrayList<String>();
			// The single empty string shows the decoder that the list holds strings, which Java's
			// erased generics do not record at runtime.
			cache_footerTexts.add("");
		}
		// The false flag makes the tag optional, so input that lacks it is not a decode error.
		footerTexts = is.read(cache_footerTexts, 0, false);
		if (cache_footerInfo == null) {
			cache_footerInfo = new HomepageFeedsIconLabel();
		}
		footerInfo = (HomepageFeedsIconLabel) is.read(cache_footerInfo, 1, false);
		imageUrl = is.read(imageUrl, 2, false);
		tagText = is.read(tagText, 3, false);
		tagStyle = is.read(tagStyle, 4, false);
		timeText = is.read(timeText, 5, false);
	}
}
