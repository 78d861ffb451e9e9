package com.tencent.mtt.browser.layer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.boot.function.IntentRouter;
import com.tencent.mtt.browser.popup.CenterPopMenu2;
import com.tencent.mtt.browser.popup.EditPopupDialog;

/**
 * Holds the tab windows; one of them, the current one, is shown. The callback is told once, when
 * the first window has been shown.
 */
public class TabContainer extends FrameLayout {

	public interface ContainerCallback {
		void onReady();
	}

	private final java.util.ArrayList<MainFrame> windows = new java.util.ArrayList<MainFrame>();
	private ContainerCallback callback;
	private MainFrame currentWindow;
	private CenterPopMenu2 popupMenu;
	private EditPopupDialog editPopup;
	private boolean focused = true;
	private boolean drawingWindows;

	public TabContainer(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
	}

	/** Open types of tab pages: a new window (18), home (19), an own window (33), a reused one (60). */
	public static boolean isTabOpenType(byte openType) {
		return openType == 18 || openType == 19 || openType == 33 || openType == 60;
	}

	/** Open types that come from another app and open without telling the user. */
	public static boolean isSilentOpenType(byte openType) {
		return openType == 6;
	}

	public void setCallback(ContainerCallback callback) {
		this.callback = callback;
	}

	public MainFrame getCurrentWindow() {
		return currentWindow;
	}

	public void clearCurrentWindow() {
		currentWindow = null;
	}

	private void attach(MainFrame window) {
		View v = window.getView();
		if (v.getParent() != this) {
			if (v.getParent() instanceof ViewGroup) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		if (!windows.contains(window)) {
			windows.add(window);
		}
	}

	/** Takes the window's view out of the container. */
	public void removeView(MainFrame window) {
		windows.remove(window);
		removeView(window.getView());
	}

	/** Shows the window over the others and makes it current. */
	public void showWindow(MainFrame window) {
		if (window == null) {
			return;
		}
		attach(window);
		for (MainFrame other : windows) {
			if (other != window) {
				other.setVisibility(View.INVISIBLE);
				other.setActive(false);
			}
		}
		MainFrame old = currentWindow;
		currentWindow = window;
		window.setVisibility(View.VISIBLE);
		window.bringToFront();
		window.setActive(true);
		if (old != window) {
			window.resume();
		}
		final ContainerCallback cb = callback;
		if (cb != null) {
			callback = null;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					cb.onReady();
				}
			});
		}
	}

	public void addBackgroundWindow(MainFrame window) {
		attach(window);
		window.setVisibility(View.INVISIBLE);
		if (currentWindow != null) {
			currentWindow.bringToFront();
		}
	}

	public void onWindowClosing(MainFrame window) {
		window.pause();
	}

	/**
	 * The launch asked for a page of its own, so no home window was opened: a window is made for
	 * the page (which the launch intent then loads), or, when a recovery is pending, for the
	 * restored pages.
	 */
	public void loadIntent(Intent intent, boolean recover) {
		if (currentWindow != null) {
			return;
		}
		TabWindowManager twm = TabWindowManager.getInstance();
		MainFrame window = twm.createWindow((byte) 1);
		twm.closeWindow(window, false);
		if (recover) {
			return;
		}
		String url = intent == null ? null : IntentRouter.getUrl(intent);
		if (TextUtils.isEmpty(url)) {
			window.loadHome(null, null);
		}
	}

	/**
	 * Back goes back in the current window's pages, on the key's up whose down it took (a back down
	 * taken by the search panel or the menu is not followed here).
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && currentWindow != null) {
			event.startTracking();
			return currentWindow.canGoBack();
		}
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && currentWindow != null && currentWindow.canGoBack()) {
			currentWindow.goBack();
			return true;
		}
		return false;
	}

	public void onScreenSizeChanged(int width, int height) {
		requestLayout();
	}

	/**
	 * Draws what the container shows now (for the window switcher's picture); while the windows
	 * are being drawn (a page of the current window shows this as its background), what lies
	 * behind them.
	 */
	public void drawSnapshot(Canvas canvas) {
		if (currentWindow != null && !drawingWindows) {
			drawingWindows = true;
			try {
				currentWindow.getView().draw(canvas);
			} finally {
				drawingWindows = false;
			}
		} else {
			drawBackground(canvas);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		drawingWindows = true;
		try {
			super.dispatchDraw(canvas);
		} finally {
			drawingWindows = false;
		}
	}

	public void drawBackground(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
	}

	public void setFocusState(boolean focused) {
		this.focused = focused;
		if (currentWindow != null) {
			currentWindow.setActive(focused);
		}
	}

	public void setPopupMenu(CenterPopMenu2 menu) {
		this.popupMenu = menu;
	}

	public void setEditPopup(EditPopupDialog popup) {
		this.editPopup = popup;
	}

	/** A popup menu that shows closes the edit popup. */
	public void onPopupMenuShow() {
		if (editPopup != null) {
			editPopup.dismiss();
			editPopup = null;
		}
	}

	public void onCustomViewShown() {
		if (currentWindow != null) {
			currentWindow.setVisibility(View.INVISIBLE);
		}
	}

	public void onCustomViewHidden() {
		if (currentWindow != null) {
			currentWindow.setVisibility(View.VISIBLE);
		}
	}

	public void onCallRinging() {
		if (currentWindow != null) {
			currentWindow.pause();
		}
	}

	public void onCallIdle() {
		if (currentWindow != null && focused) {
			currentWindow.resume();
		}
	}
}
