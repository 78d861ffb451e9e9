package com.tencent.mtt.video.internal.media;

import android.media.MediaPlayer;

/** Hands the platform player's OnSeekCompleteListener call to the listener set on the SystemMediaPlayer. */
class SeekCompleteAdapter implements MediaPlayer.OnSeekCompleteListener
{
	final SystemMediaPlayer player;

	SeekCompleteAdapter(SystemMediaPlayer player)
	{
		this.player = player;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp)
	{
		if (player.seekListener != null)
			player.seekListener.onSeekComplete(player);
	}
}
