/*
 * Stand-in servants of the home page jobs, part of the stand-in WUP server (WupStandInServer):
 * weather/getWeatherInfoEx (the weather of the device's city), hotword/getHotWords (hot words of
 * the asked type), FeedsHomepage/getFeedsTabLists (one page of the asked feeds tab, from the
 * request's cursor), FeedsHomepage/checkFeedsTabUpdate (the tab list when its version differs
 * from the client's), FeedsHomepage/getOrReportDataByBusinessId (subscriptions and reports) and
 * basecom/getTopOpInfo (the top-op activity when it differs from the client's). Request and reply
 * keys and structs are the ones the app's callers use (WeatherManager, HotWordManager,
 * FeedsDataStore, FeedsDataFactory, FeedsReportManager, TopOpInfoManager). Answers are computed
 * from the request and the data file home.properties.
 */
package com.tencent.mtt.standin;

import MTT.CityWeather2;
import MTT.HotWordInfo;
import MTT.PM25Data;
import MTT.RspWeatherInfoEx;
import MTT.WeatherInfo2;
import MTT.WeatherList;

import com.taf.JceOutputStream;
import com.taf.UniPacket;
import com.tencent.mtt.browser.homepage.MTT.GetTopOpInfoReq;
import com.tencent.mtt.browser.homepage.MTT.GetTopOpInfoRsp;
import com.tencent.mtt.browser.homepage.feeds.MTT.CheckHomepageFeedsTabUpdateReq;
import com.tencent.mtt.browser.homepage.feeds.MTT.CheckHomepageFeedsTabUpdateRsp;
import com.tencent.mtt.browser.homepage.feeds.MTT.GetHomepageFeedsTabListsReq;
import com.tencent.mtt.browser.homepage.feeds.MTT.GetHomepageFeedsTabListsRsp;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsGetOrReportDataReq;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsComponent9;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsSharedSubInfo;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsTabInfo;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI18;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI2;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI7;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsWatchedInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

class HomeServants {

	/** Request types of getFeedsTabLists: 1 refresh (from the top), 2 the next page. */
	static final int FEEDS_REFRESH = 1;
	static final int FEEDS_MORE = 2;
	/** Business id of a subscription (FeedsDataFactory). */
	static final int BUSINESS_SUBSCRIBE = 3;
	/** Top-op codes (TopOpInfoManager): the client's info is current; there is none to show. */
	static final int TOP_UNCHANGED = 1;
	static final int TOP_CLEARED = -102;

	private final WupStandInServer server;
	/** source ids subscribed, per guid. */
	private final HashMap<String, List<String>> subscriptions = new HashMap<String, List<String>>();

	HomeServants(WupStandInServer server) {
		this.server = server;
	}

	/**
	 * weather/getWeatherInfoEx: the days of the device's city (weather.city.GUID, else
	 * weather.defaultCity), each "type,temperature,description", with the city's air quality.
	 */
	int weather(UniPacket request, UniPacket reply) {
		Object guid = request.get("guid");
		String device = guid instanceof byte[] ? hex((byte[]) guid) : String.valueOf(guid);
		server.record("weather/getWeatherInfoEx", device);
		Properties p = server.data("home.properties");
		String city = p.getProperty("weather.city." + device, p.getProperty("weather.defaultCity", ""));
		String days = p.getProperty("weather." + city);
		if (days == null) {
			return WupStandInServer.ERR_UNKNOWN;
		}
		CityWeather2 cityWeather = new CityWeather2();
		cityWeather.weatherInfos = new ArrayList<WeatherInfo2>();
		for (String day : days.split("\\|")) {
			String[] f = day.split(",", 3);
			WeatherInfo2 w = new WeatherInfo2();
			w.city = city;
			w.cityName = city;
			w.weatherType = parseInt(f[0], 0);
			w.weatherCode = w.weatherType;
			w.temperature = f.length > 1 ? parseInt(f[1], 0) : 0;
			w.weatherDesc = f.length > 2 ? f[2] : "";
			cityWeather.weatherInfos.add(w);
		}
		RspWeatherInfoEx rsp = new RspWeatherInfoEx();
		rsp.weather = new WeatherList();
		rsp.weather.cityWeathers = new ArrayList<CityWeather2>(Collections.singletonList(cityWeather));
		rsp.pm25 = new PM25Data();
		rsp.pm25.aqi = parseInt(p.getProperty("weather." + city + ".aqi"), 0);
		rsp.pm25.value = rsp.pm25.aqi;
		rsp.pm25.quality = p.getProperty("weather." + city + ".quality", "");
		rsp.pm25.desc = rsp.pm25.quality;
		rsp.pm25.description = rsp.pm25.quality;
		rsp.url = p.getProperty("weather.url", "") + city;
		reply.put("rsp", rsp);
		return WupStandInServer.OK;
	}

