package com.tencent.mtt.external.novel.base.stat.sender;

import com.tencent.common.utils.LogUtils;

/** Logs the steps of opening a book under its statistics key. */
public class StatSender {
	final String key;

	public StatSender(String key) {
		this.key = key;
	}

	public void log(int step, Object[] values) {
		StringBuilder sb = new StringBuilder(key).append(" step ").append(step);
		for (int i = 0; values != null && i < values.length; i++)
			sb.append(i == 0 ? ": " : ",").append(values[i]);
		LogUtils.t("NovelStat", sb.toString());
	}
}
