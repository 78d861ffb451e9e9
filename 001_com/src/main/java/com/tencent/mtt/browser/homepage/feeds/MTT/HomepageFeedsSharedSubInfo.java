/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class HomepageFeedsSharedSubInfo extends JceStruct implements Cloneable {
	public String shareUrl = "";
	public int dislikeCount = 0;
	public int likeCount = 0;

	public void writeTo(JceOutputStream os) {
		if (shareUrl != null) {
			os.write(shareUrl, 0);
		}
		os.write(dislikeCount, 1);
		os.write(likeCount, 2);
	}

	public void readFrom(JceInputStream is) {
		shareUrl = is.read(shareUrl, 0, false);
		dislikeCount = is.read(dislikeCount, 1, false);
		likeCount = is.read(likeCount, 2, false);
	}
}
