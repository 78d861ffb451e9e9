/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.search.network.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class SmartBox_VerticalHotWordsReq extends JceStruct implements Cloneable {
	public String auth = "";
	public String guid = "";
	public String userAgent = "";
	public String clientId = "";
	public ArrayList<Integer> types = null;

	static ArrayList<Integer> cache_types;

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
		if (types != null) {
			os.write(types, 4);
		}
	}

	public void readFrom(JceInputStream is) {
		auth = is.read(auth, 0, false);
		guid = is.read(guid, 1, false);
		userAgent = is.read(userAgent, 2, false);
		clientId = is.read(clientId, 3, false);
		if (cache_types == null) {
			cache_types = new ArrayList<Integer>();
			cache_types.add(0);
		}
		types = is.read(cache_types, 4, false);
	}
}
