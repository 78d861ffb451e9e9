/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.external.novel.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class getCpBookPayInfoResp extends JceStruct implements Cloneable {
	public boolean payed = false;
	public boolean bought = false;

	public void writeTo(JceOutputStream os) {
		os.write(payed, 0);
		os.write(bought, 1);
	}

	public void readFrom(JceInputStream is) {
		payed = is.read(payed, 0, false);
		bought = is.read(bought, 1, false);
	}
}
