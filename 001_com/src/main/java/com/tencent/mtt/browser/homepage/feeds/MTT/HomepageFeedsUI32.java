/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class HomepageFeedsUI32 extends JceStruct implements Cloneable {
	public ArrayList<HomepageFeedsComponent5> components = null;
	public String url = "";
	public String title = "";

	static ArrayList<HomepageFeedsComponent5> cache_components;

	public void writeTo(JceOutputStream os) {
		if (components != null) {
			os.write(components, 0);
		}
		if (url != null) {
			os.write(url, 1);
		}
		if (title != null) {
			os.write(title, 2);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_components == null) {
			cache_components = new ArrayList<HomepageFeedsComponent5>();
			cache_components.add(new HomepageFeedsComponent5());
		}
		components = is.read(cache_components, 0, false);
		url = is.read(url, 1, false);
		title = is.read(title, 2, false);
	}
}
