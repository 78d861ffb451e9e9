package com.tencent.mtt.uifw2.base.ui.animation.compat;

/** Frame-by-frame animation callbacks. */
public class FrameAnimator {
	/** Told on every frame; delta is the time since the last frame. */
	public interface FrameListener {
		void onFrame(float delta);
	}
}
