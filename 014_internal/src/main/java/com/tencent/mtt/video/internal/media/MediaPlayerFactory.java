package com.tencent.mtt.video.internal.media;

import android.content.Context;

import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.tbs.common.plugin.QBZipPluginSessionManager;

/**
 * Makes the player core: the plug-in decoder when it is asked for and its libraries are ready,
 * else (and whenever the decoder can't be made) the system MediaPlayer.
 */
public class MediaPlayerFactory
{
	private static boolean pluginPlayerEnabled = true;

	public static boolean isPluginPlayerEnabled()
	{
		return pluginPlayerEnabled;
	}

	public static void setPluginPlayerEnabled(boolean enabled)
	{
		pluginPlayerEnabled = enabled;
	}

	/** playerType2 is the decoder plug-in's type, coreNum the decoder threads (0: the default). */
	public static MediaPlayerBase createPlayer(Context context, QBZipPluginSessionManager.DecodeType decodeType, IMediaPlayer.PlayerType playerType, int playerType2, int coreNum, String extraData, Object owner)
	{
		if (playerType == IMediaPlayer.PlayerType.WONDER_PLAYER && pluginPlayerEnabled && PluginLoader.getInstance(context).isSoReady(playerType2)) {
			try {
				return new WonderPlayerWrapper(new WonderPlayer());
			} catch (Throwable e) {
				// the decoder's libraries did not load: fall back to the system player
			}
		}
		try {
			return new SystemMediaPlayer();
		} catch (Throwable e) {
			return null;
		}
	}
}
