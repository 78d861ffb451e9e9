/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class FeedBzReportInfo extends JceStruct implements Cloneable {
	public int id = 0;
	public String data = "";

	public void writeTo(JceOutputStream os) {
		os.write(id, 0);
		if (data != null) {
			os.write(data, 1);
		}
	}

	public void readFrom(JceInputStream is) {
		id = is.read(id, 0, false);
		data = is.read(data, 1, false);
	}
}
