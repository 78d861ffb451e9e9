/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.external.novel.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class QuanInfo extends JceStruct implements Cloneable {
	public String url = "";

	public void writeTo(JceOutputStream os) {
		if (url != null) {
			os.write(url, 0);
		}
	}

	public void readFrom(JceInputStream is) {
		url = is.read(url, 0, false);
	}
}
