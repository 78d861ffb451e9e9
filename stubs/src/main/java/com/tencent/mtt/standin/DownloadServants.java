/*
 * Stand-in servants of the download jobs, part of the stand-in WUP server (WupStandInServer):
 * download flow control. Request and reply keys and structs are the ones FlowCtrlScheduler uses;
 * the answer is computed from the request and the data file downflowctrl.properties.
 */
package com.tencent.mtt.standin;

import com.taf.UniPacket;
import com.tencent.mtt.browser.update.model.DownFlowCtrlReq;
import com.tencent.mtt.browser.update.model.DownFlowCtrlRsp;

import java.util.Properties;

class DownloadServants {
	private final WupStandInServer server;

	DownloadServants(WupStandInServer server) {
		this.server = server;
	}

	/**
	 * downflowctrl/getDownFlowCtrlInfo: a download of a scene listed in the data file is held back
	 * (ask again after delaySeconds) until it has been held back maxDelays times; other scenes, and
	 * requests without flow control, may start at once.
	 */
	int flowCtrl(UniPacket request, UniPacket reply) {
		DownFlowCtrlReq req = request.get("req");
		if (req == null) {
			return WupStandInServer.ERR_DECODE;
		}
		server.record("downflowctrl/getDownFlowCtrlInfo", req.scene + ":" + req.flowCtrlNum);
		Properties p = server.data("downflowctrl.properties");
		String prefix = "scene." + req.scene + ".";
		int maxDelays = parseInt(p.getProperty(prefix + "maxDelays"), 0);
		DownFlowCtrlRsp rsp = new DownFlowCtrlRsp();
		rsp.allowDownload = !req.enableFlowCtrl || req.flowCtrlNum >= maxDelays;
		rsp.delayReqTime = rsp.allowDownload ? 0 : parseInt(p.getProperty(prefix + "delaySeconds"), 60);
		reply.put("rsp", rsp);
		return WupStandInServer.OK;
	}

	private static int parseInt(String s, int fallback) {
		try {
			return s == null ? fallback : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
