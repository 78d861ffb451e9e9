/*
 * Shows the search guide cards as a vertical stack pinned to the bottom of the activity's content
 * view, raised by the bottom bar's height. show() rebuilds the cards and attaches the popup once;
 * release() detaches it and drops the cards, so a later show() attaches it again.
 */
package com.tencent.mtt.search.guide;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.browser.layer.MainFrame;
import com.tencent.mtt.browser.page.BottomBarUtils;

import java.util.List;

/** The search guide popup: a column of guide cards over the bottom of the activity's content, above the toolbar. */
public class GuidePopup extends LinearLayout {
	private MainFrame mainWindow;

	public GuidePopup(Activity activity) {
		super(activity);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.rgb(0xdd, 0xe3, 0xea));
	}

	public void show(List<GuideItem> items, Activity activity, SearchGuideListener listener) {
		// Old cards are removed first, so calling show() again replaces the list instead of
		// appending to it.
		removeAllViews();
		for (GuideItem item : items) {
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// The 1-pixel gap lets the popup's background color show as a line between cards.
			lp.topMargin = 1;
			addView(new GuideCard(activity, item, listener), lp);
		}
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// If the popup is already attached, only its cards change; adding a view that already has
		// a parent would throw.
		if (content != null && getParent() == null) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			lp.bottomMargin = BottomBarUtils.getBottomBarHeight();
			content.addView(this, lp);
		}
	}

	/** The browser window the guide belongs to. */
	public void setMainWindow(MainFrame mainWindow) {
		this.mainWindow = mainWindow;
	}

	public MainFrame getMainWindow() {
		return mainWindow;
	}

	/** Takes the popup off the screen. */
	public void release() {
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		removeAllViews();
	}

	public void switchSkin() {
		invalidate();
	}
}
