/*
 * Shows a video over the whole activity when no page element holds it. VideoManager.playVideo
 * makes this proxy, sets its player, and then switches the player's screen mode. Each view the
 * player attaches is taken from any earlier parent and added to the activity's content frame at
 * full size. The view added before it is removed, so only one player view covers the content.
 */
package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.video.export.IH5VideoProxy;

/**
 * The place a video plays in when no page element holds it (a video address another app hands
 * over): the player's view covers the activity's content.
 */
public class FullscreenVideoProxy implements IH5VideoProxy
{
	final Activity activity;
	/**
	 * Public because VideoManager.playVideo assigns it right after construction. Until then
	 * getScreenMode reports 102 and isVideoPlaying reports false.
	 */
	public VideoPlayerImpl player;
	/**
	 * The view last added to the content frame. onAttachVideoView removes it when a different view
	 * replaces it.
	 */
	View attached;

	public FullscreenVideoProxy(Activity activity)
	{
		this.activity = activity;
	}

	public int getScreenMode()
	{
		return player != null ? player.getScreenMode() : 102;
	}

	public boolean isVideoPlaying()
	{
		return player != null && player.isPlaying();
	}

	public int getProxyType()
	{
		return 1;
	}

	public void onAttachVideoView(View view, int screenMode, int lastScreenMode)
	{
		// Attaching the same view again, or a null view, changes nothing.
		if (view == attached || view == null)
			return;
		// An Android view can have only one parent, so it is taken out of its old one before it is
		// added.
		if (view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
		if (attached != null && attached.getParent() instanceof ViewGroup)
			((ViewGroup) attached.getParent()).removeView(attached);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(view,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		attached = view;
	}

	/**
	 * The player's callbacks need no response from this proxy, so these bodies are empty.
	 */
	public void createSurfaceTexture()
	{
	}

	public void onPrepared(int duration, int width, int height)
	{
	}

	public void onSeekComplete(int position)
	{
	}

	public void onError()
	{
	}
}
