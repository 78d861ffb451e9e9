package com.tencent.mtt.video.browser.export.data;

/** The request a list of a drama's episodes was made for: which drama, and from which page. */
public class VideoRequestBoby {
	public String mVideoId;
	public int mDramaType;
	public String mWebUrl;
}
