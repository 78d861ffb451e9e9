/*
 * Holds the player's current screen mode and carries out switches between modes. A switch either
 * reattaches the player view through the proxy or is delegated to a VideoWindowController overlay.
 * setState is the entry point: it filters out redundant or vetoed switches, may abandon a
 * fullscreen switch while the app is in the background, and wraps the change in the player's
 * before and after callbacks. handleStateSwitch picks its path from the player's proxy type. Most
 * other callbacks forward to the overlay, some only in modes 103 or 106, and setPlayerView must
 * run before any switch to 103 or any call to getLayoutParams.
 */
package com.tencent.mtt.video.internal.player;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.internal.player.ui.ControlStateListener;
import com.tencent.mtt.video.internal.player.ui.PlayerViewHolder;
import com.tencent.mtt.video.internal.utils.VideoDebugFlags;

public class VideoDisplayController implements ViewStateCallback
{
	/**
	 * Current screen mode code; 0 until the first successful setState.
	 */
	int state = 0;
	VideoWindowController overlay = null;
	VideoPlayerImpl player;
	/**
	 * Set when a fullscreen request arrives in the background while in mode 103; exposed through
	 * isWaiting.
	 */
	private boolean waitingFullScreen;
	/**
	 * True after a background fullscreen switch was dropped because the task could not be moved to
	 * the foreground.
	 */
	private boolean switching;
	private IH5VideoProxy proxy;
	private PlayerViewHolder playerView;

	public VideoDisplayController(IH5VideoProxy proxy, VideoPlayerImpl player)
	{
		this.player = player;
		this.proxy = proxy;
		overlay = new VideoWindowController(this.player);

	}

	/**
	 * The separate surface-texture path is used only for mode 101 on a hardware-accelerated
	 * player.
	 */
	private boolean isFullScreenTarget(int newState)
	{
		return player.isHardwareAccelerated() && newState == 101;
	}

	@Override
	public int getState()
	{
		return state;
	}

	@Override
	public void setState(int state, boolean isOnInit, boolean force)
	{
		// force allows the same mode to be re-applied, and the player can veto any switch through
		// checkScreenSwitch.
		if ((state == getState() && !force) || !player.checkScreenSwitch(state)) {
			return;
		}

		int fromState = this.state;
		// During initialisation the background handling is skipped.
		if (player.isAppBackground() && !isOnInit) {
			boolean targetIsFullscreen = VideoPlayerImpl.isFullscreenMode(state);
			if (fromState == 103 && targetIsFullscreen) {
				this.waitingFullScreen = true;
			}
			if (targetIsFullscreen) {
				// If the task cannot come to the foreground, the method returns with state
				// unchanged and switching left true.
				this.switching = !player.moveTaskToForeground();
				if (this.switching) {
					return;
				}
			}
		}
		switching = false;

		// The new mode is committed before onScreenModeBefore runs.
		this.state = state;
		player.onScreenModeBefore(fromState, state);

		// A move between two fullscreen modes skips the view work and only notifies the player.
		if (!VideoPlayerImpl.isFullscreenMode(state)
				|| !VideoPlayerImpl.isFullscreenMode(fromState)) {
			handleStateSwitch(state, fromState);
		}

		player.onScreenModeChanged(fromState, state);
	}

	public void handleStateSwitch(int state, int fromState) {
		// Leaving overlay mode 103 lets the overlay tear itself down before any reattachment.
		if (fromState == 103) {
			this.overlay.onLeaveOverlay();
		}
		// Proxy types 1 and 6 reattach the view and show loading; types 2 and 3 hand the switch to
		// the overlay; any other type does no view work.
		switch (player.getProxyType()) {
			case 1:
			case 6:
				attachView(state, fromState);
				player.setLoading(true);
				break;

			case 2:
			case 3:
				this.overlay.switchMode(fromState, state);
				break;
		}
	}

	public void attachView(int screenMode, int lastScreenMode) {
		// Modes 101 and 106 swap the view in place. Mode 103 opens the floating window over the
		// view's current position. Other fullscreen modes go to the overlay, reattaching the view
		// first only when coming from 101 or 106.
		if (screenMode == 101 || screenMode == 106) {
			switchView(screenMode, lastScreenMode);
		} else if (screenMode == 103) {
			int la[] = new int[2];
			// Copying the on-screen position makes the floating window open exactly where the
			// inline view was.
			this.playerView.getLocationOnScreen(la);
			this.overlay.layoutParams.x = la[0];
			this.overlay.layoutParams.y = la[1];
			WindowManager.LayoutParams layoutParams = this.overlay.layoutParams;
			int i = 32;
			if (VideoDebugFlags.enabled) {
				i = 32 | 512;
			}
			layoutParams.flags = i | 8;
			this.overlay.layoutParams.gravity = 51;

			attachVideoView(screenMode, lastScreenMode);
			this.overlay.switchMode(lastScreenMode, screenMode);
		} else if (VideoPlayerImpl.isFullscreenMode(screenMode)) {
			if (lastScreenMode == 103) {
				this.overlay.switchMode(lastScreenMode, screenMode);
			} else if (lastScreenMode != 101 && lastScreenMode != 106) {
				this.overlay.switchMode(lastScreenMode, screenMode);
			} else {
				attachVideoView(screenMode, lastScreenMode);
				this.overlay.switchMode(lastScreenMode, screenMode);
			}
		}
	}

