/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class ReqFeedBzReportInfo extends JceStruct implements Cloneable {
	public String guid = "";
	public String deviceId = "";
	public ArrayList<FeedBzReportInfo> reportInfos = null;

	static ArrayList<FeedBzReportInfo> cache_reportInfos;

	public void writeTo(JceOutputStream os) {
		if (guid != null) {
			os.write(guid, 0);
		}
		if (deviceId != null) {
			os.write(deviceId, 1);
		}
		if (reportInfos != null) {
			os.write(reportInfos, 2);
		}
	}

	public void readFrom(JceInputStream is) {
		guid = is.read(guid, 0, false);
		deviceId = is.read(deviceId, 1, false);
		if (cache_reportInfos == null) {
			cache_reportInfos = new ArrayList<FeedBzReportInfo>();
			cache_reportInfos.add(new FeedBzReportInfo());
		}
		reportInfos = is.read(cache_reportInfos, 2, false);
	}
}
