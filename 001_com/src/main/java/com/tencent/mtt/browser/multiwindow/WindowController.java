/*
 * Keeps one switcher at a time through a single shared instance. showWindows builds a dimmed
 * full-screen frame holding a scrolling list anchored above the bottom bar, fills it with one row
 * per window from TabWindowManager, and lays it over the page as an overlay. Whether the switcher
 * shows is judged by whether that frame has a parent, and hide drops the frame and the list so the
 * next show builds them anew. Row events come back through the list listener methods, and
 * registered listeners hear each show and hide.
 */
package com.tencent.mtt.browser.multiwindow;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.tencent.mtt.browser.layer.LayerManager;
import com.tencent.mtt.browser.layer.MainFrame;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.multiwindow.data.WindowData;
import com.tencent.mtt.browser.multiwindow.view.MultiWindowSimpleItem;
import com.tencent.mtt.browser.multiwindow.view.MultiWindowSimpleList;
import com.tencent.mtt.browser.multiwindow.view.MultiWindowSimpleListListener;
import com.tencent.mtt.browser.page.BottomBarUtils;

import java.util.ArrayList;

/**
 * The window switcher: it lays the list of the tab windows over the page (one row a window, the
 * current one marked), switches to the window picked, closes windows, opens a new one, and goes
 * away with back.
 */
public class WindowController implements MultiWindowSimpleListListener {
	/**
	 * Created lazily by getInstance; isShowing reads it without the lock and counts a missing
	 * instance as not showing.
	 */
	private static WindowController sInstance;

	/**
	 * Each show and hide notifies a copy of this list, so a listener may add or remove itself
	 * inside its callback.
	 */
	private final ArrayList<WindowListener> listeners = new ArrayList<WindowListener>();
	/**
	 * The dimmed frame laid over the page; null whenever the switcher has been hidden.
	 */
	private View switcher;
	private MultiWindowSimpleList list;
	private WindowBackground background;
	private boolean animating = false;
	/**
	 * Wall-clock time of the last fresh show, read by isSnapshotValid.
	 */
	private long shownTime = 0;

	public static synchronized boolean hasInstance() {
		return sInstance != null;
	}

	public static synchronized WindowController getInstance() {
		if (sInstance == null) {
			sInstance = new WindowController();
		}
		return sInstance;
	}

	public static boolean isShowing() {
		return sInstance != null && sInstance.switcher != null && sInstance.switcher.getParent() != null;
	}

	public boolean isAnimating() {
		return animating;
	}

