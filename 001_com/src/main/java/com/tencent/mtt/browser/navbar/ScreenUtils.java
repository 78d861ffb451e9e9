/*
 * Shared place for the bar geometry and the current page. Heights are computed from the display
 * density and system resources on each call. The one instance holds the screen listeners, the
 * address bar layout its owner sets, and the code of the last toolbar action.
 */
package com.tencent.mtt.browser.navbar;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.layer.MainFrame;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.layer.WebPage;
import com.tencent.mtt.browser.x5.x5webview.X5WebView;

import java.util.ArrayList;

/**
 * The bars around the page (status bar, address bar, toolbar): their heights, the address bar
 * layout in use, and the listeners told of screen changes and toolbar clicks.
 */
public class ScreenUtils {

	public interface ScreenListener {
		void onScreenChange(Activity activity, int orientation);
	}

	private static ScreenUtils sInstance;
	/**
	 * onScreenChange notifies a copy of this list, so a listener may remove itself while it is
	 * being told.
	 */
	private final ArrayList<ScreenListener> listeners = new ArrayList<ScreenListener>();
	private NavBarLayout navBarLayout;
	private int lastToolbarClick = -1;

	public static synchronized ScreenUtils getInstance() {
		if (sInstance == null) {
			sInstance = new ScreenUtils();
		}
		return sInstance;
	}

	private static int dp(int v) {
		// Converts dp to pixels, rounded to nearest: 48 dp at density 2.75 gives 132.5, which is
		// cut to 132.
		return (int) (v * AppContext.getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getStatusBarHeight() {
		return DeviceUtils.getStatusBarHeight();
	}

	public static int getNavBarHeight() {
		Resources r = AppContext.getContext().getResources();
		// Looks up the system's own dimension. getIdentifier returns 0 when the platform has none,
		// and the height is then 0.
		int id = r.getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? r.getDimensionPixelSize(id) : 0;
	}

	public static int getAddressBarHeight() {
		return dp(48);
	}

	public static int getTopBarHeight() {
		return getAddressBarHeight();
	}

	public static int getTopOffset() {
		// Status bar plus the 48 dp address bar: the space above the page content.
		return getStatusBarHeight() + getTopBarHeight();
	}

	public void addListener(ScreenListener l) {
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeListener(ScreenListener l) {
		listeners.remove(l);
	}

	public void onScreenChange(Activity activity, int orientation) {
		for (ScreenListener l : new ArrayList<ScreenListener>(listeners)) {
			l.onScreenChange(activity, orientation);
		}
	}

	public void setNavBarLayout(NavBarLayout layout) {
		this.navBarLayout = layout;
	}

	public NavBarLayout getNavBarLayout() {
		return navBarLayout;
	}

	public NavBarLayout getNavBar() {
		return navBarLayout;
	}

	public int getLoadProgress() {
		X5WebView w = BrowserEngine2.getInstance().getCurrentWebView();
		// 0 when no web view is current.
		return w != null ? w.getProgress() : 0;
	}

	public String getCurrentUrl() {
		MainFrame w = TabWindowManager.getInstance().getCurrentWindow();
		return w != null ? w.getUrl() : null;
	}

	public View getCurrentView() {
		WebPage page = TabWindowManager.getInstance().getCurrentPage();
		return page != null ? page.getView() : null;
	}

	/** A toolbar button was used (2 back, 3 forward, 4 menu, 5 home, 6 windows): the bars show again. */
	public void onToolbarClick(int which) {
		// Recorded whether or not the bar layout has been set.
		lastToolbarClick = which;
		if (navBarLayout != null) {
			navBarLayout.setVisibility(View.VISIBLE);
		}
	}

	public void onMenuLongClick() {
		// 7 marks a long press on menu, apart from the click codes 2 to 6.
		lastToolbarClick = 7;
	}

	public int getLastToolbarClick() {
		return lastToolbarClick;
	}
}
