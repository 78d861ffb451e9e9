package com.tencent.mtt.external.snifferconn.proxy.inhost;

import com.tencent.mtt.base.utils.DownloadStarter;

import org.json.JSONObject;

/** Installs an app received by fast transfer through the system installer. */
public class SnifferInstallDelegate {
	public static void install(JSONObject info) {
		DownloadStarter.install(info.optString("intstall_path"), info.optString("intstall_name"), null, 11, null);
	}
}
