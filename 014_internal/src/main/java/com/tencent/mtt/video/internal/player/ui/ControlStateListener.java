package com.tencent.mtt.video.internal.player.ui;

/** Hears when the player's controls are shown or hidden. */
public interface ControlStateListener
{
	void onControlVisibilityChanged(boolean visible);
}
