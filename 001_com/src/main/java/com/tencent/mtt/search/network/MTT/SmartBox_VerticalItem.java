/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.search.network.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class SmartBox_VerticalItem extends JceStruct implements Cloneable {
	public String title = "";
	public String icon = "";
	public int type = 0;
	public String url = "";

	public void writeTo(JceOutputStream os) {
		if (title != null) {
			os.write(title, 0);
		}
		if (icon != null) {
			os.write(icon, 1);
		}
		os.write(type, 2);
		if (url != null) {
			os.write(url, 3);
		}
	}

	public void readFrom(JceInputStream is) {
		title = is.read(title, 0, false);
		icon = is.read(icon, 1, false);
		type = is.read(type, 2, false);
		url = is.read(url, 3, false);
	}
}
