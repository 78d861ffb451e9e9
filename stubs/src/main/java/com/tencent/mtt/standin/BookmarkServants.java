/*
 * Stand-in servants of the bookmark sync, part of the stand-in WUP server (WupStandInServer):
 * bookmarku/getBookMarksU and setBookMarksU. The bookmarks of each account and device (1 mobile,
 * 2 pc, 4 pad) are read from the data file bookmarku.properties ("<account>.<device> =
 * name|url;name|url"), the mobile ones followed by those the account uploaded (add, delete and
 * modify actions, kept while the server runs); the answer carries each list's md5 and leaves out
 * the lists whose md5 the client already has.
 */
package com.tencent.mtt.standin;

import MTT.BMActionU;
import MTT.BookMarkU;
import MTT.BookMarksActionUReq;
import MTT.BookMarksActionURsp;
import MTT.BookMarksUReq;
import MTT.BookMarksURsp;

import com.taf.UniPacket;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

class BookmarkServants {
	private final WupStandInServer server;
	/** The mobile bookmarks each account uploaded, by id. */
	private final Map<String, LinkedHashMap<Integer, BookMarkU>> uploaded = new HashMap<String, LinkedHashMap<Integer, BookMarkU>>();

	BookmarkServants(WupStandInServer server) {
		this.server = server;
	}

	static void register(WupStandInServer server) {
		BookmarkServants bookmarks = new BookmarkServants(server);
		server.register("bookmarku", "getBookMarksU", bookmarks::getBookmarks);
		server.register("bookmarku", "setBookMarksU", bookmarks::setBookmarks);
	}

	/** Applies the actions (0 add, 1 delete, 2 modify) to the account's mobile list; each succeeds. */
	synchronized int setBookmarks(UniPacket request, UniPacket reply) {
		BookMarksActionUReq req = request.get("req");
		if (req == null || req.userKey == null) {
			return WupStandInServer.ERR_DECODE;
		}
		server.record("bookmarku/setBookMarksU", req.userKey.accountId);
		LinkedHashMap<Integer, BookMarkU> list = uploaded.get(req.userKey.accountId);
		if (list == null) {
			list = new LinkedHashMap<Integer, BookMarkU>();
			uploaded.put(req.userKey.accountId, list);
		}
		BookMarksActionURsp rsp = new BookMarksActionURsp();
		rsp.results = new HashMap<Integer, Integer>();
		if (req.actions != null) {
			for (BMActionU action : req.actions) {
				if (action == null || action.bookmark == null) {
					continue;
				}
				if (action.actionType == 1) {
					list.remove(action.bookmark.id);
				} else {
					list.put(action.bookmark.id, action.bookmark);
				}
				rsp.results.put(action.bookmark.id, 0);
			}
		}
		reply.put("rsp", rsp);
		return WupStandInServer.OK;
	}

	synchronized int getBookmarks(UniPacket request, UniPacket reply) throws Exception {
		BookMarksUReq req = request.get("req");
		if (req == null || req.userKey == null) {
			return WupStandInServer.ERR_DECODE;
		}
		String account = req.userKey.accountId;
		server.record("bookmarku/getBookMarksU", account);
		Properties p = server.data("bookmarku.properties");
		BookMarksURsp rsp = new BookMarksURsp();
		rsp.md5s = new HashMap<Integer, String>();
		rsp.bookmarks = new HashMap<Integer, ArrayList<BookMarkU>>();
		for (int device : new int[] { 1, 2, 4 }) {
			String line = p.getProperty(account + "." + device);
			if (device == 1 && uploaded.containsKey(account)) {
				StringBuilder b = new StringBuilder(line == null ? "" : line);
				for (BookMarkU u : uploaded.get(account).values()) {
					b.append(';').append(u.name).append('|').append(u.url);
				}
				line = b.toString();
			}
			if (line == null) {
				continue;
			}
			ArrayList<BookMarkU> list = new ArrayList<BookMarkU>();
			for (String entry : line.split(";")) {
				String[] parts = entry.trim().split("\\|", 2);
				if (parts.length == 2) {
					BookMarkU b = new BookMarkU();
					b.id = list.size() + 1;
					b.order = list.size() + 1;
					b.name = parts[0];
					b.url = parts[1];
					list.add(b);
				}
			}
			String md5 = String.format("%032x", new BigInteger(1,
					MessageDigest.getInstance("MD5").digest(line.getBytes(StandardCharsets.UTF_8))));
			rsp.md5s.put(device, md5);
			if (!req.needMd5 || req.md5s == null || !md5.equals(req.md5s.get(device))) {
				rsp.bookmarks.put(device, list);
			}
		}
		reply.put("rsp", rsp);
		return WupStandInServer.OK;
	}
}
