package com.tencent.mtt.external.novel.report;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.external.novel.base.stat.NovelStatRecord;

/**
 * The load report of a novel page (type 5 store, 6 shelf) keyed by the page: begin notes when the
 * load started, finish uploads the result with the time it took.
 */
public class NovelLoadReport {
	final NovelStatRecord record;

	public NovelLoadReport(int type, String pageKey) {
		record = new NovelStatRecord(AppContext.getContext(), type, pageKey);
	}

	/** Starts timing a load (data: what is loaded, cpId: the content provider or -1). */
	public NovelLoadReport begin(Object data, int cpId) {
		record.putInfo("start", String.valueOf(System.currentTimeMillis()));
		record.putInfo("cpid", String.valueOf(cpId));
		return this;
	}

	public NovelLoadReport setStatus(String status) {
		record.setStatus(status);
		return this;
	}

	public NovelLoadReport setDetail(String detail) {
		record.setDetail(detail);
		return this;
	}

	public NovelStatRecord getRecord() {
		return record;
	}

	/** Uploads the result ("1" loaded, "0" not) with the milliseconds since begin. */
	public void finish(String result) {
		String start = record.getInfo("start");
		if (start != null)
			record.putInfo("elapse", String.valueOf(System.currentTimeMillis() - Long.parseLong(start)));
		record.finish(result);
	}

	/** The shelf's names: start is begin, setResult setStatus, setAction setDetail, end finish. */
	public NovelLoadReport start(Object data, int cpId, int userCpId) {
		record.putInfo("user_cp", String.valueOf(userCpId));
		return begin(data, cpId);
	}

	public NovelLoadReport addParam(String name, String value) {
		record.putInfo(name, value);
		return this;
	}

	public NovelLoadReport setResult(String status) {
		return setStatus(status);
	}

	public NovelLoadReport setAction(String detail) {
		return setDetail(detail);
	}

	public NovelLoadReport setErrorCode(String code) {
		record.setErrorCode(code);
		return this;
	}

	public void end(String result) {
		finish(result);
	}
}
