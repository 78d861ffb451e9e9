package com.tencent.mtt.browser.push.tips;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One push message of an app (a site the browser follows): its business (2 = frequent-visit
 * shortcut), the text of its tip, the badge it puts on the shortcut ("..." for activity without
 * a count) and the address pattern it was sent for.
 */
public class PushInfo {
	public int appId;
	public int businessId;
	public int msgId;
	public String title = "";
	public String content = "";
	public String url = "";
	public String badgeText = "";
	public String urlRegText = "";
	public long time;

	JSONObject toJson() throws JSONException {
		return new JSONObject().put("appId", appId).put("businessId", businessId).put("msgId", msgId)
				.put("title", title).put("content", content).put("url", url).put("badgeText", badgeText)
				.put("urlRegText", urlRegText).put("time", time);
	}

	static PushInfo fromJson(JSONObject o) {
		PushInfo p = new PushInfo();
		p.appId = o.optInt("appId");
		p.businessId = o.optInt("businessId");
		p.msgId = o.optInt("msgId");
		p.title = o.optString("title");
		p.content = o.optString("content");
		p.url = o.optString("url");
		p.badgeText = o.optString("badgeText");
		p.urlRegText = o.optString("urlRegText");
		p.time = o.optLong("time");
		return p;
	}

	/** Reads a stored message; package access for the push store. */
	public static PushInfo parse(String json) {
		try {
			return fromJson(new JSONObject(json));
		} catch (JSONException e) {
			return null;
		}
	}

	public String toJsonString() {
		try {
			return toJson().toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}
