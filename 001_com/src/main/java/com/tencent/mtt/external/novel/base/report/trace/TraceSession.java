package com.tencent.mtt.external.novel.base.report.trace;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.external.novel.base.report.TraceRecord;

import java.util.Arrays;

/** The steps of one traced operation, each logged with its step number and values. */
public class TraceSession {
	final TraceRecord record;

	public TraceSession(TraceRecord record) {
		this.record = record;
	}

	public void record(int step, Object[] values) {
		LogUtils.t("NovelTrace", record.tag + "/" + record.subject + " step" + step + " " + Arrays.deepToString(values));
	}
}
