package com.tencent.mtt.video.export;

/**
 * A video element of a web page as the player and the browser see it.
 */
public interface IH5VideoProxy {
	/** The screen mode of the video (102: full screen). */
	int getScreenMode();

	boolean isVideoPlaying();
}
