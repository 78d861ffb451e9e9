package com.tencent.smtt.sdk;

import android.content.Context;
import android.webkit.WebView;

import com.tencent.smtt.utils.TbsLogClient;

import java.io.File;
import java.io.FileWriter;

/**
 * Stand-in for the web engine SDK's entry: the engine cannot be had, so "installing" it writes the
 * core description (tbs.conf) of the platform's WebView that the stand-in hands on to, and
 * initialising it succeeds (0) where that WebView is there. Error codes: 0 success, 1 no web view
 * on the device, 2 the description could not be written.
 */
public class QbSdk {
	private static TbsLogClient logClient = new TbsLogClient();
	private static String qua1;
	private static String[] qua2Info;

	static String platformVersion() {
		try {
			android.content.pm.PackageInfo p = WebView.getCurrentWebViewPackage();
			return p != null ? p.versionName : "0";
		} catch (Throwable e) {
			return "0";
		}
	}

	public static int install(Context context) {
		File dir = new File(context.getDir("tbs", Context.MODE_PRIVATE), "core_share");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return 2;
		}
		try {
			FileWriter w = new FileWriter(new File(dir, "tbs.conf"));
			try {
				w.write("tbs_core_version=" + platformVersion() + "\n");
				w.write("tbs_core_build_number=" + platformVersion() + "\n");
			} finally {
				w.close();
			}
			logClient.i("QbSdk", "core described in " + dir);
			return 0;
		} catch (Exception e) {
			logClient.e("QbSdk", "install failed: " + e);
			return 2;
		}
	}

	public static int initCommon(Context context, int condition) {
		return 0;
	}

	/** 0 when the platform's WebView can be created on this device. */
	public static int initX5Core(Context context) {
		try {
			Class.forName("android.webkit.WebView");
			return 0;
		} catch (Throwable e) {
			return 1;
		}
	}

	public static QbTbsWizard createWizard() {
		return new QbTbsWizard();
	}

	public static void setTbsLogClient(TbsLogClient client) {
		logClient = client != null ? client : new TbsLogClient();
	}

	public static void setQbInfoForQua2_v3(String guid, String channel, String a, String b, String version, String device) {
		qua2Info = new String[] {guid, channel, a, b, version, device};
	}

	public static void setQua1FromUi(String q) {
		qua1 = q;
	}

	public static String getQua1() {
		return qua1;
	}
}