	public void attachVideoView(int screenMode, int lastScreenMode) {
		// Leaving 101 on a hardware-accelerated player refreshes playback before the view is
		// reattached.
		if (lastScreenMode == 101 && player.isHardwareAccelerated()) {
			player.refreshPlayback();
		}
		this.proxy.onAttachVideoView(this.playerView, screenMode, lastScreenMode);
	}

	public void switchView(int screenMode, int fromState) {
		if (screenMode == 101 && player.isHardwareAccelerated()) {
			player.refreshPlayback();
		}
		if (this.playerView != null) {
			// Overlay mode is on when coming from 103 or going to hardware-accelerated 101; the
			// branch below resets it for other targets.
			this.playerView.setOverlayMode(fromState == 103
					|| isFullScreenTarget(screenMode));
		}
		// The floating window is hidden before any view is attached.
		onHide();
		if (isFullScreenTarget(screenMode)) {
			// This path makes a new surface texture and attaches the player's own view instead of
			// the view holder.
			this.proxy.createSurfaceTexture();
			this.proxy.onAttachVideoView(player.getView(), screenMode,
					fromState);
		} else {
			if (this.playerView != null) {
				this.playerView.setOverlayMode(screenMode == 103);
			}
			this.proxy.onAttachVideoView(this.playerView, screenMode,
					fromState);
		}
	}

	@Override
	public boolean isWaiting()
	{
		return this.waitingFullScreen;
	}

	@Override
	public boolean tryLayout(int w, int h, boolean forceLayoutRootView)
	{
		return overlay.tryLayout(w,h,forceLayoutRootView);
	}

	@Override
	public void applyLayout(int x, int y, int w, int h)
	{
		overlay.updateLayout(x, y, w, h);
	}

	@Override
	public void setWaitingFullScreen(boolean isWaiting)
	{
		this.waitingFullScreen = isWaiting;
	}

	@Override
	public void applyLayout(boolean layoutRootView, int w, int h)
	{
		this.overlay.relayout(layoutRootView, w, h);
	}

	@Override
	public boolean checkViewport(int w, int h)
	{
		return overlay.checkViewport(w, h);
	}

	@Override
	public boolean canShowIn(Context context)
	{
		return this.overlay.canShowIn(context);
	}

	@Override
	public void onDisplayChanged(int orientation, int screenMode)
	{
		overlay.onDisplayChanged(orientation, screenMode);
	}

	@Override
	public boolean isShowing()
	{
		return this.overlay.isShowing();
	}

	@Override
	public void onHide()
	{
		overlay.hide();
	}

	@Override
	public void onFullScreen()
	{
		if (getState() == 103) {
			overlay.onFullScreen();
		}
	}

	@Override
	public void onExit()
	{
		overlay.exit();
	}

	@Override
	public void onPause()
	{
		// Only modes 103 and 106 pause the overlay.
		if (getState() == 103 || getState() == 106) {
			overlay.pause();
		}
	}

	@Override
	public void onStateChanged(int oldState, int newState)
	{
		this.overlay.onStateChanged(oldState, newState);
	}

	@Override
	public void onRotate()
	{
		if (player.getScreenMode() == 103) {
			overlay.rotate();
		}
	}

	@Override
	public void onDestroy()
	{
		overlay.destroy();
	}

	@Override
	public void onCompleted()
	{
		overlay.onCompleted();
	}

	@Override
	public void onRestart()
	{
		if (state == 103) {
			// Restarting in 103 replays a switch from mode 0 so the overlay is rebuilt.
			overlay.switchMode(0, 103);
		}
	}

	@Override
	public ViewGroup.LayoutParams getLayoutParams()
	{
		// Requires setPlayerView to have been called first.
		return this.playerView.getLayoutParams();
	}

	@Override
	public void onStart()
	{
		// started is set before start runs, so the overlay already sees the flag during it.
		overlay.started = true;
		overlay.start();
	}

	@Override
	public void onResume()
	{
		if (state == 103) {
			overlay.resume();
		}
	}

	@Override
	public View getControlView()
	{
		return overlay.getControlView();
	}

	@Override
	public boolean isSwitching()
	{
		return this.switching;
	}

	@Override
	public boolean isControlVisible()
	{
		return overlay.isControlVisible();
	}

	@Override
	public void setPlayerView(PlayerViewHolder viewHolder)
	{
		this.playerView = viewHolder;
		overlay.setPlayerView(viewHolder);
	}

	@Override
	public void setControlListener(ControlStateListener stateListener)
	{
		overlay.controlListener = stateListener;
	}
}
