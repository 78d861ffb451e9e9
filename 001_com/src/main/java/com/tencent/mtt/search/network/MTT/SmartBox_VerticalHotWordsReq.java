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
	public String e = "";
	public String a = "";
	public String b = "";
	public String c = "";
	public ArrayList<Integer> d = null;

	static ArrayList<Integer> cache_d;

	public void writeTo(JceOutputStream os) {
		if (e != null) {
			os.write(e, 0);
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
		if (d != null) {
			os.write(d, 4);
		}
	}

	public void readFrom(JceInputStream is) {
		e = is.read(e, 0, false);
		a = is.read(a, 1, false);
		b = is.read(b, 2, false);
		c = is.read(c, 3, false);
		if (cache_d == null) {
			cache_d = new ArrayList<Integer>();
			cache_d.add(0);
		}
		d = is.read(cache_d, 4, false);
	}
}
