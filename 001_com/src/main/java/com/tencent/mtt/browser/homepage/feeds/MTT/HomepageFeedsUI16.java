/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class HomepageFeedsUI16 extends JceStruct implements Cloneable {
	public ArrayList<HomepageFeedsLifeDetailData> details = null;

	static ArrayList<HomepageFeedsLifeDetailData> cache_details;

	public void writeTo(JceOutputStream os) {
		if (details != null) {
			os.write(details, 0);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_details == null) {
			cache_details = new ArrayList<HomepageFeedsLifeDetailData>();
			cache_details.add(new HomepageFeedsLifeDetailData());
		}
		details = is.read(cache_details, 0, false);
	}
}
