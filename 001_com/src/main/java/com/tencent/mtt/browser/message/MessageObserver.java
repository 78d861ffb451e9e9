package com.tencent.mtt.browser.message;

/** Told about a message for a site (hostname) that came with a push or from a page (json body). */
public interface MessageObserver {
	void onMessage(String hostname, String json);
}
