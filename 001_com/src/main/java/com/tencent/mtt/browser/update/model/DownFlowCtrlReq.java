/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.update.model;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Asks downflowctrl/getDownFlowCtrlInfo (under "req") whether a deferred download may start:
 * flowCtrlNum is how often this kind was already held back.
 */
public final class DownFlowCtrlReq extends JceStruct implements Cloneable {
	public boolean enableFlowCtrl = false;
	public int flowCtrlNum = 0;
	public String scene = "";
	public String url = "";

	public void writeTo(JceOutputStream os) {
		os.write(enableFlowCtrl, 0);
		os.write(flowCtrlNum, 1);
		if (scene != null) {
			os.write(scene, 2);
		}
		if (url != null) {
			os.write(url, 3);
		}
	}

	public void readFrom(JceInputStream is) {
		enableFlowCtrl = is.read(enableFlowCtrl, 0, false);
		flowCtrlNum = is.read(flowCtrlNum, 1, false);
		scene = is.read(scene, 2, false);
		url = is.read(url, 3, false);
	}
}
