package com.tencent.mtt.browser.share.export.notify;

/**
 * What a share in progress reports: connection errors, state changes with their progress, the
 * request and the actions of the other side, and success; isReady tells whether there is
 * something to share.
 */
public interface ShareCallback {
	void onConnectError(int connectReadyState);

	void onShareStateChanged(int eventType, int target, ShareEvent.Info param);

	void onShareAction(int eventType, ShareEvent.Info param);

	void onShareRequested(int eventType, ShareEvent.Info param, int shareType, int nid);

	void onShareSuccess(Object data);

	boolean isReady();
}
