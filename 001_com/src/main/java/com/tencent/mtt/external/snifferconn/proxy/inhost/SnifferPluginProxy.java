/*
 * Forwards host events to the plugin: each method packs its arguments and calls plugin.doMethod
 * with a fixed id (0 WUP result, 1 task info, 3 text, 5 file path, 6 temp dir, 7 data, 8 flag
 * query, 9 status, 10 client id). The static initializer runs initPlugin when the class is first
 * used. initPlugin fetches the plugin, releases any previous bridge and gives the plugin a new
 * SnifferHostBridge through setClient.
 */
package com.tencent.mtt.external.snifferconn.proxy.inhost;

import android.os.Bundle;

import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.external.snifferconn.csinterface.IPlugin;

import java.io.File;

import org.json.JSONObject;

public class SnifferPluginProxy {

	private static IPlugin plugin;
	private static SnifferHostBridge host;

	public static void reportWupFailure(WUPRequestBase req) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("suc", false);
		bundle.putByte("reqType", req.getType());
		plugin.doMethod(0, bundle);
	}

	public static void reportWupSuccess(WUPRequestBase req, WUPResponseBase resp) {
		Bundle bundle = new Bundle();
		try {
			bundle.putBoolean("suc", true);
			bundle.putByte("reqType", req.getType());
			// The ret code is read from the response under the key "". If reading it fails, the
			// exception is swallowed and the bundle is still sent without ret.
			bundle.putInt("ret", (Integer) resp.get(""));
		} catch (Exception e) {

		}

		plugin.doMethod(0, bundle);
	}

	public static void sendText(String text) {
		plugin.doMethod(3, text);
	}

	public static void sendTaskInfo(JSONObject info) {
		plugin.doMethod(1, info);
	}

	public static void sendData(byte[] data) {
		plugin.doMethod(7, data);
	}

	public static Boolean queryFlag(byte[] data) {
		return (Boolean) plugin.doMethod(8, data);
	}

	public static void setTempFilePath() {
		File tempDir = ConfigUtils2.getTempDir();
		if (tempDir != null)
			plugin.doMethod(6, tempDir.getAbsolutePath());
	}

	public static void setFilePath(String filePath) {
		plugin.doMethod(5, filePath);
	}

	public static Integer getStatus() {
		return (Integer) plugin.doMethod(9, null);
	}

	public static String getClientId() {
		return (String) plugin.doMethod(10, null);
	}

	static void initPlugin() {
		plugin = SnifferServerPlgManager.getPlugin();
		if (host != null) {
			host.release();
			host = null;
		}
		plugin.setClient(host = new SnifferHostBridge(), AppContext.getContext());
	}

	static {
		initPlugin();
	}
}
