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
 * Tag 2 (isGif) is the only field written unconditionally. The struct, string and list fields at
 * tags 0, 1, 3, 4 and 5 are left out when null.
 */
public final class HomepageFeedsUI2 extends JceStruct implements Cloneable {
	public HomepageFeedsComponent9 actionInfo = null;
	public String imageUrl = "";
	public boolean isGif = false;
	public HomepageFeedsComponent2 footerInfo = null;
	public HomepageFeedsIconLabel footerText = null;
	public ArrayList<String> tags = null;

	/**
	 * These templates are held statically for the whole class and created lazily inside readFrom.
	 * Three of them give the struct types for tags 0, 3 and 4, and cache_tags gives the element
	 * type for tag 5.
	 */
	static HomepageFeedsComponent9 cache_actionInfo;
	static HomepageFeedsComponent2 cache_footerInfo;
	static HomepageFeedsIconLabel cache_footerText;
	static ArrayList<String> cache_tags;

	public void writeTo(JceOutputStream os) {
		if (actionInfo != null) {
			os.write(actionInfo, 0);
		}
		if (imageUrl != null) {
			os.write(imageUrl, 1);
		}
		os.write(isGif, 2);
		if (footerInfo != null) {
			os.write(footerInfo, 3);
		}
		if (footerText != null) {
			os.write(footerText, 4);
		}
		if (tags != null) {
			os.write(tags, 5);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_actionInfo == null) {
			cache_actionInfo = new HomepageFeedsComponent9();
		}
		actionInfo = (HomepageFeedsComponent9) is.read(cache_actionInfo, 0, false);
		imageUrl = is.read(imageUrl, 1, false);
		// Reads follow tags 0 to 5 in exactly the order writeTo emits them.
		isGif = is.read(isGif, 2, false);
		if (cache_footerInfo == null) {
			cache_footerInfo = new HomepageFeedsComponent2();
		}
		footerInfo = (HomepageFeedsComponent2) is.read(cache_footerInfo, 3, false);
		if (cache_footerText == null) {
			cache_footerText = new HomepageFeedsIconLabel();
		}
		footerText = (HomepageFeedsIconLabel) is.read(cache_footerText, 4, false);
		if (cache_tags == null) {
			cache_tags = new ArrayList<String>();
			// The one empty string seeds the list so the decoder can see that its elements are
			// strings.
			cache_tags.add("");
		}
		tags = is.read(cache_tags, 5, false);
	}
}
