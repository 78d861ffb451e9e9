/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.search.network.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.HashMap;

public final class SmartBox_VerticalHotWordsRsp extends JceStruct implements Cloneable {
	public HashMap<Integer, SmartBox_VerticalHotWords> b = null;
	public String c = "";

	static HashMap<Integer, SmartBox_VerticalHotWords> cache_b;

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
			cache_b = new HashMap<Integer, SmartBox_VerticalHotWords>();
			cache_b.put(0, new SmartBox_VerticalHotWords());
		}
		b = is.read(cache_b, 0, false);
		c = is.read(c, 1, false);
	}
}
