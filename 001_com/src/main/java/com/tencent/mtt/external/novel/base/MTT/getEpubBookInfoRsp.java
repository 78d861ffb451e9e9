/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.external.novel.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class getEpubBookInfoRsp extends JceStruct implements Cloneable {
	public String key = "";
	public int maxFreeNum = 0;
	public String fileInfo = "";
	public int chargeType = 0;

	public void writeTo(JceOutputStream os) {
		if (key != null) {
			os.write(key, 0);
		}
		os.write(maxFreeNum, 1);
		if (fileInfo != null) {
			os.write(fileInfo, 2);
		}
		os.write(chargeType, 3);
	}

	public void readFrom(JceInputStream is) {
		key = is.read(key, 0, false);
		maxFreeNum = is.read(maxFreeNum, 1, false);
		fileInfo = is.read(fileInfo, 2, false);
		chargeType = is.read(chargeType, 3, false);
	}
}
