package com.tencent.mtt.browser.homepage.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.browser.homepage.view.fastlink.FastLinkView;

/**
 * The lower part of the home page: the fast links, and the content of the page attached to the
 * home container. While the fast links float over the page they leave this bar.
 */
public class BottomBarView extends LinearLayout {
	private final FastLinkView fastLinkView;
	private HomepagePage page = null;
	private boolean fastLinkFloating = false;
	private boolean nightMode = false;
	private boolean shown = false;

	public BottomBarView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		fastLinkView = new FastLinkView(context);
		addView(fastLinkView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * With a page attached, the bar takes all the height it is offered, so the page fills the
	 * rest of the home page.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (page != null && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public FastLinkView getFastLinkView() {
		return fastLinkView;
	}

	public void setFastLinkFloating(boolean floating) {
		fastLinkFloating = floating;
	}

	public boolean isFastLinkFloating() {
		return fastLinkFloating;
	}

	/**
	 * Shows the page under the fast links.
	 */
	public void attachPage(HomepagePage page) {
		if (this.page == page)
			return;
		if (this.page != null)
			detachPage(this.page);
		this.page = page;
		if (page != null) {
			if (page.getParent() instanceof ViewGroup)
				((ViewGroup) page.getParent()).removeView(page);
			addView(page, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			if (shown)
				page.active();
		}
	}

	public void detachPage(HomepagePage page) {
		if (page != null && this.page == page) {
			page.deactive();
			removeView(page);
			this.page = null;
		}
	}

	public HomepagePage getPage() {
		return page;
	}

	public void onShow() {
		shown = true;
		if (page != null)
			page.active();
	}

	public void onHide() {
		shown = false;
		if (page != null)
			page.deactive();
	}

	public void onDataRefresh() {
		if (page != null)
			page.refreshContent();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return page != null && page.onKeyDown(keyCode, event);
	}

	public void setNightMode(boolean night) {
		nightMode = night;
		setAlpha(night ? 0.8f : 1f);
	}

	/**
	 * While the page scrolls (type 1 by touch, 2 by fling) the fast links stay where they are.
	 */
	public void updateScroll(boolean isScrolling, int type) {
		fastLinkView.setEnabled(!isScrolling);
	}
}
