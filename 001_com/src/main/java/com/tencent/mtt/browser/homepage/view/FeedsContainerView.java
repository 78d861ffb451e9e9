package com.tencent.mtt.browser.homepage.view;

import android.content.Context;
import android.view.ViewGroup;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.page.BottomBarUtils;
import com.tencent.mtt.external.resources.ResourceIds;

/**
 * The feeds tabs view as the page qb://ext/feeds shows it.
 */
public class FeedsContainerView extends HomeFeedsView {
	public FeedsContainerView(Context context, HomeFeedsCallback callback, boolean isLarge) {
		super(context, callback, isLarge);
	}

	/**
	 * The pages lie between the title bar along the top and the tab bar along the bottom; the tab
	 * bar stays above the toolbar.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setPadding(0, 0, 0, BottomBarUtils.getBottomBarHeight());
		ViewGroup.MarginLayoutParams pages = (ViewGroup.MarginLayoutParams) getViewPager().getLayoutParams();
		pages.topMargin = ResourceUtils.getDimension(ResourceIds.Layout.titleBarHeight);
		pages.bottomMargin = getTab() != null && getTab().getParent() == this ? getTab().getLayoutParams().height : 0;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void active() {
		resumeCurrentCard();
	}

	public void deactive() {
		pauseCurrentCard();
	}

	/**
	 * Image loading was switched on or off: the cards are drawn again.
	 */
	public void onImageLoadConfigChanged() {
		refreshCards();
	}

	public void reload() {
		refreshCurrentCard();
	}
}
