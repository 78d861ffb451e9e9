package com.tencent.mtt.browser.push.tips;

import com.tencent.mtt.base.stat.StatManager;

import java.util.HashMap;

/**
 * Counts what happened to push tips: shown, clicked, closed (action codes the bubble passes)
 * and how many were cleared at once.
 */
public class TipsStatReporter {
	private static TipsStatReporter sInstance;

	public static synchronized TipsStatReporter getInstance() {
		if (sInstance == null) {
			sInstance = new TipsStatReporter();
		}
		return sInstance;
	}

	public void report(int taskId, int msgId, int action, int reason) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("taskId", String.valueOf(taskId));
		params.put("msgId", String.valueOf(msgId));
		params.put("action", String.valueOf(action));
		params.put("reason", String.valueOf(reason));
		StatManager.getInstance().statEvent("push_tips", params);
	}

	public void reportClearCount(int count) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("count", String.valueOf(count));
		StatManager.getInstance().statEvent("push_tips_clear", params);
	}
}
