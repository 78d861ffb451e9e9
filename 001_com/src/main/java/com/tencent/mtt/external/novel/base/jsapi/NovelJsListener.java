package com.tencent.mtt.external.novel.base.jsapi;

import org.json.JSONObject;

/** Gets the calls a novel web page's script makes. */
public interface NovelJsListener {
	/** A call the page may answer at once; true when it was handled. */
	boolean onJsCall(String cmd, JSONObject params);

	/** A command to carry out (for example "gotopage" with "url" and "page"). */
	void handleJsCommand(String command, JSONObject params);

	/** The page asks to load another address. */
	void onUrlChanged(String url);
}
