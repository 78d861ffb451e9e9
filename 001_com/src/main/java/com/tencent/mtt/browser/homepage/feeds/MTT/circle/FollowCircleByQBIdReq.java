/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class FollowCircleByQBIdReq extends JceStruct implements Cloneable {
	public String qbId = "";
	public String circleId = "";
	public int type = 0;

	public void writeTo(JceOutputStream os) {
		if (qbId != null) {
			os.write(qbId, 0);
		}
		if (circleId != null) {
			os.write(circleId, 1);
		}
		os.write(type, 2);
	}

	public void readFrom(JceInputStream is) {
		qbId = is.read(qbId, 0, false);
		circleId = is.read(circleId, 1, false);
		type = is.read(type, 2, false);
	}
}
