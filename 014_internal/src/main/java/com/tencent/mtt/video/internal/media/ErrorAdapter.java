package com.tencent.mtt.video.internal.media;

import android.media.MediaPlayer;

/** Hands the platform player's OnErrorListener call to the listener set on the SystemMediaPlayer. */
class ErrorAdapter implements MediaPlayer.OnErrorListener
{
	final SystemMediaPlayer player;

	ErrorAdapter(SystemMediaPlayer player)
	{
		this.player = player;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		player.playRequested = false;
		return player.errorListener != null && player.errorListener.onError(player, what, extra);
	}
}
