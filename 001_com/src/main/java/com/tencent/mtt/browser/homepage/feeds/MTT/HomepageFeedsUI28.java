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
 * Every field is optional on the wire: writeTo omits any null field and readFrom reads each tag
 * with the required flag false, so a message lacking some tags still decodes.
 */
public final class HomepageFeedsUI28 extends JceStruct implements Cloneable {
	public HomepageFeedsComponent1 header = null;
	public String title = "";
	public HomepageFeedsComponent3 textComponent = null;
	public ArrayList<String> imageUrls = null;
	public ArrayList<String> footerTexts = null;
	public HomepageFeedsIconLabel footerInfo = null;

	/**
	 * Templates that tell the codec what to decode for the struct and list tags; each is built on
	 * the first readFrom and then shared by all instances.
	 */
	static HomepageFeedsComponent1 cache_header;
	static HomepageFeedsComponent3 cache_textComponent;
	static ArrayList<String> cache_imageUrls;
	static ArrayList<String> cache_footerTexts;
	static HomepageFeedsIconLabel cache_footerInfo;

	/**
	 * Tags go out in ascending order; title starts as an empty string, so unlike the
	 * null-initialized fields it is written unless set to null.
	 */
	public void writeTo(JceOutputStream os) {
		if (header != null) {
			os.write(header, 0);
		}
		if (title != null) {
			os.write(title, 1);
		}
		if (textComponent != null) {
			os.write(textComponent, 2);
		}
		if (imageUrls != null) {
			os.write(imageUrls, 3);
		}
		if (footerTexts != null) {
			os.write(footerTexts, 4);
		}
		if (footerInfo != null) {
			os.write(footerInfo, 5);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_header == null) {
			cache_header = new HomepageFeedsComponent1();
		}
		header = (HomepageFeedsComponent1) is.read(cache_header, 0, false);
		title = is.read(title, 1, false);
		if (cache_textComponent == null) {
			cache_textComponent = new HomepageFeedsComponent3();
		}
		textComponent = (HomepageFeedsComponent3) is.read(cache_textComponent, 2, false);
		if (cache_imageUrls == null) {
			cache_imageUrls = new ArrayList<String>();
			// The one empty string only marks the elements as strings; the same is done for
			// footerTexts at tag 4.
			cache_imageUrls.add("");
		}
		imageUrls = is.read(cache_imageUrls, 3, false);
		if (cache_footerTexts == null) {
			cache_footerTexts = new ArrayList<String>();
			cache_footerTexts.add("");
		}
		footerTexts = is.read(cache_footerTexts, 4, false);
		if (cache_footerInfo == null) {
			cache_footerInfo = new HomepageFeedsIconLabel();
		}
		footerInfo = (HomepageFeedsIconLabel) is.read(cache_footerInfo, 5, false);
	}
}
