/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class FollowCircleByQBIdRsp extends JceStruct implements Cloneable {
	public int result = 0;
	public String message = "";

	public void writeTo(JceOutputStream os) {
		os.write(result, 0);
		if (message != null) {
			os.write(message, 1);
		}
	}

	public void readFrom(JceInputStream is) {
		result = is.read(result, 0, false);
		message = is.read(message, 1, false);
	}
}
