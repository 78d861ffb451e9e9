package com.tencent.mtt.video.internal.player;

import com.tencent.mttkankan.R;

/** The player's on-video texts: buffering progress, errors, and the check for a stuck play. */
class PlayerUiController
{
	final VideoPlayerImpl player;
	private int lastPosition = -1;
	int stuckCount;
	int lastError;

	PlayerUiController(VideoPlayerImpl player)
	{
		this.player = player;
	}

	void onBufferingUpdate(int percent)
	{
		if (player.view != null && player.loading) {
			player.view.showText(percent + "%");
		}
	}

	/** An ignorable error (a passing state glitch) is not shown. */
	void showError(int what, int reason, boolean ignorable)
	{
		lastError = what;
		if (!ignorable && player.view != null) {
			player.view.showText(player.getContext().getString(R.string.video_play_error, what));
		}
	}

	/** Called every 10 s while playing: a position that did not move means the play is stuck. */
	void checkPlayStuck()
	{
		int position = player.getCurrentPosition();
		if (position == lastPosition) {
			stuckCount++;
			player.statistics.putStat("StuckCount", stuckCount);
			player.setLoading(true);
		} else if (player.loading) {
			player.setLoading(false);
		}
		lastPosition = position;
	}

	String getCurrentWebUrl()
	{
		if (player.getEpisodeInfo() != null && player.getEpisodeInfo().mWebUrl != null) {
			return player.getEpisodeInfo().mWebUrl;
		}
		return player.videoInfo != null ? player.videoInfo.mWebUrl : null;
	}
}
