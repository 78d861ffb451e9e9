package com.tencent.mtt.video.internal.media;

import android.media.MediaPlayer;

/** Hands the platform player's OnCompletionListener call to the listener set on the SystemMediaPlayer. */
class CompletionAdapter implements MediaPlayer.OnCompletionListener
{
	final SystemMediaPlayer player;

	CompletionAdapter(SystemMediaPlayer player)
	{
		this.player = player;
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// Playback is over: isPlaying() turns false.
		player.playRequested = false;
		if (player.completionListener != null)
			player.completionListener.onCompletion(player);
	}
}