	/** hotword/getHotWords: the words "hotword.TYPE.N=word|url" of the asked type, in N order. */
	int hotWords(UniPacket request, UniPacket reply) {
		Integer type = request.get("type");
		if (type == null) {
			return WupStandInServer.ERR_DECODE;
		}
		server.record("hotword/getHotWords", type);
		ArrayList<HotWordInfo> list = new ArrayList<HotWordInfo>();
		int priority = 0;
		for (String value : numbered(server.data("home.properties"), "hotword." + type + ".")) {
			String[] f = value.split("\\|", 2);
			HotWordInfo info = new HotWordInfo();
			info.word = f[0];
			info.url = f.length > 1 ? f[1] : "";
			info.type = type;
			info.priority = priority++;
			list.add(info);
		}
		reply.put("rsp", list);
		return WupStandInServer.OK;
	}

	/**
	 * FeedsHomepage/getFeedsTabLists: a page of feeds.pageSize items
	 * "feeds.TAB.N=type|title|url[|extra]" of the asked tab (the card's payload: ui(...)). A refresh starts at the top (a full refresh); a next page starts at the
	 * cursor the last reply left in the watched info (its key), which the client sends back.
	 */
	int feeds(UniPacket request, UniPacket reply) throws Exception {
		GetHomepageFeedsTabListsReq req = request.get("req");
		if (req == null) {
			return WupStandInServer.ERR_DECODE;
		}
		server.record("FeedsHomepage/getFeedsTabLists", req.tabId + ":" + req.requestType);
		Properties p = server.data("home.properties");
		List<String> all = numbered(p, "feeds." + req.tabId + ".");
		int start = 0;
		if (req.requestType == FEEDS_MORE && req.watchedInfo != null && !req.watchedInfo.isEmpty()) {
			start = Math.min(all.size(), Collections.max(req.watchedInfo.keySet()));
		}
		int end = Math.min(all.size(), start + parseInt(p.getProperty("feeds.pageSize"), 10));
		GetHomepageFeedsTabListsRsp rsp = new GetHomepageFeedsTabListsRsp();
		rsp.tabId = req.tabId;
		rsp.resultCode = all.isEmpty() ? 1 : 0;
		rsp.fullRefresh = req.requestType != FEEDS_MORE;
		rsp.hasMore = end < all.size();
		rsp.items = new ArrayList<HomepageFeedsItemData>();
		for (int i = start; i < end; i++) {
			String[] f = all.get(i).split("\\|", 4);
			HomepageFeedsItemData item = new HomepageFeedsItemData();
			item.itemId = req.tabId + "-" + (i + 1);
			item.uiType = parseInt(f[0], 7);
			item.title = f.length > 1 ? f[1] : "";
			item.url = f.length > 2 ? f[2] : "";
			item.uiData = encode(ui(item, f.length > 3 ? f[3] : ""));
			rsp.items.add(item);
		}
		rsp.watchedInfo = new HashMap<Integer, HomepageFeedsWatchedInfo>();
		rsp.watchedInfo.put(end, new HomepageFeedsWatchedInfo());
		reply.put("rsp", rsp);
		return WupStandInServer.OK;
	}

