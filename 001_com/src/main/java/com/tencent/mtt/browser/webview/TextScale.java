package com.tencent.mtt.browser.webview;

import android.webkit.WebSettings;

/**
 * The page text scale of each font-size step (0 to 6; 2 is the standard size): its percentage of
 * the normal size, as a text zoom and as the older text-size setting.
 */
public class TextScale {
	static final int[] PERCENTS = { 80, 90, 100, 110, 120, 135, 150 };

	/** The step's percentage; an unknown step (such as -1, not set) is the standard 100. */
	public static int getScalePercent(int step) {
		return step >= 0 && step < PERCENTS.length ? PERCENTS[step] : 100;
	}

	public static int toTextZoom(int step) {
		return getScalePercent(step);
	}

	public static WebSettings.TextSize toTextSize(int step) {
		int p = getScalePercent(step);
		if (p < 90)
			return WebSettings.TextSize.SMALLER;
		if (p <= 100)
			return WebSettings.TextSize.NORMAL;
		return p < 150 ? WebSettings.TextSize.LARGER : WebSettings.TextSize.LARGEST;
	}
}
