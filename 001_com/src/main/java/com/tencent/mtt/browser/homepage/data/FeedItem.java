/*
 * Converts a tab entry to and from a JSONObject, using the same key names in both directions.
 */
package com.tencent.mtt.browser.homepage.data;

import org.json.JSONObject;

/**
 * One feeds tab as the tab list names it (feeds.json): id, title, page url and list settings.
 */
public class FeedItem {
	public int id;
	public String title;
	public String url;
	public int type;
	public int status;
	public int pageSize;
	public int refreshInterval;
	public int autoRefreshInterval;
	public int cacheDuration;
	public int historyDuration;
	public String tipTitle;
	public String tipUrl;

	/**
	 * If a put throws, the whole item comes back as null, so callers must check the result.
	 */
	public JSONObject toJson() {
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("id", id);
			jobj.put("title", title);
			jobj.put("url", url);
			jobj.put("type", type);
			jobj.put("status", status);
			jobj.put("pageSize", pageSize);
			jobj.put("refreshInterval", refreshInterval);
			jobj.put("autoRefreshInterval", autoRefreshInterval);
			jobj.put("cacheDuration", cacheDuration);
			jobj.put("historyDuration", historyDuration);
			jobj.put("tipTitle", tipTitle);
			jobj.put("tipUrl", tipUrl);
			return jobj;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * jobj must be non-null. Missing keys fall back: the ints to 0, title and url to "", and the
	 * two tip fields to null. A string such as "12" under an int key is read as 12.
	 */
	public void fromJson(JSONObject jobj) {
		id = jobj.optInt("id", 0);
		title = jobj.optString("title", "");
		url = jobj.optString("url", "");
		type = jobj.optInt("type", 0);
		status = jobj.optInt("status", 0);
		pageSize = jobj.optInt("pageSize", 0);
		refreshInterval = jobj.optInt("refreshInterval", 0);
		autoRefreshInterval = jobj.optInt("autoRefreshInterval", 0);
		cacheDuration = jobj.optInt("cacheDuration", 0);
		historyDuration = jobj.optInt("historyDuration", 0);
		// Null values round-trip differently. toJson leaves out a key whose value is null, so a
		// null tipTitle reads back as null, but a null title reads back as "".
		tipTitle = jobj.optString("tipTitle", null);
		tipUrl = jobj.optString("tipUrl", null);
	}
}
