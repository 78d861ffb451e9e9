package com.tencent.mtt.base.functionwindow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

/**
 * A window frame that also stacks sub-windows (views pushed over its content) and knows its full
 * screen, swipe-back and style settings.
 */
public class FunctionWindowController extends FunctionWindowHost {
	private final ArrayList<View> windows = new ArrayList<View>();
	private final FunctionWindowConfig.TitleBarState titleBarState = new FunctionWindowConfig.TitleBarState();
	private final FunctionWindowConfig.Params windowParams = new FunctionWindowConfig.Params();
	private boolean swipeBackEnabled = true;
	private boolean fullscreen = false;
	private WindowConfig.Style style = new WindowConfig.Style();

	public FunctionWindowController(Activity activity, int windowId, Bundle extras) {
		super(activity, windowId, extras);
	}

	public Bundle getArguments() {
		return getExtras();
	}

	/** Shows the view as a new sub-window over the current one. */
	public void pushWindow(View view) {
		windows.add(view);
		setContentView(view);
	}

	public int getWindowCount() {
		return windows.size();
	}

	/** Removes the top sub-window and shows the one below; closes the window when none is left. */
	public void popWindow() {
		if (!windows.isEmpty()) {
			windows.remove(windows.size() - 1);
		}
		if (windows.isEmpty()) {
			close();
		} else {
			setContentView(windows.get(windows.size() - 1));
		}
	}

	public void refreshWindow() {
		refreshTitleBar();
		refreshToolbar();
	}

	public FunctionWindowConfig.TitleBarState getTitleBarState() {
		return titleBarState;
	}

	/** Takes the title bar state (confirm enabled) and shows it. */
	public void setTitleBarState(FunctionWindowConfig.TitleBarState state) {
		if (state != null) {
			titleBarState.confirmEnabled = state.confirmEnabled;
		}
		refreshToolbar();
	}

	public void setWindowParams(FunctionWindowConfig.Params params) {
		if (params != null) {
			windowParams.showSaveFlowTip = params.showSaveFlowTip;
		}
	}

	public FunctionWindowConfig.Params getWindowParams() {
		return windowParams;
	}

	public void setSwipeBackEnabled(boolean enabled) {
		swipeBackEnabled = enabled;
	}

	public boolean isSwipeBackEnabled() {
		return swipeBackEnabled;
	}

	public void setFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
		setWindowFlags(fullscreen ? getWindowFlags() | FLAG_FULLSCREEN : getWindowFlags() & ~FLAG_FULLSCREEN, true);
	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	public void applyStyles(WindowConfig.Style normal, WindowConfig.Style edit) {
		style = normal != null ? normal : style;
		if (style.statusBarTranslucent) {
			activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
