package com.tencent.mtt.browser.webapp.extension;

import org.json.JSONObject;

/**
 * One module of JS APIs that a page calls by action name: exec answers synchronously (or null)
 * and may answer the callback later through its JsHost.
 */
public interface JsExtension {
	String exec(String action, String callbackId, JSONObject args);

	void destroy();
}
