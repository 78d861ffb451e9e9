package com.tencent.mtt.external.novel.base.stat;

import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.external.novel.base.stat.sender.StatSender;

/**
 * One statistics record of a reading page (type, "bookId-serialId"): its chapter, exit or fail
 * code and extra text, counted by commit with its result ("1" success, "0" failure).
 */
public class StatBuilder {
	protected final int type;
	protected final String key;
	protected String bookId = "";
	protected int serialId;
	protected String exitCode = "";
	protected String failCode = "";
	protected String extra = "";

	public StatBuilder(int type, String key) {
		this.type = type;
		this.key = key;
	}

	public StatBuilder setChapter(String bookId, int serialId) {
		this.bookId = bookId;
		this.serialId = serialId;
		return this;
	}

	public StatBuilder setExitCode(String code) {
		exitCode = code;
		return this;
	}

	public StatBuilder setFailCode(String code) {
		failCode = code;
		return this;
	}

	public StatBuilder setExtra(String extra) {
		this.extra = extra;
		return this;
	}

	public StatSender getSender() {
		return new StatSender(key);
	}

	/** Counts the record as "NOVEL_STAT_<type>_<result>[_<fail code>][_<exit code>]". */
	public void commit(String result) {
		StringBuilder sb = new StringBuilder("NOVEL_STAT_").append(type).append('_').append(result);
		if (failCode.length() > 0)
			sb.append('_').append(failCode);
		if (exitCode.length() > 0)
			sb.append('_').append(exitCode);
		StatManager.getInstance().userAction(sb.toString());
		getSender().log(0, new Object[] { result, failCode, exitCode, extra });
	}
}