	/**
	 * The UI payload of a card type: 2 a picture-text card whose action bar shows extra (with its
	 * like button), 18 a picture card whose like/share bar shares the page extra, 7 (text) and a
	 * type without a payload of its own the title; any other type its HomepageFeedsUI{type} filled
	 * from the item (fill).
	 */
	com.taf.JceStruct ui(HomepageFeedsItemData item, String extra) throws Exception {
		if (item.uiType == 2) {
			HomepageFeedsUI2 ui = new HomepageFeedsUI2();
			ui.actionInfo = new HomepageFeedsComponent9();
			ui.actionInfo.text = extra;
			ui.actionInfo.itemId = item.itemId;
			ui.actionInfo.url = item.url;
			return ui;
		}
		if (item.uiType == 18) {
			HomepageFeedsUI18 ui = new HomepageFeedsUI18();
			ui.subInfo = new HomepageFeedsSharedSubInfo();
			ui.subInfo.shareUrl = extra;
			return ui;
		}
		Class<?> type = null;
		try {
			type = item.uiType == 7 ? null : Class.forName(HomepageFeedsUI7.class.getPackage().getName() + ".HomepageFeedsUI" + item.uiType);
		} catch (ClassNotFoundException e) {
			// a type without a payload of its own shows as text
		}
		if (type == null) {
			HomepageFeedsUI7 ui = new HomepageFeedsUI7();
			ui.texts = new ArrayList<String>(Collections.singletonList(item.title));
			return ui;
		}
		return (com.taf.JceStruct) fill(type, item, extra.isEmpty() ? "" : server.fileUrl(extra));
	}

