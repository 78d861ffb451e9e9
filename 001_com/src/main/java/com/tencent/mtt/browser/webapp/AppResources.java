package com.tencent.mtt.browser.webapp;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.layer.OpenRequest;

/** The "baiduyun" object of the cloud-disk pages: a file of the disk is fetched by the browser. */
public class AppResources {

	@JavascriptInterface
	public boolean download(String url) {
		if (TextUtils.isEmpty(url) || !UrlUtils2.isWebUrl(url)) {
			return false;
		}
		new OpenRequest(url).open();
		return true;
	}
}
