package com.tencent.mtt.external.novel.stat;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.stat.StatManager;

/** One statistics event of the reading page (type, the book and chapter) with its result code. */
public class ReaderStatEvent {
	final int type;
	final String key;
	String result = "0";
	String detail = "";

	public ReaderStatEvent(int type, String key) {
		this.type = type;
		this.key = key;
	}

	/** Sets the result and counts the event under "NOVEL_READER_<type>_<result>". */
	public ReaderStatEvent setResult(String result) {
		this.result = result;
		StatManager.getInstance().userAction("NOVEL_READER_" + type + "_" + result);
		return this;
	}

	public ReaderStatEvent setDetail(String detail) {
		this.detail = detail;
		LogUtils.t("ReaderStatEvent", type + " " + key + " " + result + " " + detail);
		return this;
	}
}
