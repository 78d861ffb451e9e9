/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.update.model;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * The answer to DownFlowCtrlReq, under "rsp": allowDownload, else ask again after delayReqTime
 * seconds.
 */
public final class DownFlowCtrlRsp extends JceStruct implements Cloneable {
	public boolean allowDownload = true;
	public int delayReqTime = 0;

	public void writeTo(JceOutputStream os) {
		os.write(allowDownload, 0);
		os.write(delayReqTime, 1);
	}

	public void readFrom(JceInputStream is) {
		allowDownload = is.read(allowDownload, 0, false);
		delayReqTime = is.read(delayReqTime, 1, false);
	}
}
