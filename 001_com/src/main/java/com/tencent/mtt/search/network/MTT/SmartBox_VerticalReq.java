/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.search.network.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class SmartBox_VerticalReq extends JceStruct implements Cloneable {
	public String d = "";
	public String a = "";
	public String b = "";
	public String c = "";

	public void writeTo(JceOutputStream os) {
		if (d != null) {
			os.write(d, 0);
		}
		if (a != null) {
			os.write(a, 1);
		}
		if (b != null) {
			os.write(b, 2);
		}
		if (c != null) {
			os.write(c, 3);
		}
	}

	public void readFrom(JceInputStream is) {
		d = is.read(d, 0, false);
		a = is.read(a, 1, false);
		b = is.read(b, 2, false);
		c = is.read(c, 3, false);
	}
}
