package com.tencent.mtt.browser.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.layer.LayerManager;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.layer.WebPage;

import java.util.ArrayList;

/**
 * The browser's main menu: it lays the menu view over the page, and tells the listeners (the
 * toolbar, tips) when it is picked from and when it goes away.
 */
public class BrowserMenu {
	private static BrowserMenu sInstance;
	private static boolean animating = false;
	private static final ArrayList<MenuCallback> statusListeners = new ArrayList<MenuCallback>();

	private View menuView;
	private boolean hardMenuKey = false;
	private WebPage page;

	public static synchronized boolean hasInstance() {
		return sInstance != null;
	}

	public static synchronized BrowserMenu getInstance() {
		if (sInstance == null) {
			sInstance = new BrowserMenu();
		}
		return sInstance;
	}

	public static boolean isShowing() {
		return sInstance != null && sInstance.menuView != null && sInstance.menuView.getParent() != null;
	}

	public static boolean getIsAnimation() {
		return animating;
	}

	public static void addMenuStatusListener(MenuCallback l) {
		if (l != null && !statusListeners.contains(l)) {
			statusListeners.add(l);
		}
	}

	public static void removeMenuStatusListener(MenuCallback l) {
		statusListeners.remove(l);
	}

	/** Lays the menu view over the page. */
	public void show(View view) {
		if (isShowing()) {
			return;
		}
		menuView = view;
		// A tap beside the menu's panels closes it.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide(true);
			}
		});
		// The menu lies over the whole screen, so a tap beside it closes it; its panels and the avatar
		// on their edge (getAnchorHeight, getAnchorWidth) fill the layer's bottom, or in landscape
		// its top right.
		View root = TabWindowManager.getInstance().getRootLayout();
		if (DeviceUtils.isLandscape()) {
			view.setPadding(root.getWidth() - ((BrowserMenuView) view).getAnchorWidth(3), 0, 0, 0);
		} else {
			view.setPadding(0, root.getHeight() - ((BrowserMenuView) view).getAnchorHeight(1), 0, 0);
		}
		// As a layer, the menu stays above the tips and under the toolbar.
		LayerManager.getInstance().addOverlayView(view, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		TabWindowManager.getInstance().refreshLayers();
		// The menu takes the focus, so the keys reach its view (back and menu close it).
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		for (MenuCallback l : new ArrayList<MenuCallback>(statusListeners)) {
			l.onMenuSelected();
		}
	}

	public void hide(boolean animate) {
		if (!isShowing()) {
			return;
		}
		TabWindowManager.getInstance().removeOverlayView(menuView);
		menuView = null;
		for (MenuCallback l : new ArrayList<MenuCallback>(statusListeners)) {
			l.onMenuDismissed();
		}
	}

	/** The menu was opened with the hardware menu key (true) or from the toolbar. */
	public void setHardMenuKeyState(boolean hardKey) {
		this.hardMenuKey = hardKey;
	}

	public boolean isHardMenuKey() {
		return hardMenuKey;
	}

	/** The screen turned: the menu is laid out anew. */
	public void screenRotated() {
		if (isShowing()) {
			menuView.requestLayout();
		}
	}

	/** The page the menu's items act on. */
	public void updateStatus(WebPage page) {
		this.page = page;
	}

	public WebPage getPage() {
		return page;
	}
}
