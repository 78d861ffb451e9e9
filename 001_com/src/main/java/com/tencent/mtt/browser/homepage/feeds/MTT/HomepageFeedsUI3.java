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
 * All four fields are optional: writeTo skips null ones and readFrom reads every tag with the
 * required flag false; the field order matches tags 0 to 3.
 */
public final class HomepageFeedsUI3 extends JceStruct implements Cloneable {
	public HomepageFeedsComponent9 component = null;
	public HomepageFeedsComponent2 footerComponent = null;
	public HomepageFeedsIconLabel footerInfo = null;
	public ArrayList<String> footerTexts = null;

	/**
	 * Decoding templates for the struct and list tags, created lazily by the first readFrom and
	 * shared across all instances.
	 */
	static HomepageFeedsComponent9 cache_component;
	static HomepageFeedsComponent2 cache_footerComponent;
	static HomepageFeedsIconLabel cache_footerInfo;
	static ArrayList<String> cache_footerTexts;

	public void writeTo(JceOutputStream os) {
		if (component != null) {
			os.write(component, 0);
		}
		if (footerComponent != null) {
			os.write(footerComponent, 1);
		}
		if (footerInfo != null) {
			os.write(footerInfo, 2);
		}
		if (footerTexts != null) {
			os.write(footerTexts, 3);
		}
	}

	/**
	 * Reads keep the same ascending tag order as writeTo, and each template is created just before
	 * the read that needs it.
	 */
	public void readFrom(JceInputStream is) {
		if (cache_component == null) {
			cache_component = new HomepageFeedsComponent9();
		}
		component = (HomepageFeedsComponent9) is.read(cache_component, 0, false);
		if (cache_footerComponent == null) {
			cache_footerComponent = new HomepageFeedsComponent2();
		}
		footerComponent = (HomepageFeedsComponent2) is.read(cache_footerComponent, 1, false);
		if (cache_footerInfo == null) {
			cache_footerInfo = new HomepageFeedsIconLabel();
		}
		footerInfo = (HomepageFeedsIconLabel) is.read(cache_footerInfo, 2, false);
		if (cache_footerTexts == null) {
			cache_footerTexts = new ArrayList<String>();
			// A one-element list of an empty string marks the tag 3 elements as strings.
			cache_footerTexts.add("");
		}
		footerTexts = is.read(cache_footerTexts, 3, false);
	}
}
