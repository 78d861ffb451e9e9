package com.tencent.mtt.video.browser.export.data;

/** One episode of a video page as the episode lists show it, with the state of its download. */
public class H5VideoEpisodeInfo
{
	/** Drama types: 1 a single film, 3 not downloadable. */
	public int mDramaType;
	public String mDramaName;
	public String mTitle;
	public int mSubId;
	public String mVideoId;
	public String mVideoUrl;
	public String mWebUrl;
	/** Play options of the episode (switchHD: replay at another clarity). */
	public android.os.Bundle mExtraData;
	public int mClarity;
	public boolean mIsCurrentEpisode;
	/** 0 shows the episode number, otherwise its title. */
	public int mListItemShowType;
	public int mTaskId = -1;
	public byte mTaskStatus = -1;
	public int mEpisodeCount;

	/** True for a series, one of several episodes. */
	public boolean hasEpisodes() {
		return mEpisodeCount > 1 || (mDramaType != 1 && mSubId > 0);
	}
}
