/*
 * Stand-in servants of the search jobs, part of the stand-in WUP server (WupStandInServer):
 * smartboxsearch/getAssociateData (suggestions for the typed prefix), getVerticalInfo (search
 * entrances), getVerticalHotWords (hot words of the asked entrance types) and
 * SearchThrough/getGuideData (the search guide). Request and reply keys and structs are the ones
 * the app's callers use (SuggestManager, SearchEntranceManager, SearchGuideManager). Answers are
 * computed from the request and the data file search.properties.
 */
package com.tencent.mtt.standin;

import MTT.SmartBox_GuideComm;
import MTT.SmartBox_GuideData;
import MTT.SmartBox_GuideReq;
import MTT.SmartBox_GuideRsp;

import com.taf.JceOutputStream;
import com.taf.JceStruct;
import com.taf.UniPacket;
import com.tencent.mtt.search.network.MTT.SmartBox_AssociateData;
import com.tencent.mtt.search.network.MTT.SmartBox_AssociateReq;
import com.tencent.mtt.search.network.MTT.SmartBox_AssociateRsp;
import com.tencent.mtt.search.network.MTT.SmartBox_DataCommon;
import com.tencent.mtt.search.network.MTT.SmartBox_DataSuggestWord;
import com.tencent.mtt.search.network.MTT.SmartBox_VerticalHotWords;
import com.tencent.mtt.search.network.MTT.SmartBox_VerticalHotWordsReq;
import com.tencent.mtt.search.network.MTT.SmartBox_VerticalHotWordsRsp;
import com.tencent.mtt.search.network.MTT.SmartBox_VerticalItem;
import com.tencent.mtt.search.network.MTT.SmartBox_VerticalPageItem;
import com.tencent.mtt.search.network.MTT.SmartBox_VerticalReq;
import com.tencent.mtt.search.network.MTT.SmartBox_VerticalRsp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeSet;

class SearchServants {

	/** Kinds of SmartBox_AssociateData: a suggested word, a site (SmartBox_DataCommon). */
	static final int KIND_WORD = 2;
	static final int KIND_SITE = 3;

	private final WupStandInServer server;

	SearchServants(WupStandInServer server) {
		this.server = server;
	}

	/**
	 * smartboxsearch/getAssociateData: the sites whose title or host starts with the keyword, then
	 * the words that start with it (case ignored), at most "max" in all; the keyword and request
	 * type are echoed so that the client can file the answer. An empty keyword is refused.
	 */
	int associate(UniPacket request, UniPacket reply) {
		SmartBox_AssociateReq req = request.get("req");
		if (req == null || req.keyword == null || req.keyword.trim().isEmpty()) {
			return WupStandInServer.ERR_DECODE;
		}
		server.record("smartboxsearch/getAssociateData", req);
		Properties p = server.data("search.properties");
		String prefix = req.keyword.trim().toLowerCase(Locale.ROOT);
		int max = parseInt(p.getProperty("suggest.max"), 10);
		SmartBox_AssociateRsp rsp = new SmartBox_AssociateRsp();
		rsp.keyword = req.keyword;
		rsp.requestType = req.requestType;
		rsp.dataList = new ArrayList<SmartBox_AssociateData>();
		for (String value : values(p, "site.")) {
			String[] parts = value.split("\\|", 2);
			String url = parts.length > 1 ? parts[1].trim() : "";
			String host = url.replaceFirst("^[a-z]+://", "").replaceFirst("^www\\.", "");
			if (rsp.dataList.size() < max && (parts[0].toLowerCase(Locale.ROOT).startsWith(prefix)
					|| host.toLowerCase(Locale.ROOT).startsWith(prefix))) {
				SmartBox_DataCommon site = new SmartBox_DataCommon();
				site.title = parts[0].trim();
				site.url = url;
				site.type = KIND_SITE;
				rsp.dataList.add(data(KIND_SITE, site));
			}
		}
		for (String word : values(p, "word.")) {
			if (rsp.dataList.size() < max && word.toLowerCase(Locale.ROOT).startsWith(prefix)) {
				SmartBox_DataSuggestWord w = new SmartBox_DataSuggestWord();
				w.word = word;
				rsp.dataList.add(data(KIND_WORD, w));
			}
		}
		reply.put("rsp", rsp);
		return WupStandInServer.OK;
	}

	/**
	 * smartboxsearch/getVerticalInfo: the entrances of the data file under an auth made from
	 * them; a client that already holds this auth gets an empty list (nothing changed).
	 */
	int verticalInfo(UniPacket request, UniPacket reply) {
		SmartBox_VerticalReq req = request.get("req");
		if (req == null) {
			return WupStandInServer.ERR_DECODE;
		}
		Properties p = server.data("search.properties");
		ArrayList<SmartBox_VerticalItem> items = new ArrayList<SmartBox_VerticalItem>();
		StringBuilder all = new StringBuilder();
		for (String name : new TreeSet<String>(p.stringPropertyNames())) {
			if (name.startsWith("entrance.")) {
				String[] parts = p.getProperty(name).split("\\|", -1);
				SmartBox_VerticalItem item = new SmartBox_VerticalItem();
				item.type = parseInt(name.substring("entrance.".length()), 0);
				item.title = parts[0].trim();
				item.url = parts.length > 1 ? parts[1].trim() : "";
				item.icon = parts.length > 2 ? parts[2].trim() : "";
				items.add(item);
				all.append(name).append('=').append(p.getProperty(name)).append('\n');
			}
		}
		SmartBox_VerticalRsp rsp = new SmartBox_VerticalRsp();
		rsp.auth = BootServants.md5Hex(all.toString());
		rsp.items = rsp.auth.equals(req.auth) ? new ArrayList<SmartBox_VerticalItem>() : items;
		reply.put("rsp", rsp);
		return WupStandInServer.OK;
	}

