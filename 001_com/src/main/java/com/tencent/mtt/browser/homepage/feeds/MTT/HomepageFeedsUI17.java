/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class HomepageFeedsUI17 extends JceStruct implements Cloneable {
	public String title = "";
	public HomepageFeedsComponent3 text = null;
	public HomepageFeedsComponent1 news = null;
	public HomepageFeedsSharedSubInfo subInfo = null;

	static HomepageFeedsComponent3 cache_text;
	static HomepageFeedsComponent1 cache_news;
	static HomepageFeedsSharedSubInfo cache_subInfo;

	public void writeTo(JceOutputStream os) {
		if (title != null) {
			os.write(title, 0);
		}
		if (text != null) {
			os.write(text, 1);
		}
		if (news != null) {
			os.write(news, 2);
		}
		if (subInfo != null) {
			os.write(subInfo, 3);
		}
	}

	public void readFrom(JceInputStream is) {
		title = is.read(title, 0, false);
		if (cache_text == null) {
			cache_text = new HomepageFeedsComponent3();
		}
		text = (HomepageFeedsComponent3) is.read(cache_text, 1, false);
		if (cache_news == null) {
			cache_news = new HomepageFeedsComponent1();
		}
		news = (HomepageFeedsComponent1) is.read(cache_news, 2, false);
		if (cache_subInfo == null) {
			cache_subInfo = new HomepageFeedsSharedSubInfo();
		}
		subInfo = (HomepageFeedsSharedSubInfo) is.read(cache_subInfo, 3, false);
	}
}
