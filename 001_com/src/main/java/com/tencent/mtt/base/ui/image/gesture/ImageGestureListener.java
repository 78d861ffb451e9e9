package com.tencent.mtt.base.ui.image.gesture;

import android.view.MotionEvent;

/** Gestures on a picture of the image viewer; the viewer overrides those it uses. */
public class ImageGestureListener {
	public void onSingleTap(MotionEvent e) {
	}

	public void onDoubleTap(MotionEvent e) {
	}

	public void onLongPress(MotionEvent e) {
	}

	public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	}
}
