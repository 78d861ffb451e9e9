/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.search.network.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class SmartBox_DataCommonItem extends JceStruct implements Cloneable {
	public String data = "";

	public void writeTo(JceOutputStream os) {
		if (data != null) {
			os.write(data, 0);
		}
	}

	public void readFrom(JceInputStream is) {
		data = is.read(data, 0, false);
	}
}
