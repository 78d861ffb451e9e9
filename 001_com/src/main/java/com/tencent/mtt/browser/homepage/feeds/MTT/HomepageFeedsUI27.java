/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class HomepageFeedsUI27 extends JceStruct implements Cloneable {
	public ArrayList<HomepageFeedsComponent4> components = null;

	static ArrayList<HomepageFeedsComponent4> cache_components;

	public void writeTo(JceOutputStream os) {
		if (components != null) {
			os.write(components, 0);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_components == null) {
			cache_components = new ArrayList<HomepageFeedsComponent4>();
			cache_components.add(new HomepageFeedsComponent4());
		}
		components = is.read(cache_components, 0, false);
	}
}
