/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.search.network.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class SmartBox_VerticalRsp extends JceStruct implements Cloneable {
	public ArrayList<SmartBox_VerticalItem> b = null;
	public String c = "";

	static ArrayList<SmartBox_VerticalItem> cache_b;

	public void writeTo(JceOutputStream os) {
		if (b != null) {
			os.write(b, 0);
		}
		if (c != null) {
			os.write(c, 1);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_b == null) {
			cache_b = new ArrayList<SmartBox_VerticalItem>();
			cache_b.add(new SmartBox_VerticalItem());
		}
		b = is.read(cache_b, 0, false);
		c = is.read(c, 1, false);
	}
}
