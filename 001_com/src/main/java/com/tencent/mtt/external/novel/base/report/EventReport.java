package com.tencent.mtt.external.novel.base.report;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.external.novel.base.chapter.NovelContext;

import java.util.HashMap;

/** An error event of a book (event id, extra values, message), written to the log. */
public class EventReport {
	final String bookId;
	int event;
	final HashMap<String, String> extras = new HashMap<String, String>();

	public EventReport(String bookId) {
		this.bookId = bookId;
	}

	public EventReport event(Integer id) {
		event = id == null ? 0 : id;
		return this;
	}

	public EventReport extra(String key, String value, boolean keep) {
		if (keep || !extras.containsKey(key))
			extras.put(key, value);
		return this;
	}

	String message = "";

	public EventReport message(String msg) {
		message = msg;
		return this;
	}

	public void commit(String result) {
		LogUtils.t("NovelEvent", bookId + " ev=" + event + " " + extras + " " + message + " result=" + result);
	}

	/** The module a report comes from: its app type and stat tag. */
	public static String describe(NovelContext context) {
		return context == null ? "" : "app" + context.appType + "/" + context.statTag;
	}
}
