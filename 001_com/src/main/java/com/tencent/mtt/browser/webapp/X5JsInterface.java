package com.tencent.mtt.browser.webapp;

import android.webkit.JavascriptInterface;

import com.tencent.mtt.browser.jsapi.DeskThemeExtension;
import com.tencent.mtt.browser.jsapi.DownloadJsExtension;
import com.tencent.mtt.browser.jsapi.ShareBridge;
import com.tencent.mtt.browser.webapp.extension.JsExtension;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The "x5mtt" object of trusted pages: share (as ShareBridge) and the JS API modules, called by
 * name: exec("qb.download" | "qb.desktheme", action, callbackId, argsJson). A module answers at
 * once (the returned string) or later through the callback.
 */
public class X5JsInterface {
	private final JsHost host;
	private final ShareBridge share;
	private final HashMap<String, JsExtension> modules = new HashMap<String, JsExtension>();

	public X5JsInterface(JsHost host) {
		this.host = host;
		this.share = new ShareBridge(host);
	}

	synchronized JsExtension module(String name) {
		JsExtension m = modules.get(name);
		if (m == null) {
			if ("qb.download".equals(name)) {
				m = new DownloadJsExtension(host);
			} else if ("qb.desktheme".equals(name)) {
				m = new DeskThemeExtension(host);
			}
			if (m != null) {
				modules.put(name, m);
			}
		}
		return m;
	}

	@JavascriptInterface
	public String exec(String module, String action, String callbackId, String args) {
		JsExtension m = module(module);
		if (m == null) {
			return null;
		}
		JSONObject json;
		try {
			json = args == null || args.length() == 0 ? new JSONObject() : new JSONObject(args);
		} catch (Exception e) {
			return null;
		}
		return m.exec(action, callbackId, json);
	}

	@JavascriptInterface
	public int canShareTo(String url) {
		return share.canShareTo(url);
	}

	@JavascriptInterface
	public void share(String url) {
		share.share(url);
	}

	@JavascriptInterface
	public void share(String url, String title) {
		share.share(url, title);
	}

	/** The page went away: the modules let go of their listeners. */
	public synchronized void destroy() {
		for (JsExtension m : modules.values()) {
			m.destroy();
		}
		modules.clear();
	}
}
