package com.tencent.mtt.video.internal.media;

import android.media.MediaPlayer;

/** Hands the platform player's OnBufferingUpdateListener call to the listener set on the SystemMediaPlayer. */
class BufferingAdapter implements MediaPlayer.OnBufferingUpdateListener
{
	final SystemMediaPlayer player;

	BufferingAdapter(SystemMediaPlayer player)
	{
		this.player = player;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
		if (player.bufferingListener != null)
			player.bufferingListener.onBufferingUpdate(player, percent);
	}
}
