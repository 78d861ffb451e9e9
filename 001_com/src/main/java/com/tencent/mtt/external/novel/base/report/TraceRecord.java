package com.tencent.mtt.external.novel.base.report;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.external.novel.base.model.ContentInfo;
import com.tencent.mtt.external.novel.base.report.trace.TraceSession;

/**
 * A diagnostic record of one novel operation (stat tag, step type, subject), built up with error
 * code and message and written to the log on commit.
 */
public class TraceRecord {
	public final String tag;
	public final int type;
	public final String subject;
	String errorCode = "";
	String errorMessage = "";
	String warnCode = "";
	String warnMessage = "";
	String content = "";

	public TraceRecord(String tag, int type, String subject) {
		this.tag = tag;
		this.type = type;
		this.subject = subject;
	}

	public TraceRecord errorCode(String code) {
		errorCode = code;
		return this;
	}

	public TraceRecord errorMessage(String message) {
		errorMessage = message;
		return this;
	}

	public TraceRecord warnCode(String code) {
		warnCode = code;
		return this;
	}

	public TraceRecord warnMessage(String message) {
		warnMessage = message;
		return this;
	}

	/** Adds the chapter a failed content operation was about. */
	public TraceRecord withContent(ContentInfo content) {
		this.content = String.valueOf(content);
		return this;
	}

	/** A session that records the steps of this operation under the same tag and subject. */
	public TraceSession session() {
		return new TraceSession(this);
	}

	public void commit(String result) {
		LogUtils.t("NovelTrace", toString() + " result=" + result);
	}

	@Override
	public String toString() {
		return tag + "/" + type + "/" + subject + " err=" + errorCode + " " + errorMessage + " warn=" + warnCode + " " + warnMessage + " " + content;
	}
}
