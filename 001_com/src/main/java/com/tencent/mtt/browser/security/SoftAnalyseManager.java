package com.tencent.mtt.browser.security;

import MTT.SoftAnalyseInfo;

import android.text.TextUtils;

import com.taf.JceInputStream;
import com.tencent.mtt.base.stat.StatManager;

import java.util.Collection;
import java.util.HashMap;

/**
 * The analyses of downloaded files, by download address: each record keeps the encoded
 * SoftAnalyseInfo (its advice: install, update, warn...) that the check of the file gave.
 */
public class SoftAnalyseManager {
	public static class Record {
		public final String url;
		public final byte[] data;

		public Record(String url, byte[] data) {
			this.url = url;
			this.data = data;
		}
	}

	private static SoftAnalyseManager sInstance;
	private final HashMap<String, Record> records = new HashMap<String, Record>();

	public static synchronized SoftAnalyseManager getInstance() {
		if (sInstance == null) {
			sInstance = new SoftAnalyseManager();
		}
		return sInstance;
	}

	public synchronized void putRecord(String url, byte[] data) {
		if (!TextUtils.isEmpty(url)) {
			records.put(url, new Record(url, data));
		}
	}

	public synchronized Record getRecord(String url) {
		return url == null ? null : records.get(url);
	}

	public synchronized void removeRecords(Collection<String> urls) {
		if (urls != null) {
			for (String url : urls) {
				records.remove(url);
			}
		}
	}

	/** Decodes a record's data; null when it is not a SoftAnalyseInfo. */
	public SoftAnalyseInfo parseInfo(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			SoftAnalyseInfo info = new SoftAnalyseInfo();
			info.readFrom(new JceInputStream(data));
			return info;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The info kept for the address, or null. */
	public SoftAnalyseInfo getInfo(String url) {
		Record r = getRecord(url);
		return r == null ? null : parseInfo(r.data);
	}

	/**
	 * The file is to be analysed again (it is downloaded anew): the old record is dropped, so the
	 * new download is judged afresh, and the request is counted.
	 */
	public void requestAnalyse(String url, String fileName, int reason, String extra, boolean realTime) {
		synchronized (this) {
			records.remove(url);
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", fileName == null ? "" : fileName);
		params.put("reason", String.valueOf(reason));
		StatManager.getInstance().recordEvent("soft_analyse_request", params, realTime);
	}
}
