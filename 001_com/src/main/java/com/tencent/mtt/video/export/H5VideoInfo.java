package com.tencent.mtt.video.export;

/** What a page hands to the video player: the video, its page, and the sniffer's referer. */
public class H5VideoInfo {
	public String mVideoUrl;
	public String mWebTitle;
	public String mWebUrl;
	public String mSnifferReffer;
	public boolean mPrivateBrowsingEnabled;
}
