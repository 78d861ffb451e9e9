/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.update.model;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/** The upgrade check of servant "upgrade", function "upgrade", sent under "upgradeReq". */
public final class UpgradeReq extends JceStruct implements Cloneable {
	public String buildInfo = "";
	public int updateSource = 0;
	public int clientType = 0;
	public String clientId = "";
	public String deviceInfo = "";
	public String qarMd5 = "";
	public String deviceExtraInfo = "";

	public void writeTo(JceOutputStream os) {
		if (buildInfo != null) {
			os.write(buildInfo, 0);
		}
		os.write(updateSource, 1);
		os.write(clientType, 2);
		if (clientId != null) {
			os.write(clientId, 3);
		}
		if (deviceInfo != null) {
			os.write(deviceInfo, 4);
		}
		if (qarMd5 != null) {
			os.write(qarMd5, 5);
		}
		if (deviceExtraInfo != null) {
			os.write(deviceExtraInfo, 6);
		}
	}

	public void readFrom(JceInputStream is) {
		buildInfo = is.read(buildInfo, 0, false);
		updateSource = is.read(updateSource, 1, false);
		clientType = is.read(clientType, 2, false);
		clientId = is.read(clientId, 3, false);
		deviceInfo = is.read(deviceInfo, 4, false);
		qarMd5 = is.read(qarMd5, 5, false);
		deviceExtraInfo = is.read(deviceExtraInfo, 6, false);
	}
}
