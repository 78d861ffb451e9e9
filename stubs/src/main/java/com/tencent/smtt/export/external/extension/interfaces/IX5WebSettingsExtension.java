package com.tencent.smtt.export.external.extension.interfaces;

/**
 * Stand-in for the web engine SDK's settings extension: the fit-screen (wide view port) switch and
 * the day/night mode of pages.
 */
public interface IX5WebSettingsExtension {
	boolean isFitScreen();

	void setFitScreen(boolean fit);

	/** day false: pages are shown dark. */
	void setDayOrNight(boolean day);
}