	/**
	 * A payload struct of the item: its texts are the title, its links the item's url, its
	 * pictures the picture (a file of this server), its picture sizes 100, its lists four elements
	 * (a grid card takes four or eight, a two-column card two or more).
	 */
	static Object fill(Type type, HomepageFeedsItemData item, String picture) throws Exception {
		if (type == String.class) {
			return item.title;
		}
		if (type instanceof ParameterizedType) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < 4; i++) {
				list.add(fill(((ParameterizedType) type).getActualTypeArguments()[0], item, picture));
			}
			return list;
		}
		Object o = ((Class<?>) type).newInstance();
		for (Field f : o.getClass().getFields()) {
			String name = f.getName().toLowerCase();
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			boolean pictureField = name.contains("image") || name.contains("icon") || name.contains("pic");
			if (f.getType() == String.class && (name.endsWith("url") || name.endsWith("urls"))) {
				f.set(o, pictureField ? picture : item.url);
			} else if (f.getType() == int.class) {
				f.setInt(o, name.contains("width") || name.contains("height") ? 100 : 0);
			} else if (f.getGenericType() instanceof ParameterizedType && pictureField) {
				f.set(o, new ArrayList<String>(Collections.nCopies(4, picture)));
			} else if (f.getType() == String.class || f.getType() == ArrayList.class || com.taf.JceStruct.class.isAssignableFrom(f.getType())) {
				f.set(o, fill(f.getGenericType(), item, picture));
			}
		}
		return o;
	}

	/**
	 * FeedsHomepage/checkFeedsTabUpdate: the tab list "tabs.N=tabId|title" of version tabs.version;
	 * a client that already holds that version gets the version alone (nothing changed).
	 */
	int tabUpdate(UniPacket request, UniPacket reply) {
		CheckHomepageFeedsTabUpdateReq req = request.get("req");
		if (req == null) {
			return WupStandInServer.ERR_DECODE;
		}
		server.record("FeedsHomepage/checkFeedsTabUpdate", req.version);
		Properties p = server.data("home.properties");
		CheckHomepageFeedsTabUpdateRsp rsp = new CheckHomepageFeedsTabUpdateRsp();
		rsp.version = p.getProperty("tabs.version", "");
		if (!rsp.version.equals(req.version)) {
			rsp.tabs = new ArrayList<HomepageFeedsTabInfo>();
			for (String value : numbered(p, "tabs.")) {
				String[] f = value.split("\\|", 2);
				HomepageFeedsTabInfo tab = new HomepageFeedsTabInfo();
				tab.tabId = parseInt(f[0], 0);
				tab.title = f.length > 1 ? f[1] : "";
				rsp.tabs.add(tab);
			}
		}
		reply.put("rsp", rsp);
		return WupStandInServer.OK;
	}

	/**
	 * FeedsHomepage/getOrReportDataByBusinessId: a subscription (business 3) is kept for the
	 * device and counted in "msg"; other businesses are reports, kept as received.
	 */
	int businessData(UniPacket request, UniPacket reply) {
		HomepageFeedsGetOrReportDataReq req = request.get("req");
		if (req == null || req.data == null || req.data.isEmpty()) {
			return WupStandInServer.ERR_DECODE;
		}
		server.record("FeedsHomepage/getOrReportDataByBusinessId", req.businessId + ":" + req.data);
		if (req.businessId == BUSINESS_SUBSCRIBE) {
			synchronized (subscriptions) {
				List<String> list = subscriptions.get(req.guid);
				if (list == null) {
					list = new ArrayList<String>();
					subscriptions.put(req.guid, list);
				}
				list.add(req.data);
				reply.put("msg", String.valueOf(list.size()));
			}
		}
		return WupStandInServer.OK;
	}

	/**
	 * basecom/getTopOpInfo: the activity of top.* (its picture served from files/), unless the
	 * client's md5 already names it; without an activity the client is told to clear its own.
	 */
	int topOp(UniPacket request, UniPacket reply) throws Exception {
		GetTopOpInfoReq req = request.get("req");
		if (req == null) {
			return WupStandInServer.ERR_DECODE;
		}
		server.record("basecom/getTopOpInfo", req.sMd5);
		Properties p = server.data("home.properties");
		int id = parseInt(p.getProperty("top.id"), 0);
		if (id == 0) {
			return TOP_CLEARED;
		}
		GetTopOpInfoRsp rsp = new GetTopOpInfoRsp();
		rsp.iId = id;
		rsp.id = id;
		rsp.sTitle = p.getProperty("top.title", "");
		rsp.guideText = rsp.sTitle;
		rsp.sJumpUrl = p.getProperty("top.jumpUrl", "");
		rsp.jumpUrl = rsp.sJumpUrl;
		String pic = p.getProperty("top.pic", "");
		rsp.sPicUrl = pic.isEmpty() ? "" : server.fileUrl(pic);
		rsp.imageUrl = rsp.sPicUrl;
		rsp.iconUrl = rsp.sPicUrl;
		long now = System.currentTimeMillis() / 1000;
		rsp.iEffectTime = (int) now - 60;
		rsp.iInvalidTime = (int) (now + 3600L * parseInt(p.getProperty("top.hours"), 24));
		rsp.startTime = rsp.iEffectTime;
		rsp.endTime = rsp.iInvalidTime;
		rsp.opType = parseInt(p.getProperty("top.opType"), 0);
		rsp.status = parseInt(p.getProperty("top.status"), 0);
		rsp.sMd5 = md5Hex(id + "|" + rsp.sTitle + "|" + rsp.sJumpUrl + "|" + pic + "|" + rsp.status);
		if (rsp.sMd5.equals(req.sMd5)) {
			return TOP_UNCHANGED;
		}
		reply.put("rsp", rsp);
		return WupStandInServer.OK;
	}

	/** The values of PREFIX1, PREFIX2, ... in number order. */
	private static List<String> numbered(Properties p, String prefix) {
		TreeMap<Integer, String> sorted = new TreeMap<Integer, String>();
		for (String name : p.stringPropertyNames()) {
			if (name.startsWith(prefix)) {
				int n = parseInt(name.substring(prefix.length()), -1);
				if (n >= 0) {
					sorted.put(n, p.getProperty(name));
				}
			}
		}
		return new ArrayList<String>(sorted.values());
	}

	private static byte[] encode(com.taf.JceStruct struct) {
		JceOutputStream out = new JceOutputStream();
		out.setServerEncoding("UTF-8");
		struct.writeTo(out);
		return out.toByteArray();
	}

	private static int parseInt(String s, int fallback) {
		try {
			return s == null ? fallback : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	private static String md5Hex(String s) throws Exception {
		return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
	}
}
