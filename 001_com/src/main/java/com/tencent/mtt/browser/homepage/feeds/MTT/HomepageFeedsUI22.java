/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class HomepageFeedsUI22 extends JceStruct implements Cloneable {
	public String moreUrl = "";
	public ArrayList<HomepageFeedsComponent5> components = null;

	static ArrayList<HomepageFeedsComponent5> cache_components;

	public void writeTo(JceOutputStream os) {
		if (moreUrl != null) {
			os.write(moreUrl, 0);
		}
		if (components != null) {
			os.write(components, 1);
		}
	}

	public void readFrom(JceInputStream is) {
		moreUrl = is.read(moreUrl, 0, false);
		if (cache_components == null) {
			cache_components = new ArrayList<HomepageFeedsComponent5>();
			cache_components.add(new HomepageFeedsComponent5());
		}
		components = is.read(cache_components, 1, false);
	}
}
