/*
 * Sends sessions as one statistics upload under `STAT_KEY`. Each session becomes one value, keyed
 * by the tag plus its index in the list.
 */
package com.tencent.mtt.external.novel.base.cache;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.db.user.ReadActionBean;
import com.tencent.mtt.external.novel.base.model.ReadActionRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Uploads a module's reading sessions with the statistics, one value a session. */
public class ReadActionReporter {
	public static final String STAT_KEY = "MTT_NOVEL_READ_ACTION";

	/**
	 * Prefix of every value's key, so each module's sessions stay apart within the one upload.
	 */
	final String statTag;

	public ReadActionReporter(String statTag) {
		this.statTag = statTag;
	}

	/** Whether an optional value is set and equal to the expected one. */
	public static boolean matches(Integer value, int expected) {
		return value != null && value.intValue() == expected;
	}

	public void reportReadActions(ArrayList<ReadActionRecord> records) {
		HashMap<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < records.size(); i++) {
			ReadActionRecord r = records.get(i);
			// For example, tag `test` and the second record give the key `test_1`, with the six
			// fields joined by `|` in the order bookId, date, start, end, serialCount,
			// lastSerialId.
			values.put(statTag + "_" + i, r.bookId + "|" + r.date + "|" + r.startTime + "|" + r.endTime + "|"
					+ r.serialCount + "|" + r.lastSerialId);
		}
		LogUtils.t("ReadActionReporter", "report " + values);
		// An empty list still uploads, with an empty map.
		StatManager.getInstance().upload(STAT_KEY, values);
	}

	/** Reports stored sessions. */
	public void report(List<? extends ReadActionBean> beans) {
		// Copies each bean's fields into a record, then hands the list to `reportReadActions`.
		ArrayList<ReadActionRecord> records = new ArrayList<ReadActionRecord>();
		for (ReadActionBean b : beans) {
			ReadActionRecord r = new ReadActionRecord();
			r.bookId = b.bookId;
			r.date = b.date;
			r.startTime = b.startTime;
			r.endTime = b.endTime;
			r.serialCount = b.serialCount;
			r.lastSerialId = b.lastSerialId;
			records.add(r);
		}
		reportReadActions(records);
	}
}
