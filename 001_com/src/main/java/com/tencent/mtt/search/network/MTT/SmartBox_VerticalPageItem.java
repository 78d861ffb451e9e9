/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.search.network.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class SmartBox_VerticalPageItem extends JceStruct implements Cloneable {
	public String url = "";
	public String keyword = "";
	public String text = "";
	public String statInfo = "";

	public void writeTo(JceOutputStream os) {
		if (url != null) {
			os.write(url, 0);
		}
		if (keyword != null) {
			os.write(keyword, 1);
		}
		if (text != null) {
			os.write(text, 2);
		}
		if (statInfo != null) {
			os.write(statInfo, 3);
		}
	}

	public void readFrom(JceInputStream is) {
		url = is.read(url, 0, false);
		keyword = is.read(keyword, 1, false);
		text = is.read(text, 2, false);
		statInfo = is.read(statInfo, 3, false);
	}
}
