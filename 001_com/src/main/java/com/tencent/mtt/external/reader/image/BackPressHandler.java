/*
 * Declares one back-press callback whose boolean result reports whether the press was handled.
 */
package com.tencent.mtt.external.reader.image;

public interface BackPressHandler {

	public boolean handleBackPress();
}
