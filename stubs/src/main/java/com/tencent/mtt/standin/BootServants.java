/*
 * Stand-in servants of the boot and framework jobs, part of the stand-in WUP server
 * (WupStandInServer): splash, login, preferences, stats, id-center report, IP lists, bind check
 * and upgrade. Request and reply keys and structs are the ones the app's callers use
 * (SplashManager, WupRequestManager, StatReporter, GuidUtils, UpgradeManager). Each answer is
 * computed from the request and the data files splash/login/preferences/iplist/upgrade.properties.
 * What each servant was asked is kept (WupStandInServer.received), the upgrade check as the build.
 */
package com.tencent.mtt.standin;

import MTT.JoinIPInfo;
import MTT.LoginReq;
import MTT.LoginRsp;
import MTT.PreferencesKeyValue;
import MTT.PreferencesReq;
import MTT.PreferencesRsp;
import MTT.ReportInformation;
import MTT.RouteIPListReq;
import MTT.RouteIPListRsp;
import MTT.RouteUrlReq;
import MTT.RouteUrlRsp;
import MTT.STStat;
import MTT.SplashButton;
import MTT.SplashReq;
import MTT.SplashRsp;
import MTT.VerifyBindInfoReq;
import MTT.VideoStatNew;

import com.taf.JceInputStream;
import com.taf.UniPacket;
import com.tencent.common.utils.DesUtils;
import com.tencent.mtt.browser.update.model.UpgradeReq;
import com.tencent.mtt.browser.update.model.UpgradeRsp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BootServants {

	/** The bind check's answer when the account is bound to another device (WupRequestManager). */
	static final int ERR_BOUND_ELSEWHERE = 1013;

	private final WupStandInServer server;
	/** account -> guid (hex) of the device it was first verified on. */
	private final Map<String, String> bindings = new HashMap<String, String>();

	BootServants(WupStandInServer server) {
		this.server = server;
	}

	/** splash/getSplash: the configured splash when it is newer than the client's, else an empty one. */
	int splash(UniPacket request, UniPacket reply) {
		SplashReq req = request.get("req");
		if (req == null) {
			return WupStandInServer.ERR_DECODE;
		}
		server.record("splash/getSplash", req);
		Properties p = server.data("splash.properties");
		String key = p.getProperty("configKey", "");
		String version = p.getProperty("configVersion", "");
		SplashRsp rsp = new SplashRsp();
		if (!version.isEmpty() && (!key.equals(req.configKey) || compareVersions(version, req.configVersion) > 0)) {
			rsp.configKey = key;
			rsp.configVersion = version;
			rsp.splashId = parseInt(p.getProperty("splashId"), 0);
			rsp.maxShowTimes = parseInt(p.getProperty("maxShowTimes"), 0);
			String image = nearestImage(p, req.screenWidth, req.screenHeight);
			rsp.resourceUrl = image == null ? "" : server.fileUrl(image);
			rsp.buttons = new ArrayList<SplashButton>();
			for (String name : new TreeSet<String>(p.stringPropertyNames())) {
				if (name.startsWith("button.")) {
					SplashButton b = new SplashButton();
					b.iconUrl = server.fileUrl(p.getProperty(name));
					rsp.buttons.add(b);
				}
			}
		}
		reply.put("rsp", rsp);
		return WupStandInServer.OK;
	}

	/** The image.WxH entry nearest to the asked screen size. */
	private static String nearestImage(Properties p, int width, int height) {
		String best = null;
		long bestDistance = Long.MAX_VALUE;
		for (String name : p.stringPropertyNames()) {
			Matcher m = Pattern.compile("image\\.(\\d+)x(\\d+)").matcher(name);
			if (m.matches()) {
				long d = Math.abs(Long.parseLong(m.group(1)) - width) + Math.abs(Long.parseLong(m.group(2)) - height);
				if (d < bestDistance) {
					bestDistance = d;
					best = p.getProperty(name);
				}
			}
		}
		return best;
	}

	/** login/login: a token bound to the device's guid and login type; a missing guid is refused. */
	int login(UniPacket request, UniPacket reply) {
		LoginReq req = request.get("stLReq");
		if (req == null || req.guid == null || req.guid.length != 16 || isZero(req.guid)) {
			return WupStandInServer.ERR_DECODE;
		}
		server.record("login/login", req);
		Properties p = server.data("login.properties");
		LoginRsp rsp = new LoginRsp();
		rsp.loginToken = md5Hex(p.getProperty("tokenSecret", "") + ":" + hex(req.guid) + ":" + req.loginType);
		rsp.loginFlag = parseInt(p.getProperty("loginFlag"), 0);
		rsp.ownerInfo = p.getProperty("ownerInfo", "").getBytes(StandardCharsets.UTF_8);
		reply.put("stLRsp", rsp);
		return WupStandInServer.OK;
	}

	/**
	 * CMD_DOWN_PREFERENCES/getPreferences: every key/value of the data file, unless the client
	 * already has this version (same update time and md5), then none.
	 */
	int preferences(UniPacket request, UniPacket reply) {
		PreferencesReq req = request.get("req");
		if (req == null) {
			return WupStandInServer.ERR_DECODE;
		}
		server.record("CMD_DOWN_PREFERENCES/getPreferences", req);
		Properties p = server.data("preferences.properties");
		TreeMap<String, String> values = new TreeMap<String, String>();
		for (String name : p.stringPropertyNames()) {
			values.put(name, p.getProperty(name));
		}
		PreferencesRsp rsp = new PreferencesRsp();
		rsp.updateTime = parseInt(values.remove("updateTime"), 0);
		rsp.md5 = md5Hex(values.toString());
		rsp.keyValues = new ArrayList<PreferencesKeyValue>();
		if (req.updateTime < rsp.updateTime || !rsp.md5.equals(req.md5)) {
			for (Map.Entry<String, String> e : values.entrySet()) {
				PreferencesKeyValue kv = new PreferencesKeyValue();
				kv.key = e.getKey();
				kv.value = e.getValue();
				rsp.keyValues.add(kv);
			}
		}
		reply.put("rsp", rsp);
		return WupStandInServer.OK;
	}

	/** stat/stat: decrypts "crypt" into the STStat and keeps it. */
	int stat(UniPacket request, UniPacket reply) {
		byte[] crypt = request.get("crypt");
		byte[] plain = crypt == null ? null : DesUtils.DesEncrypt(DesUtils.REPORT_KEY_TEA, crypt, 2);
		if (plain == null) {
			return WupStandInServer.ERR_DECODE;
		}
		STStat stat = new STStat();
		JceInputStream in = new JceInputStream(plain);
		in.setServerEncoding("UTF-8");
		stat.readFrom(in);
		server.record("stat/stat", stat);
		return WupStandInServer.OK;
	}

	/** videostat/ReportVideoQualtyNew: keeps the play infos. */
	int videoStat(UniPacket request, UniPacket reply) {
		VideoStatNew stat = request.get("stVideoQaReq");
		if (stat == null || stat.playInfos == null || stat.playInfos.isEmpty()) {
			return WupStandInServer.ERR_DECODE;
		}
		server.record("videostat/ReportVideoQualtyNew", stat);
		return WupStandInServer.OK;
	}

	/** idcenter4client/report: acknowledges (0) a report that names an id and a token. */
	int idCenterReport(UniPacket request, UniPacket reply) {
		ReportInformation ri = request.get("stRI");
		if (ri == null || ri.idInfo == null || ri.idInfo.id == null || ri.idInfo.id.isEmpty()
				|| ri.tokens == null || ri.tokens.isEmpty()) {
			return WupStandInServer.ERR_DECODE;
		}
		server.record("idcenter4client/report", ri);
		return WupStandInServer.OK;
	}

	/** proxyip/getUrlsByUser: this server as the route list. */
	int routeUrls(UniPacket request, UniPacket reply) {
		RouteUrlReq req = request.get("req");
		if (req == null) {
			return WupStandInServer.ERR_DECODE;
		}
		Properties p = server.data("iplist.properties");
		RouteUrlRsp rsp = new RouteUrlRsp();
		rsp.status = 1;
		rsp.ipList = new ArrayList<String>();
		rsp.ipList.add(server.getHostPort());
		rsp.backupIpList = new ArrayList<String>();
		rsp.ttl = parseInt(p.getProperty("route.ttl"), 0);
		rsp.priority = parseInt(p.getProperty("route.priority"), 0);
		reply.put("rsp", rsp);
		return WupStandInServer.OK;
	}

	/**
	 * proxyip/getIPListByRouter: for each asked type that the data file serves, this server's
	 * address, under the keys of the network the request names.
	 */
	int ipList(UniPacket request, UniPacket reply) {
		RouteIPListReq req = request.get("req");
		if (req == null || req.typeList == null) {
			return WupStandInServer.ERR_DECODE;
		}
		server.record("proxyip/getIPListByRouter", req);
		Properties p = server.data("iplist.properties");
		ArrayList<String> served = new ArrayList<String>();
		for (String t : p.getProperty("types", "").split(",")) {
			served.add(t.trim());
		}
		RouteIPListRsp rsp = new RouteIPListRsp();
		rsp.netKey = req.networkType + req.networkName;
		rsp.carrierKey = req.carrier;
		rsp.areaKey = req.networkCode;
		rsp.expireKey = rsp.netKey + rsp.carrierKey + rsp.areaKey;
		rsp.ipInfoList = new ArrayList<JoinIPInfo>();
		for (Integer type : req.typeList) {
			if (type != null && served.contains(String.valueOf(type))) {
				JoinIPInfo info = new JoinIPInfo();
				info.type = type.intValue();
				info.ipList = new ArrayList<String>();
				info.ipList.add(server.getHostPort());
				info.ttl = parseInt(p.getProperty("ttl"), 0);
				rsp.ipInfoList.add(info);
			}
		}
		reply.put("rsp", rsp);
		return WupStandInServer.OK;
	}

	/** bindrelation/verifyBindInfo: binds an account to the first device; another device gets 1013. */
	int verifyBind(UniPacket request, UniPacket reply) {
		VerifyBindInfoReq req = request.get("stReq");
		if (req == null || req.guid == null) {
			return WupStandInServer.ERR_DECODE;
		}
		if (req.account == null || req.account.isEmpty()) {
			return WupStandInServer.OK;
		}
		String guid = hex(req.guid);
		synchronized (bindings) {
			String bound = bindings.get(req.account);
			if (bound == null) {
				bindings.put(req.account, guid);
			} else if (!bound.equals(guid)) {
				return ERR_BOUND_ELSEWHERE;
			}
		}
		return WupStandInServer.OK;
	}

	/**
	 * upgrade/upgrade: the newest build of the data file when the client's build (the last digits
	 * of the version, VE=, of its buildInfo) is older; forced below forceBelow. A buildInfo without
	 * a build is refused.
	 */
	int upgrade(UniPacket request, UniPacket reply) throws IOException {
		UpgradeReq req = request.get("upgradeReq");
		Matcher version = Pattern.compile("(?:^|&)VE=([^&]*)").matcher(req == null || req.buildInfo == null ? "" : req.buildInfo);
		long clientBuild = version.find() ? lastNumber(version.group(1)) : -1;
		if (clientBuild < 0) {
			return WupStandInServer.ERR_DECODE;
		}
		server.record("upgrade/upgrade", clientBuild);
		Properties p = server.data("upgrade.properties");
		UpgradeRsp rsp = new UpgradeRsp();
		long newest = lastNumber(p.getProperty("build", ""));
		if (clientBuild < newest) {
			rsp.updateFlag = clientBuild < lastNumber(p.getProperty("forceBelow", "")) ? 2 : 1;
			rsp.updateType = parseInt(p.getProperty("updateType"), 1);
			String apk = p.getProperty("fullApk", "");
			File apkFile = server.findFile(apk);
			rsp.fullApkUrl = server.fileUrl(apk);
			rsp.fullApkSize = apkFile != null ? apkFile.length() : 0;
			rsp.targetMd5 = apkFile != null ? md5Hex(Files.readAllBytes(apkFile.toPath())) : "";
			rsp.annotation = p.getProperty("annotation", "");
			rsp.description = p.getProperty("description", "");
			rsp.tipText = p.getProperty("tipText", "");
		}
		reply.put("upgradeRsp", rsp);
		return WupStandInServer.OK;
	}

	// ---- helpers ----

	/** The last run of digits in s, or -1 when there is none. */
	static long lastNumber(String s) {
		Matcher m = Pattern.compile("(\\d+)\\D*$").matcher(s == null ? "" : s);
		return m.find() ? Long.parseLong(m.group(1)) : -1;
	}

	/** Compares dotted versions part by part, numerically where both parts are numbers. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = (b == null ? "" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String u = i < x.length ? x[i] : "";
			String v = i < y.length ? y[i] : "";
			int c = u.matches("\\d+") && v.matches("\\d+")
					? Long.compare(Long.parseLong(u), Long.parseLong(v)) : u.compareTo(v);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static int parseInt(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	private static boolean isZero(byte[] b) {
		for (byte x : b) {
			if (x != 0) {
				return false;
			}
		}
		return true;
	}

	static String md5Hex(String s) {
		return md5Hex(s.getBytes(StandardCharsets.UTF_8));
	}

	static String md5Hex(byte[] data) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(data));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
