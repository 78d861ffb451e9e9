package com.tencent.mtt.video.internal.utils;

/** Debug switches of the video part (the overlay window may then leave the screen). */
public class VideoDebugFlags
{
	public static boolean enabled = false;
}
