package com.tencent.mtt.external.novel.base.stat;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.base.stat.StatManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A statistics record of a novel step (type) for one subject ("bookId-serialId"). Its values are
 * kept per subject until the record is reported, so a later record of the same subject can read
 * them back (getInfo).
 */
public class NovelStatRecord {
	final SharedPreferences prefs;
	final int type;
	final String subject;
	final HashMap<String, String> values = new HashMap<String, String>();

	public NovelStatRecord(Context context, int type, String subject) {
		this.prefs = context.getSharedPreferences("novel_stat", Context.MODE_PRIVATE);
		this.type = type;
		this.subject = subject;
	}

	private String key(String name) {
		return type + "|" + subject + "|" + name;
	}

	public NovelStatRecord putInfo(String name, String value) {
		values.put(name, value);
		prefs.edit().putString(key(name), value).apply();
		return this;
	}

	/** A value put on a record of the same type and subject, or null. */
	public String getInfo(String name) {
		String v = values.get(name);
		return v != null ? v : prefs.getString(key(name), null);
	}

	public NovelStatRecord setErrorCode(String code) {
		return putInfo("error_code", code);
	}

	public NovelStatRecord setErrorMessage(String message) {
		return putInfo("error_msg", message);
	}

	public NovelStatRecord setBook(String bookId, int serialId) {
		putInfo("book_id", bookId);
		return putInfo("serial_id", String.valueOf(serialId));
	}

	public NovelStatRecord putError(String name, String code, String message) {
		return putInfo(name, code + ":" + message);
	}

	public NovelStatRecord put(String name, String value) {
		return putInfo(name, value);
	}

	public NovelStatRecord setStatus(String status) {
		return putInfo("status", status);
	}

	public NovelStatRecord setDetail(String detail) {
		return putInfo("detail", detail);
	}

	/** Same as report: uploads with the result. */
	public void finish(String result) {
		report(result);
	}

	/** Uploads the record with its result ("1" success, "0" failure) and forgets its values. */
	public void report(String result) {
		HashMap<String, String> all = new HashMap<String, String>();
		String prefix = type + "|" + subject + "|";
		for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
			if (e.getKey().startsWith(prefix))
				all.put(e.getKey().substring(prefix.length()), String.valueOf(e.getValue()));
		}
		all.putAll(values);
		all.put("subject", subject);
		all.put("result", result);
		StatManager.getInstance().upload("novel_stat_" + type, all);
		SharedPreferences.Editor editor = prefs.edit();
		for (String name : all.keySet())
			editor.remove(key(name));
		editor.apply();
		values.clear();
	}
}
