package com.tencent.mtt.video.export;

/**
 * A video element of a web page as the player and the browser see it.
 */
public interface IH5VideoProxy {
	/** The screen mode of the video (102: full screen). */
	int getScreenMode();

	boolean isVideoPlaying();

	/** The kind of page element (1 and 6: inline video whose view is reattached, 2 and 3: overlay). */
	int getProxyType();

	/** The player's view is to be shown in the page or window for this screen mode. */
	void onAttachVideoView(android.view.View view, int screenMode, int lastScreenMode);

	/** A fresh SurfaceTexture is wanted for the player's view (hardware-accelerated pages). */
	void createSurfaceTexture();

	void onPrepared(int duration, int width, int height);

	void onSeekComplete(int position);

	void onError();
}
