package com.tencent.mtt.video.internal.media;

import android.media.MediaPlayer;

/** Hands the platform player's OnVideoSizeChangedListener call to the listener set on the SystemMediaPlayer. */
class VideoSizeAdapter implements MediaPlayer.OnVideoSizeChangedListener
{
	final SystemMediaPlayer player;

	VideoSizeAdapter(SystemMediaPlayer player)
	{
		this.player = player;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
	{
		if (player.videoSizeListener != null)
			player.videoSizeListener.onVideoSizeChanged(player, width, height);
	}
}
