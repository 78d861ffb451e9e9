package com.tencent.mtt.video.internal.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.Map;

/** Sets a network or file source with its request headers on the platform player. */
public class DataSourceHelper
{
	public static void setDataSource(MediaPlayer player, Context context, Uri uri, Map<String, String> headers) throws IOException
	{
		if (headers == null || headers.isEmpty()) {
			player.setDataSource(context, uri);
		} else {
			player.setDataSource(context, uri, headers);
		}
	}
}
