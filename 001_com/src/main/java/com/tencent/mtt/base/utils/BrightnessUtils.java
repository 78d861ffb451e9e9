/*
 * Sets one window's brightness by editing its layout attributes and handing them back through
 * setAttributes.
 */
package com.tencent.mtt.base.utils;

import android.view.Window;
import android.view.WindowManager;

/** The brightness of one window (0-255; below 0 the system's own). */
public class BrightnessUtils {
	public static void setWindowBrightness(Window window, int brightness) {
		if (window == null) {
			return;
		}
		WindowManager.LayoutParams lp = window.getAttributes();
		// Example: 300 is clamped to 1.0, 128 gives about 0.50.
		lp.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : Math.min(255, brightness) / 255f;
		window.setAttributes(lp);
	}
}
