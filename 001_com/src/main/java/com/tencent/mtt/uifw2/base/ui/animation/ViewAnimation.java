package com.tencent.mtt.uifw2.base.ui.animation;

/** A running view animation, as its listeners see it. */
public abstract class ViewAnimation {

	public interface Listener {
		void onAnimationStart(ViewAnimation animation);

		void onAnimationEnd(ViewAnimation animation);

		void onAnimationCancel(ViewAnimation animation);

		void onAnimationRepeat(ViewAnimation animation);
	}

	public abstract void start();

	public abstract void cancel();
}
