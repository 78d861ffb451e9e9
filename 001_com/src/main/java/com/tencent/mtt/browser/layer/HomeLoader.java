package com.tencent.mtt.browser.layer;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.browser.homepage.view.HomepageContainerView;

/**
 * Puts the home page (the homepage container: header, quick sites and bottom bar) into a tab
 * window. There is one home view, so it moves to the window that shows home.
 */
public class HomeLoader {

	/** Told once the first window is shown, so that the boot can go on. */
	public interface ReadyListener extends TabContainer.ContainerCallback {
		void onReady();
	}

	public static View load(MainFrame window) {
		View home = HomepageContainerView.getInstance(window.getContext());
		if (home.getParent() != window.getView()) {
			if (home.getParent() instanceof ViewGroup) {
				((ViewGroup) home.getParent()).removeView(home);
			}
			window.addView(home, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		home.setVisibility(View.VISIBLE);
		return home;
	}
}
