package com.tencent.mtt.browser.engine;

/**
 * Takes the volume keys before the page does (BrowserEngine2.dispatchVolumeKeyDown).
 */
public interface VolumeKeyListener {
	boolean onVolumeUpKeyDown();

	boolean onVolumeDownKeyDown();
}
