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
 * String and list fields are optional on the wire, while imageHeight and imageWidth have no null
 * case and so are always written, 0 included.
 */
public final class HomepageFeedsUI36 extends JceStruct implements Cloneable {
	public String imageUrl = "";
	public int imageHeight = 0;
	public int imageWidth = 0;
	public String commentUrl = "";
	public String tagText = "";
	public String tagUrl = "";
	public ArrayList<String> rankItems = null;
	public String rankTitle = "";
	public String commentText = "";

	/**
	 * Template for the tag 6 string list, built on the first readFrom and shared by all instances.
	 */
	static ArrayList<String> cache_rankItems;

	public void writeTo(JceOutputStream os) {
		if (imageUrl != null) {
			os.write(imageUrl, 0);
		}
		os.write(imageHeight, 1);
		os.write(imageWidth, 2);
		if (commentUrl != null) {
			os.write(commentUrl, 3);
		}
		if (tagText != null) {
			os.write(tagText, 4);
		}
		if (tagUrl != null) {
			os.write(tagUrl, 5);
		}
		if (rankItems != null) {
			os.write(rankItems, 6);
		}
		if (rankTitle != null) {
			os.write(rankTitle, 7);
		}
		if (commentText != null) {
			os.write(commentText, 8);
		}
	}

	/**
	 * Tags are read in the ascending order writeTo uses; every read passes the required flag
	 * false, so missing tags are not errors.
	 */
	public void readFrom(JceInputStream is) {
		imageUrl = is.read(imageUrl, 0, false);
		imageHeight = is.read(imageHeight, 1, false);
		imageWidth = is.read(imageWidth, 2, false);
		commentUrl = is.read(commentUrl, 3, false);
		tagText = is.read(tagText, 4, false);
		tagUrl = is.read(tagUrl, 5, false);
		if (cache_rankItems == null) {
			cache_rankItems = new ArrayList<String>();
			// The empty string only marks the elements of rankItems as strings.
			cache_rankItems.add("");
		}
		rankItems = is.read(cache_rankItems, 6, false);
		rankTitle = is.read(rankTitle, 7, false);
		commentText = is.read(commentText, 8, false);
	}
}
