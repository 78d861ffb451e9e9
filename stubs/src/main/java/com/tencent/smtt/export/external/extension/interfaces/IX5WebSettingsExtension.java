package com.tencent.smtt.export.external.extension.interfaces;

/**
 * Stand-in for the web engine SDK's settings extension: the fit-screen (wide view port) switch.
 */
public interface IX5WebSettingsExtension {
	boolean isFitScreen();

	void setFitScreen(boolean fit);
}