	/**
	 * smartboxsearch/getVerticalHotWords: for each asked entrance type that the data file has hot
	 * words for, its title and words (hotwords.TYPE.title, hotwords.TYPE=word,word,...).
	 */
	int verticalHotWords(UniPacket request, UniPacket reply) {
		SmartBox_VerticalHotWordsReq req = request.get("req");
		if (req == null || req.types == null) {
			return WupStandInServer.ERR_DECODE;
		}
		Properties p = server.data("search.properties");
		SmartBox_VerticalHotWordsRsp rsp = new SmartBox_VerticalHotWordsRsp();
		rsp.hotWords = new HashMap<Integer, SmartBox_VerticalHotWords>();
		StringBuilder all = new StringBuilder();
		for (Integer type : req.types) {
			String words = type == null ? null : p.getProperty("hotwords." + type);
			if (words == null || words.trim().isEmpty()) {
				continue;
			}
			SmartBox_VerticalHotWords hot = new SmartBox_VerticalHotWords();
			hot.title = p.getProperty("hotwords." + type + ".title", "");
			hot.items = new ArrayList<SmartBox_VerticalPageItem>();
			for (String word : words.split(",")) {
				if (!word.trim().isEmpty()) {
					SmartBox_VerticalPageItem item = new SmartBox_VerticalPageItem();
					item.text = word.trim();
					item.keyword = word.trim();
					item.statInfo = type + ":" + word.trim();
					hot.items.add(item);
				}
			}
			rsp.hotWords.put(type, hot);
			all.append(type).append('=').append(words).append('\n');
		}
		rsp.auth = BootServants.md5Hex(all.toString());
		reply.put("rsp", rsp);
		return WupStandInServer.OK;
	}

	/**
	 * SearchThrough/getGuideData: the guide words of the data file for the keyword
	 * (guide.KEYWORD=word,word,...; kind guide.type), hasGuide when there are any. A client whose
	 * last operates are all dismissals (2) gets no guide.
	 */
	int guide(UniPacket request, UniPacket reply) {
		SmartBox_GuideReq req = request.get("req");
		if (req == null || req.keyword == null || req.keyword.isEmpty()) {
			return WupStandInServer.ERR_DECODE;
		}
		Properties p = server.data("search.properties");
		SmartBox_GuideRsp rsp = new SmartBox_GuideRsp();
		rsp.keyword = req.keyword;
		rsp.dataList = new ArrayList<SmartBox_GuideData>();
		String words = p.getProperty("guide." + req.keyword.trim().toLowerCase(Locale.ROOT));
		if (words != null && !dismissedLately(req.interceptOperates, parseInt(p.getProperty("guide.stopAfterDismissals"), 3))) {
			for (String word : words.split(",")) {
				if (!word.trim().isEmpty()) {
					SmartBox_GuideData data = new SmartBox_GuideData();
					data.comm = new SmartBox_GuideComm();
					data.comm.type = parseInt(p.getProperty("guide.type"), 1);
					data.comm.word = word.trim();
					rsp.dataList.add(data);
				}
			}
		}
		rsp.hasGuide = !rsp.dataList.isEmpty();
		reply.put("rsp", rsp);
		return WupStandInServer.OK;
	}

	/** True when the newest n operates (newest first) are all dismissals. */
	static boolean dismissedLately(byte[] operates, int n) {
		if (operates == null || n <= 0 || operates.length < n) {
			return false;
		}
		for (int i = 0; i < n; i++) {
			if (operates[i] != 2) {
				return false;
			}
		}
		return true;
	}

	private static SmartBox_AssociateData data(int kind, JceStruct payload) {
		JceOutputStream os = new JceOutputStream();
		os.setServerEncoding("UTF-8");
		payload.writeTo(os);
		SmartBox_AssociateData d = new SmartBox_AssociateData();
		d.type = kind;
		d.payload = os.toByteArray();
		return d;
	}

	/** The values of prefix1, prefix2, ... in the order of their numbers. */
	private static ArrayList<String> values(Properties p, String prefix) {
		TreeSet<Integer> numbers = new TreeSet<Integer>();
		for (String name : p.stringPropertyNames()) {
			if (name.startsWith(prefix) && name.substring(prefix.length()).matches("\\d+")) {
				numbers.add(Integer.valueOf(name.substring(prefix.length())));
			}
		}
		ArrayList<String> list = new ArrayList<String>();
		for (Integer n : numbers) {
			list.add(p.getProperty(prefix + n).trim());
		}
		return list;
	}

	private static int parseInt(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}
}
