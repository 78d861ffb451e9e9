package com.tencent.mtt.browser.preconnect;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The address to open a connection to ahead of a page: the page's host.
 */
public class PreConnectHelper {

	public static String getHost(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		try {
			return Uri.parse(url).getHost();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getUrl(String host) {
		return TextUtils.isEmpty(host) ? null : "http://" + host + "/";
	}
}
