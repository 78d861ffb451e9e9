/*
 * Stand-in servants of the novel reader, part of the stand-in WUP server (WupStandInServer):
 * novel/getShelfData (the user's cloud shelf: the shelf's books the client sends up join it, and
 * the whole cloud shelf goes back, with the module's configuration), novel/getChapters (a book's
 * chapters from the asked serial on, titles and texts), and for the zone's EPUB books
 * novel/getInfoData (the book's data), novel/getEpubBookInfo (the user's key of the book, its free
 * chapters and charge type) and novel/getCpBookPayInfo (whether it was bought: as a billing
 * stand-in, never). Request and reply keys and structs are the ones the app's callers use
 * (NovelDataManager, zone NovelEngine).
 * Answers are computed from the request and the data file novel.properties.
 */
package com.tencent.mtt.standin;

import com.taf.UniPacket;
import com.tencent.mtt.external.novel.base.MTT.BookBaseInfo;
import com.tencent.mtt.external.novel.base.MTT.GetInfoDataRsp;
import com.tencent.mtt.external.novel.base.MTT.GetShelfDataRsp;
import com.tencent.mtt.external.novel.base.MTT.NovelSysConfig;
import com.tencent.mtt.external.novel.base.MTT.UserBookInfo;
import com.tencent.mtt.external.novel.base.MTT.getCpBookPayInfoResp;
import com.tencent.mtt.external.novel.base.MTT.getEpubBookInfoRsp;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

class NovelServants {
	/** Chapters a reply holds at most. */
	static final int CHAPTERS_PER_REPLY = 20;

	private final WupStandInServer server;
	/** The cloud shelf of each user (guid): book id -> title, in shelf order. */
	private final HashMap<String, LinkedHashMap<String, String>> shelves = new HashMap<String, LinkedHashMap<String, String>>();

	NovelServants(WupStandInServer server) {
		this.server = server;
	}

	/** Registers the novel servant's functions with the server. */
	static void register(WupStandInServer server) {
		NovelServants novel = new NovelServants(server);
		server.register("novel", "getShelfData", novel::shelf);
		server.register("novel", "getChapters", novel::chapters);
		server.register("novel", "getInfoData", novel::info);
		server.register("novel", "getEpubBookInfo", novel::epubInfo);
		server.register("novel", "getCpBookPayInfo", novel::payInfo);
	}

	/**
	 * novel/getShelfData: a user's cloud shelf starts with the books of shelf.start; the books the
	 * client sends ("books") join it. The reply holds the whole cloud shelf, and as "config" the
	 * module's configuration: the end-of-book page's circle flag for the asked provider ("cpId":
	 * config.circle.CPID, else config.circle) and its address (config.afterread).
	 */
	int shelf(UniPacket request, UniPacket reply) {
		String guid = String.valueOf(request.<Object>get("guid"));
		List<BookBaseInfo> sent = request.get("books");
		ArrayList<String> ids = new ArrayList<String>();
		Properties p = server.data("novel.properties");
		LinkedHashMap<String, String> shelf;
		synchronized (shelves) {
			shelf = shelves.get(guid);
			if (shelf == null) {
				shelf = new LinkedHashMap<String, String>();
				for (String id : p.getProperty("shelf.start", "").split(",")) {
					if (!id.trim().isEmpty()) {
						shelf.put(id.trim(), p.getProperty("book." + id.trim() + ".title", ""));
					}
				}
				shelves.put(guid, shelf);
			}
			for (int i = 0; sent != null && i < sent.size(); i++) {
				ids.add(sent.get(i).bookId);
				if (!shelf.containsKey(sent.get(i).bookId)) {
					shelf.put(sent.get(i).bookId, sent.get(i).title);
				}
			}
		}
		server.record("novel/getShelfData", ids);
		GetShelfDataRsp rsp = new GetShelfDataRsp();
		rsp.shelfItems = new ArrayList<UserBookInfo>();
		synchronized (shelves) {
			for (String id : shelf.keySet()) {
				UserBookInfo item = new UserBookInfo();
				item.book = new BookBaseInfo();
				item.book.bookId = id;
				item.book.title = shelf.get(id);
				item.bookBase = item.book;
				rsp.shelfItems.add(item);
			}
		}
		reply.put("rsp", rsp);
		NovelSysConfig config = new NovelSysConfig();
		config.circleFlag = Integer.parseInt(p.getProperty("config.circle." + request.<Object>get("cpId"), p.getProperty("config.circle", "1")));
		config.afterReadUrl = p.getProperty("config.afterread", "");
		reply.put("config", config);
		return WupStandInServer.OK;
	}

