/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class CheckHomepageFeedsTabUpdateReq extends JceStruct implements Cloneable {
	public String version = "";
	public String clientId = "";
	public String clientInfo = "";

	public void writeTo(JceOutputStream os) {
		if (version != null) {
			os.write(version, 0);
		}
		if (clientId != null) {
			os.write(clientId, 1);
		}
		if (clientInfo != null) {
			os.write(clientInfo, 2);
		}
	}

	public void readFrom(JceInputStream is) {
		version = is.read(version, 0, false);
		clientId = is.read(clientId, 1, false);
		clientInfo = is.read(clientInfo, 2, false);
	}
}
