package com.tencent.mtt.browser.layer;

/**
 * Told when browsing without traces is switched on or off.
 */
public interface IncognitoListener {
	void onIncognitoChanged(boolean isIncognito);
}
