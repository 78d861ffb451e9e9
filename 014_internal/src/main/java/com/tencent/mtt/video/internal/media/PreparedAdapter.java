package com.tencent.mtt.video.internal.media;

import android.media.MediaPlayer;

/** Hands the platform player's OnPreparedListener call to the listener set on the SystemMediaPlayer. */
class PreparedAdapter implements MediaPlayer.OnPreparedListener
{
	final SystemMediaPlayer player;

	PreparedAdapter(SystemMediaPlayer player)
	{
		this.player = player;
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		if (player.preparedListener != null)
			player.preparedListener.onPrepared(player);
	}
}
