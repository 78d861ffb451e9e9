package com.tencent.mtt.external.search.input;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.layer.LayerManager;
import com.tencent.mtt.search.panel.SearchPanel;

/**
 * Opens the search input over the browser (the home page's search box and the search shortcut):
 * a search panel in the given mode is laid over the page and taken off when it is dismissed.
 */
public class ShortcutManager {
	private static ShortcutManager sInstance;
	private SearchPanel panel;

	public static synchronized ShortcutManager getInstance() {
		if (sInstance == null) {
			sInstance = new ShortcutManager();
		}
		return sInstance;
	}

	public boolean isShowing() {
		return panel != null;
	}

	/**
	 * Shows the search panel (mode 2: the address search, else the web search); animated when
	 * asked. voice: the panel starts with voice input (the voice part decides; not used here).
	 */
	public void open(int mode, boolean animate, boolean voice) {
		Activity activity = FunctionWindowManager.getInstance().getMainActivity();
		if (activity == null || panel != null) {
			return;
		}
		final SearchPanel p = new SearchPanel(activity, mode, null);
		panel = p;
		p.setDismissListener(new SearchPanel.DismissListener() {
			@Override
			public void onDismiss() {
				LayerManager.getInstance().removeSearchView();
				panel = null;
			}
		});
		LayerManager.getInstance().setSearchView(p, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		p.show(animate);
	}
}