	public void addListener(WindowListener l) {
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeListener(WindowListener l) {
		listeners.remove(l);
	}

	/**
	 * Copies what a row needs. An empty title falls back to the address. contentType is 1 when the
	 * window has a web page and 0 otherwise. A row is current only when w is the very same object
	 * as current.
	 */
	static WindowData toData(MainFrame w, MainFrame current) {
		WindowData d = new WindowData(w.getWindowId());
		String title = w.getTitle();
		d.url = w.getUrl();
		d.title = TextUtils.isEmpty(title) ? d.url : title;
		d.contentType = w.getWebPage() == null ? 0 : 1;
		d.isCurrent = w == current;
		return d;
	}

	/** Shows the switcher over the page; bg is the current window, drawn while it opens. */
	public void showWindows(WindowBackground bg) {
		// Stored before the root layout check, so it is kept even when nothing is shown.
		this.background = bg;
		TabWindowManager twm = TabWindowManager.getInstance();
		if (twm.getRootLayout() == null) {
			return;
		}
		Context ctx = twm.getRootLayout().getContext();
		// Already on screen, so only the rows are refilled; listeners are not told again and
		// shownTime keeps its old value.
		if (isShowing()) {
			rebuild(ctx);
			return;
		}
		list = new MultiWindowSimpleList(ctx);
		list.setOrientation(android.widget.LinearLayout.VERTICAL);
		list.listener = this;
		ScrollView scroll = new ScrollView(ctx);
		scroll.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		FrameLayout frame = new FrameLayout(ctx);
		frame.setBackgroundColor(Color.argb(160, 0, 0, 0));
		// A clickable frame takes the taps that miss the list, so a tap on the dimmed area hides
		// the switcher instead of reaching the page.
		frame.setClickable(true);
		frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		// Lifts the list so its bottom sits on top of the bottom bar rather than under it.
		lp.bottomMargin = BottomBarUtils.getBottomBarHeight();
		frame.addView(scroll, lp);
		switcher = frame;
		// Rows are filled before the frame is laid over the page, so it appears with its content.
		rebuild(ctx);
		// As a layer, the list stays above the tips and under the toolbar.
		LayerManager.getInstance().addOverlayView(switcher, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		twm.refreshLayers();
		// Marks the start of this showing for isSnapshotValid.
		shownTime = System.currentTimeMillis();
		for (WindowListener l : new ArrayList<WindowListener>(listeners)) {
			l.onWindowShown();
		}
	}

	public void showMultiWindow() {
		showWindows(TabWindowManager.getInstance().getCurrentWindow());
	}

	private void rebuild(Context ctx) {
		// Clears the old rows first so a refill does not list each window twice.
		list.removeAllViews();
		TabWindowManager twm = TabWindowManager.getInstance();
		MainFrame current = twm.getCurrentWindow();
		for (MainFrame w : twm.getWindows()) {
			list.addItem(new MultiWindowSimpleItem(ctx, toData(w, current)));
		}
		list.highlightItems();
	}

	public void hide() {
		// Listeners hear of a hide only when the frame was attached, but the fields are cleared in
		// every case.
		if (switcher != null && switcher.getParent() != null) {
			TabWindowManager.getInstance().removeOverlayView(switcher);
			for (WindowListener l : new ArrayList<WindowListener>(listeners)) {
				l.onWindowHidden();
			}
		}
		switcher = null;
		list = null;
	}

	public void dismiss() {
		hide();
	}

	public boolean isCurrentWindow(int windowId) {
		return TabWindowManager.getInstance().getActiveWindowId() == windowId;
	}

	public void switchToWindow(WindowData window) {
		if (window != null) {
			TabWindowManager.getInstance().activateWindowById(window.windowId);
		}
	}

	public boolean canCreateWindow() {
		return !TabWindowManager.getInstance().isWindowLimitReached();
	}

	public void createNewWindow() {
		if (TabWindowManager.getInstance().canOpenWindow()) {
			TabWindowManager.getInstance().openNewWindow();
			hide();
		}
	}

	public boolean hasSnapshot(int windowId) {
		return false;
	}

	/** A snapshot is taken anew once the switcher was away longer than the delay. */
	public boolean isSnapshotValid(long delay) {
		// With delay 500, a switcher shown 300 ms ago gives true and one shown 600 ms ago gives
		// false. A hidden switcher gives false whatever the time.
		return isShowing() && System.currentTimeMillis() - shownTime < delay;
	}

	/** Back closes the switcher. */
	public boolean handleKeyEvent(KeyEvent event) {
		// Other keys, and every key while the switcher is hidden, are left to the caller.
		if (!isShowing() || event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		// Both the down and the up of back are consumed so neither reaches the page, but only the
		// up hides.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			hide();
		}
		return true;
	}

	/** The switcher takes every touch while it shows. */
	public boolean handleTouchEvent(MotionEvent event) {
		// Hands the event to the frame and reports whether the frame took it; gives false when the
		// switcher is not showing.
		return isShowing() && switcher.dispatchTouchEvent(event);
	}

	public void notifyStateChanged(Object window, int state) {
		// The arguments are not read: any change refills every row while the switcher shows.
		if (isShowing() && list != null) {
			rebuild(list.getContext());
		}
	}

	public void onFirstDraw() {
		animating = false;
	}

	public void onSkinChanged() {
		if (isShowing() && list != null) {
			rebuild(list.getContext());
		}
	}

	public void log(String msg) {
		com.tencent.mtt.browser.engine.BrowserEngine3.getInstance().log("[multiwindow] " + msg);
	}

	@Override
	public void onSelectItem(MultiWindowSimpleItem item) {
		// Picking a row hides the switcher; nothing else is done here.
		hide();
	}

	@Override
	public void onDeleteItem(MultiWindowSimpleItem item) {
		if (list != null) {
			// Drops only the row's view; the window itself is not touched here.
			list.removeView(item);
		}
	}

	@Override
	public void onCloseItem(MultiWindowSimpleItem item) {
		TabWindowManager twm = TabWindowManager.getInstance();
		twm.closeWindowById(item.window.windowId);
		// Closing the last window opens a fresh one and hides the switcher, so the browser is not
		// left without a window.
		if (twm.getWindowCount() == 0) {
			twm.openNewWindow();
			hide();
		}
	}
}
