package com.tencent.mtt.browser.multiwindow;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * What the window switcher shows behind and for the current window while its own snapshot is not
 * there yet.
 */
public interface WindowBackground {
	void draw(Canvas canvas);

	Drawable getPlaceholder();
}
