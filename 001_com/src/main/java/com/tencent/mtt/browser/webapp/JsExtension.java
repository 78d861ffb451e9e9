package com.tencent.mtt.browser.webapp;

import android.text.TextUtils;

import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.share.ShareData;

/**
 * What the pages' share bridge does for them: shares the given address (or, without one, the
 * page's own) through the browser's share.
 */
public class JsExtension {
	private final JsHost host;

	public JsExtension(JsHost host) {
		this.host = host;
	}

	public void share(String url) {
		share(url, null);
	}

	public void share(String url, String title) {
		if (TextUtils.isEmpty(url) && host != null) {
			url = host.getUrl();
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		ShareData data = new ShareData();
		data.setUrl(url);
		data.setTitle(title);
		BrowserEngine2.getInstance().postShareData(data);
	}
}
