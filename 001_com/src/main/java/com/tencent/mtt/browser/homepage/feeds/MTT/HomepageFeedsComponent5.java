/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class HomepageFeedsComponent5 extends JceStruct implements Cloneable {
	public String url = "";
	public String title = "";
	public String imageUrl = "";
	public ArrayList<String> descriptions = null;
	public boolean subscribed = false;
	public String id = "";

	static ArrayList<String> cache_descriptions;

	public void writeTo(JceOutputStream os) {
		if (url != null) {
			os.write(url, 0);
		}
		if (title != null) {
			os.write(title, 1);
		}
		if (imageUrl != null) {
			os.write(imageUrl, 2);
		}
		if (descriptions != null) {
			os.write(descriptions, 3);
		}
		os.write(subscribed, 4);
		if (id != null) {
			os.write(id, 5);
		}
	}

	public void readFrom(JceInputStream is) {
		url = is.read(url, 0, false);
		title = is.read(title, 1, false);
		imageUrl = is.read(imageUrl, 2, false);
		if (cache_descriptions == null) {
			cache_descriptions = new ArrayList<String>();
			cache_descriptions.add("");
		}
		descriptions = is.read(cache_descriptions, 3, false);
		subscribed = is.read(subscribed, 4, false);
		id = is.read(id, 5, false);
	}
}
