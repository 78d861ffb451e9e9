/*
 * Keeps the player's view in a floating overlay window and tracks the paused and control-visible
 * state shown over it. switchMode, onStateChanged, onFullScreen, onLeaveOverlay, exit and destroy
 * all end in show() or hide(), and the showing flag makes repeated calls do nothing. Every size or
 * position change goes through relayout, which writes the shared layoutParams and pushes them to
 * the WindowManager only while showing. show() does nothing until setPlayerView has supplied a
 * view, and control visibility changes are reported to controlListener.
 */
package com.tencent.mtt.video.internal.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mtt.video.internal.player.ui.ControlStateListener;
import com.tencent.mtt.video.internal.player.ui.PlayerViewHolder;

/**
 * The small floating window (screen mode 103) the video keeps playing in over other apps, and the
 * controls shown over the video.
 */
public class VideoWindowController
{
	final VideoPlayerImpl player;
	/**
	 * Shared by show, relayout and rotate; x and y persist across hide and show, so the window
	 * reopens where it was left.
	 */
	final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	ControlStateListener controlListener;
	boolean started;
	private FrameLayout window;
	private PlayerViewHolder playerView;
	private boolean showing;
	private boolean paused;
	private View controlView;
	private boolean controlVisible;

	VideoWindowController(VideoPlayerImpl player)
	{
		this.player = player;
		// From API 26, overlays over other apps must use TYPE_APPLICATION_OVERLAY; older releases
		// use TYPE_PHONE.
		layoutParams.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		// NOT_FOCUSABLE leaves key input with the app underneath, and NOT_TOUCH_MODAL lets touches
		// outside the window reach whatever lies below it.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// Starts as a 480x270 pixel (16:9) box until a relayout sets another size.
		layoutParams.width = 480;
		layoutParams.height = 270;
	}

	private WindowManager getWindowManager()
	{
		return (WindowManager) player.getContext().getSystemService(Context.WINDOW_SERVICE);
	}

	void setPlayerView(PlayerViewHolder view)
	{
		playerView = view;
	}

	/** The overlay needs the "draw over other apps" permission. */
	boolean canShowIn(Context context)
	{
		// Below API 23 there is no runtime overlay grant to check, so the answer is true.
		return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
	}

	/** Moves the view into or out of the floating window. */
	void switchMode(int fromMode, int toMode)
	{
		// Entering 103 shows and leaving 103 hides; a switch between two other modes leaves the
		// window alone.
		if (toMode == 103) {
			show();
		} else if (fromMode == 103) {
			hide();
		}
	}

	private void show()
	{
		// Does nothing when already showing, when there is no view, or when the overlay permission
		// is missing.
		if (showing || playerView == null || !canShowIn(player.getContext())) {
			return;
		}
		// The container is created lazily and reused across shows; destroy drops it.
		if (window == null) {
			window = new FrameLayout(player.getContext());
		}
		// A view can have only one parent, so it must be taken out of its page container or
		// addView throws.
		if (playerView.getParent() instanceof ViewGroup) {
			((ViewGroup) playerView.getParent()).removeView(playerView);
		}
		window.addView(playerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		try {
			getWindowManager().addView(window, layoutParams);
			showing = true;
		} catch (RuntimeException e) {
			window.removeView(playerView);
		}
	}

	void hide()
	{
		if (!showing) {
			return;
		}
		// Cleared before removal, so even a failed removal leaves the state hidden.
		showing = false;
		try {
			getWindowManager().removeView(window);
		} catch (RuntimeException e) {
			// already gone
		}
		// Only detaches the view; putting it back into a page is up to the caller.
		window.removeView(playerView);
	}

	void onLeaveOverlay()
	{
		hide();
	}

	boolean isShowing()
	{
		return showing;
	}

	/** Keeps the window inside the screen; true when the size fits. */
	boolean checkViewport(int w, int h)
	{
		DisplayMetrics dm = player.getContext().getResources().getDisplayMetrics();
		// For example, on a 1080x1920 screen, 1280x720 fails on width, and any zero or negative
		// side fails.
		return w > 0 && h > 0 && w <= dm.widthPixels && h <= dm.heightPixels;
	}

	/**
	 * A rejected size leaves layoutParams untouched and returns false.
	 */
	boolean tryLayout(int w, int h, boolean forceLayoutRootView)
	{
		if (!checkViewport(w, h)) {
			return false;
		}
		relayout(forceLayoutRootView, w, h);
		return true;
	}

	void updateLayout(int x, int y, int w, int h)
	{
		layoutParams.x = x;
		layoutParams.y = y;
		relayout(false, w, h);
	}

	void relayout(boolean layoutRootView, int w, int h)
	{
		layoutParams.width = w;
		layoutParams.height = h;
		// While hidden, only the params change, and they take effect when show() adds the window.
		if (showing) {
			getWindowManager().updateViewLayout(window, layoutParams);
		}
		if (layoutRootView && playerView != null) {
			playerView.requestLayout();
		}
	}

	void onDisplayChanged(int orientation, int screenMode)
	{
		if (screenMode == 103) {
			rotate();
		}
	}

	/** Swaps the window's sides when the screen turns, clamped to the screen. */
	void rotate()
	{
		DisplayMetrics dm = player.getContext().getResources().getDisplayMetrics();
		// Example: a 1080-pixel-wide screen and a 480-pixel window at x=900 gives min(900, 600) =
		// 600; if the window is wider than the screen, the upper bound is negative and max brings
		// it to 0.
		layoutParams.x = Math.max(0, Math.min(layoutParams.x, dm.widthPixels - layoutParams.width));
		layoutParams.y = Math.max(0, Math.min(layoutParams.y, dm.heightPixels - layoutParams.height));
		// The size is unchanged; only the clamped position is pushed.
		relayout(false, layoutParams.width, layoutParams.height);
	}

	void onFullScreen()
	{
		hide();
	}

	void onStateChanged(int oldState, int newState)
	{
		// Only leaving 103 matters here; entering it is handled by switchMode.
		if (newState != 103 && oldState == 103) {
			hide();
		}
	}

	void onCompleted()
	{
		setControlVisible(true);
	}

	void start()
	{
		paused = false;
		setControlVisible(false);
	}

	void pause()
	{
		paused = true;
		setControlVisible(true);
	}

	void resume()
	{
		// Clears paused only when started is true; otherwise isPaused keeps returning true. The
		// controls are not touched.
		if (paused && started) {
			paused = false;
		}
	}

	boolean isPaused()
	{
		return paused;
	}

	void exit()
	{
		hide();
		started = false;
	}

	void destroy()
	{
		exit();
		// After this, show() stays a no-op until setPlayerView is called again; the container is
		// rebuilt lazily.
		window = null;
		playerView = null;
	}

	View getControlView()
	{
		if (controlView == null) {
			controlView = new View(player.getContext());
			// Takes the current controlVisible at creation; later changes arrive through
			// setControlVisible.
			controlView.setVisibility(controlVisible ? View.VISIBLE : View.GONE);
		}
		return controlView;
	}

	private void setControlVisible(boolean visible)
	{
		// Acts only on a real change, so two pause calls in a row notify the listener once.
		if (controlVisible != visible) {
			controlVisible = visible;
			if (controlView != null) {
				controlView.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
			if (controlListener != null) {
				controlListener.onControlVisibilityChanged(visible);
			}
		}
	}

	boolean isControlVisible()
	{
		return controlVisible;
	}
}
