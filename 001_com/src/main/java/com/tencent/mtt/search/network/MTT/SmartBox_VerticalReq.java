/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.search.network.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class SmartBox_VerticalReq extends JceStruct implements Cloneable {
	public String auth = "";
	public String guid = "";
	public String userAgent = "";
	public String clientId = "";

	public void writeTo(JceOutputStream os) {
		if (auth != null) {
			os.write(auth, 0);
		}
		if (guid != null) {
			os.write(guid, 1);
		}
		if (userAgent != null) {
			os.write(userAgent, 2);
		}
		if (clientId != null) {
			os.write(clientId, 3);
		}
	}

	public void readFrom(JceInputStream is) {
		auth = is.read(auth, 0, false);
		guid = is.read(guid, 1, false);
		userAgent = is.read(userAgent, 2, false);
		clientId = is.read(clientId, 3, false);
	}
}
