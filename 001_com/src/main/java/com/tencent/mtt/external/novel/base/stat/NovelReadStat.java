package com.tencent.mtt.external.novel.base.stat;

import com.tencent.mtt.base.stat.StatManager;

/** Counts the reading of a module's pages: page, action and book. */
public class NovelReadStat {
	final String statTag;

	public NovelReadStat(String statTag) {
		this.statTag = statTag;
	}

	public void report(Object pageContext, String page, String action, String bookId) {
		StatManager.getInstance().userAction(statTag + "_" + page + "_" + action);
	}
}