	/**
	 * novel/getChapters: the chapters "book.ID.chapter.N=title|text" of the asked book from serial
	 * "from" on (at most CHAPTERS_PER_REPLY), as "titles" and "contents"; none past the last one.
	 */
	int chapters(UniPacket request, UniPacket reply) {
		String bookId = request.get("bookId");
		Integer from = request.get("from");
		if (bookId == null || from == null) {
			return WupStandInServer.ERR_DECODE;
		}
		server.record("novel/getChapters", bookId + "@" + from);
		Properties p = server.data("novel.properties");
		if (p.getProperty("book." + bookId + ".title") == null) {
			return WupStandInServer.ERR_UNKNOWN;
		}
		ArrayList<String> titles = new ArrayList<String>();
		ArrayList<String> contents = new ArrayList<String>();
		for (int n = Math.max(1, from); titles.size() < CHAPTERS_PER_REPLY; n++) {
			String chapter = p.getProperty("book." + bookId + ".chapter." + n);
			if (chapter == null) {
				break;
			}
			String[] f = chapter.split("\\|", 2);
			titles.add(f[0]);
			contents.add(f.length > 1 ? f[1] : "");
		}
		if (!titles.isEmpty()) {
			reply.put("titles", titles);
			reply.put("contents", contents);
		}
		return WupStandInServer.OK;
	}

	/** The asked book's title in the data file, or null for a book the store does not have. */
	String title(UniPacket request, String func) {
		String bookId = request.get("bookId");
		server.record("novel/" + func, bookId);
		return bookId == null ? null : server.data("novel.properties").getProperty("book." + bookId + ".title");
	}

	/** novel/getInfoData: the asked book's data, keyed by its id. */
	int info(UniPacket request, UniPacket reply) {
		String title = title(request, "getInfoData");
		if (title == null) {
			return WupStandInServer.ERR_UNKNOWN;
		}
		UserBookInfo item = new UserBookInfo();
		item.book = new BookBaseInfo();
		item.book.bookId = request.get("bookId");
		item.book.title = title;
		item.bookBase = item.book;
		GetInfoDataRsp rsp = new GetInfoDataRsp();
		rsp.userBookInfos = new HashMap<String, UserBookInfo>();
		rsp.userBookInfos.put(item.book.bookId, item);
		reply.put("rsp", rsp);
		return WupStandInServer.OK;
	}

	/**
	 * novel/getEpubBookInfo: the user's key of the book (the md5 of guid and book id), and its free
	 * chapters and charge type ("book.ID.free", "book.ID.charge").
	 */
	int epubInfo(UniPacket request, UniPacket reply) throws Exception {
		String title = title(request, "getEpubBookInfo");
		if (title == null) {
			return WupStandInServer.ERR_UNKNOWN;
		}
		String bookId = request.get("bookId");
		Properties p = server.data("novel.properties");
		getEpubBookInfoRsp rsp = new getEpubBookInfoRsp();
		byte[] md5 = MessageDigest.getInstance("MD5").digest((request.<Object>get("guid") + ":" + bookId).getBytes(StandardCharsets.UTF_8));
		rsp.key = String.format("%032x", new BigInteger(1, md5));
		rsp.maxFreeNum = Integer.parseInt(p.getProperty("book." + bookId + ".free", "0"));
		rsp.chargeType = Integer.parseInt(p.getProperty("book." + bookId + ".charge", "0"));
		reply.put("rsp", rsp);
		return WupStandInServer.OK;
	}

	/** novel/getCpBookPayInfo: a billing stand-in, so no book counts as paid or bought. */
	int payInfo(UniPacket request, UniPacket reply) {
		if (title(request, "getCpBookPayInfo") == null) {
			return WupStandInServer.ERR_UNKNOWN;
		}
		reply.put("rsp", new getCpBookPayInfoResp());
		return WupStandInServer.OK;
	}
}
