package com.tencent.mtt.browser.push.tips;

import android.content.Intent;

import java.util.HashMap;
import java.util.List;

import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.boot.browser.BrowserBootManager;

/**
 * What happens to push messages once the user acts on them: a tapped message drops the app's held
 * tip, and the tap is reported (action 2 opened, with the place it was tapped: 2 the notification
 * bar, 3 the bubble). Launch intents queued before the browser ran are checked after boot: those
 * that came from a push message are reported as opened.
 */
public class PushMessageManager {
	private static PushMessageManager sInstance;

	public static synchronized PushMessageManager getInstance() {
		if (sInstance == null) {
			sInstance = new PushMessageManager();
		}
		return sInstance;
	}

	/** The user opened a message of the app: its held tip goes. */
	public void onAppClicked(int appId) {
		if (appId != -1) {
			PushTipsManager.getInstance().clearTips(appId);
		}
	}

	public void reportPushClick(int appId, int msgId, int action, int extra) {
		reportPushClick(appId, msgId, action, extra, (byte) 0);
	}

	/** Reports an action on a message; the servant gets it with the next pull. */
	public void reportPushClick(int appId, int msgId, int action, int extra, byte position) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appid", String.valueOf(appId));
		params.put("msgid", String.valueOf(msgId));
		params.put("action", String.valueOf(action));
		params.put("pos", String.valueOf(position));
		StatManager.getInstance().statEvent("PUSH_CLICK", params);
		PushTipsManager.getInstance().sendMessage("{\"type\":\"push_click\",\"appid\":" + appId + ",\"msgid\":" + msgId
				+ ",\"action\":" + action + ",\"extra\":" + extra + ",\"pos\":" + position + "}", false);
	}

	/** Drops every push message held (the settings' clear). */
	public void clearMessages() {
		com.tencent.mtt.browser.push.center.PushCenter.getInstance().clear();
	}

	/** A shared page was opened: the share message of that type is no longer held. */
	public void clearShareMessage(int shareType) {
		if (shareType != -1) {
			PushTipsManager.getInstance().clearTips(shareType);
		}
	}

	/** The launch intents queued before the browser ran (BrowserBootManager.IntentEntry). */
	public void handlePendingIntents(List<?> pending) {
		if (pending == null) {
			return;
		}
		for (Object o : pending) {
			if (!(o instanceof BrowserBootManager.IntentEntry)) {
				continue;
			}
			Intent intent = ((BrowserBootManager.IntentEntry) o).intent;
			if (intent == null) {
				continue;
			}
			int appId = intent.getIntExtra("appid", -1);
			int msgId = intent.getIntExtra("msgid", -1);
			if (appId != -1 && msgId != -1) {
				reportPushClick(appId, msgId, 1, 0);
			}
		}
	}
}
