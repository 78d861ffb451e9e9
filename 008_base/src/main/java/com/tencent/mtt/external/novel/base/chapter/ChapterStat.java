package com.tencent.mtt.external.novel.base.chapter;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.stat.StatManager;

import java.util.HashMap;

/** Statistics of the local-book jobs (import, scan, chapter division): events and steps. */
public class ChapterStat {
	/** Counts the event of a job ("chpdiv", "scan_add", ...). */
	public static void logEvent(String job, String bookId) {
		StatManager.getInstance().count("novel_" + job);
	}

	/** A named value of a job's event. */
	public static void logEvent(String job, String bookId, String key, String value) {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put(key, value);
		values.put("book", String.valueOf(bookId));
		StatManager.getInstance().upload("novel_" + job, values);
	}

	/** The result of a job's event ("succ" or the reason of a failure). */
	public static void logEvent(String job, String bookId, String result) {
		logEvent(job, bookId, "result", result);
	}

	/** A step the job went through, for the trace of a failure. */
	public static void logStep(String job, String bookId, String key, String step) {
		LogUtils.t("ChapterStat", job + "/" + bookId + " " + key + "=" + step);
	}
}
