/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class HomepageFeedsGetOrReportDataReq extends JceStruct implements Cloneable {
	public int businessId = 0;
	public String deviceId = "";
	public String guid = "";
	public String data = "";

	public void writeTo(JceOutputStream os) {
		os.write(businessId, 0);
		if (deviceId != null) {
			os.write(deviceId, 1);
		}
		if (guid != null) {
			os.write(guid, 2);
		}
		if (data != null) {
			os.write(data, 3);
		}
	}

	public void readFrom(JceInputStream is) {
		businessId = is.read(businessId, 0, false);
		deviceId = is.read(deviceId, 1, false);
		guid = is.read(guid, 2, false);
		data = is.read(data, 3, false);
	}
}
