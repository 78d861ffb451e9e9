/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class GetTopOpInfoReq extends JceStruct implements Cloneable {
	public String sMd5 = "";
	public String clientId = "";

	public void writeTo(JceOutputStream os) {
		if (sMd5 != null) {
			os.write(sMd5, 0);
		}
		if (clientId != null) {
			os.write(clientId, 1);
		}
	}

	public void readFrom(JceInputStream is) {
		sMd5 = is.read(sMd5, 0, false);
		clientId = is.read(clientId, 1, false);
	}
}
