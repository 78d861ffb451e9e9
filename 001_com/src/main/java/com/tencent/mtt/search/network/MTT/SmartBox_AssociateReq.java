/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.search.network.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class SmartBox_AssociateReq extends JceStruct implements Cloneable {
	public String userId = "";
	public String userAgent = "";
	public String clientId = "";
	public int flags = 0;
	public int requestId = 0;
	public String keyword = "";
	public int option = 0;
	public int requestType = 0;

	public void writeTo(JceOutputStream os) {
		if (userId != null) {
			os.write(userId, 0);
		}
		if (userAgent != null) {
			os.write(userAgent, 1);
		}
		if (clientId != null) {
			os.write(clientId, 2);
		}
		os.write(flags, 3);
		os.write(requestId, 4);
		if (keyword != null) {
			os.write(keyword, 5);
		}
		os.write(option, 6);
		os.write(requestType, 7);
	}

	public void readFrom(JceInputStream is) {
		userId = is.read(userId, 0, false);
		userAgent = is.read(userAgent, 1, false);
		clientId = is.read(clientId, 2, false);
		flags = is.read(flags, 3, false);
		requestId = is.read(requestId, 4, false);
		keyword = is.read(keyword, 5, false);
		option = is.read(option, 6, false);
		requestType = is.read(requestType, 7, false);
	}
}
