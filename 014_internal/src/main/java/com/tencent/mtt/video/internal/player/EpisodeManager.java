package com.tencent.mtt.video.internal.player;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The episodes of the video page, as its script reports them (a JSON array of objects with
 * title, webUrl, videoUrl, subId, videoId, dramaType and current), in episode order; it picks
 * the episode to play after the current one.
 */
class EpisodeManager
{
	private final List<H5VideoEpisodeInfo> episodes = new ArrayList<H5VideoEpisodeInfo>();

	synchronized void handleAllEpisodes(String json)
	{
		List<H5VideoEpisodeInfo> list = new ArrayList<H5VideoEpisodeInfo>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				H5VideoEpisodeInfo ep = new H5VideoEpisodeInfo();
				ep.mTitle = o.optString("title", null);
				ep.mWebUrl = o.optString("webUrl", null);
				ep.mVideoUrl = o.optString("videoUrl", null);
				ep.mVideoId = o.optString("videoId", null);
				ep.mSubId = o.optInt("subId", i + 1);
				ep.mDramaType = o.optInt("dramaType", 2);
				ep.mIsCurrentEpisode = o.optBoolean("current", false);
				list.add(ep);
			}
		} catch (JSONException e) {
			return;
		}
		Collections.sort(list, new Comparator<H5VideoEpisodeInfo>() {
			@Override
			public int compare(H5VideoEpisodeInfo a, H5VideoEpisodeInfo b)
			{
				return a.mSubId < b.mSubId ? -1 : (a.mSubId == b.mSubId ? 0 : 1);
			}
		});
		for (H5VideoEpisodeInfo ep : list) {
			ep.mEpisodeCount = list.size();
		}
		episodes.clear();
		episodes.addAll(list);
	}

	synchronized List<H5VideoEpisodeInfo> getEpisodes()
	{
		return new ArrayList<H5VideoEpisodeInfo>(episodes);
	}

	/** Marks the episode being played. */
	synchronized void setCurrent(H5VideoEpisodeInfo current)
	{
		for (H5VideoEpisodeInfo ep : episodes) {
			ep.mIsCurrentEpisode = current != null && ep.mSubId == current.mSubId;
		}
	}

	/**
	 * The episode after the given one (by episode number, of the same video), or after the one
	 * marked current when none is given; null after the last episode or for a single film.
	 */
	synchronized H5VideoEpisodeInfo getNextEpisode(H5VideoEpisodeInfo current)
	{
		if (current == null) {
			for (H5VideoEpisodeInfo ep : episodes) {
				if (ep.mIsCurrentEpisode) {
					current = ep;
				}
			}
		}
		if (current == null || current.mDramaType == 1) {
			return null;
		}
		for (H5VideoEpisodeInfo ep : episodes) {
			boolean sameVideo = current.mVideoId == null || ep.mVideoId == null || current.mVideoId.equals(ep.mVideoId);
			if (sameVideo && ep.mSubId > current.mSubId) {
				return ep;
			}
		}
		return null;
	}
}
