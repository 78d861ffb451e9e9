/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.search.network.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class SmartBox_Label extends JceStruct implements Cloneable {
	public String text = "";
	public int type = 0;

	public void writeTo(JceOutputStream os) {
		if (text != null) {
			os.write(text, 0);
		}
		os.write(type, 1);
	}

	public void readFrom(JceInputStream is) {
		text = is.read(text, 0, false);
		type = is.read(type, 1, false);
	}
}
