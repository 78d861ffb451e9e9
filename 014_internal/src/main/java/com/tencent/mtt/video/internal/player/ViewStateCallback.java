/*
 * Declares what the player needs from whatever handles its screen modes: reading and setting the
 * state, waiting for full screen, size and viewport checks with two layout overloads, lifecycle
 * callbacks from start to destroy, and the control view with its listener and the player view. It
 * carries no behaviour of its own, so the meaning of each state value and each callback rests with
 * the implementation.
 */
package com.tencent.mtt.video.internal.player;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.video.internal.player.ui.ControlStateListener;
import com.tencent.mtt.video.internal.player.ui.PlayerViewHolder;

/** What the player asks of the screen-mode controller (page, overlay window, full screen). */
public interface ViewStateCallback
{
	int getState();

	void setState(int state, boolean isOnInit, boolean force);

	boolean isWaiting();

	void setWaitingFullScreen(boolean isWaiting);

	boolean tryLayout(int w, int h, boolean forceLayoutRootView);

	void applyLayout(int x, int y, int w, int h);

	void applyLayout(boolean layoutRootView, int w, int h);

	boolean checkViewport(int w, int h);

	boolean canShowIn(Context context);

	void onDisplayChanged(int orientation, int screenMode);

	boolean isShowing();

	void onHide();

	void onFullScreen();

	void onExit();

	void onPause();

	void onStateChanged(int oldState, int newState);

	void onRotate();

	void onDestroy();

	void onCompleted();

	void onRestart();

	ViewGroup.LayoutParams getLayoutParams();

	void onStart();

	void onResume();

	View getControlView();

	boolean isSwitching();

	boolean isControlVisible();

	void setPlayerView(PlayerViewHolder viewHolder);

	void setControlListener(ControlStateListener stateListener);
}
