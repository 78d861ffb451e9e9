package com.tencent.mtt.base.ui.animation;

import android.graphics.Canvas;
import android.graphics.Paint;

/** An item of a frame animation: advanced by time and drawn on each frame. */
public interface Animatable {
	void start(long time);

	/** Advances to the time (ms); true while the item is still running. */
	boolean updateTime(long time);

	void draw(Canvas canvas, Paint paint);

	void layout();

	void pause();

	void stop();

	void reset();
}
