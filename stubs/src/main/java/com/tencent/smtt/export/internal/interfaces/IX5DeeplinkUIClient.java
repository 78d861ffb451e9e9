package com.tencent.smtt.export.internal.interfaces;

/**
 * Stand-in for the web engine SDK's deep-link UI client: the engine tells it when a page starts
 * and ends an app deep link, asks it to download the app a link needs, or to start a third-party
 * app by its address.
 */
public interface IX5DeeplinkUIClient {
	void onDeepLinkStart();

	void onDeepLinkEnd();

	void startDownload(String url, String packageName, String tips, Object extraData);

	void startThirdPartyApp(String url);
}
