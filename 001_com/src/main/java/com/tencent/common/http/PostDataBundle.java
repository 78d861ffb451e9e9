package com.tencent.common.http;

/**
 * A POST page load: the address, its body, the window to load it in (below 0: a new window) and
 * whether a new window opens in the background.
 */
public class PostDataBundle {
	public final String url;
	public final IPostDataBuf data;
	public final int windowId;
	public final boolean isBackground;

	public PostDataBundle(String url, IPostDataBuf data, int windowId, boolean isBackground) {
		this.url = url;
		this.data = data;
		this.windowId = windowId;
		this.isBackground = isBackground;
	}
}
