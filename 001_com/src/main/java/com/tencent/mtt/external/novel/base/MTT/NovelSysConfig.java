/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.external.novel.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class NovelSysConfig extends JceStruct implements Cloneable {
	public int circleFlag = 0;
	public String afterReadUrl = "";
	public String postInfoUrl = "";
	public String writeUrl = "";

	public void writeTo(JceOutputStream os) {
		os.write(circleFlag, 0);
		if (afterReadUrl != null) {
			os.write(afterReadUrl, 1);
		}
		if (postInfoUrl != null) {
			os.write(postInfoUrl, 2);
		}
		if (writeUrl != null) {
			os.write(writeUrl, 3);
		}
	}

	public void readFrom(JceInputStream is) {
		circleFlag = is.read(circleFlag, 0, false);
		afterReadUrl = is.read(afterReadUrl, 1, false);
		postInfoUrl = is.read(postInfoUrl, 2, false);
		writeUrl = is.read(writeUrl, 3, false);
	}
}
