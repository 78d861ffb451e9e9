package com.tencent.mtt.external.lightapp;

import com.tencent.mtt.browser.layer.OpenRequest;

/** Opens a light app address (mttlightapp://host/path) as the web page it names. */
public class LightAppLauncher {
	public static final String SCHEME = "mttlightapp://";

	public static void launch(String url) {
		if (url == null || !url.startsWith(SCHEME)) {
			return;
		}
		new OpenRequest("http://" + url.substring(SCHEME.length())).setOpenType(1).open();
	}
}
