package com.tencent.mtt.video.internal.media;

import android.media.MediaPlayer;

/** Hands the platform player's OnInfoListener call to the listener set on the SystemMediaPlayer. */
class InfoAdapter implements MediaPlayer.OnInfoListener
{
	final SystemMediaPlayer player;

	InfoAdapter(SystemMediaPlayer player)
	{
		this.player = player;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra)
	{
		return player.infoListener != null && player.infoListener.onInfo(player, what, extra);
	}
}
