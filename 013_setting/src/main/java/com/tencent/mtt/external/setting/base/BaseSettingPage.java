package com.tencent.mtt.external.setting.base;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.setting.item.SettingHelper;
import com.tencent.mtt.external.setting.inhost.SettingRes;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.OptionGroupView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBSegmentTabView;

/**
 * A settings page: its children are stacked from top to bottom in the order they are added, each
 * below the previous one's bottom margin. The setting window puts the page in a scroll view and
 * hears sub-page requests through its FlowSaveListener.
 */
public class BaseSettingPage extends QBFrameLayout {
	/** Gap between groups of rows. */
	public static int SECTION_MARGIN;
	/** Gap between rows of one group. */
	public static int itemSpacing;
	/** Gap above the first row of a page. */
	public static int itemTopMargin;
	public static int firstItemMarginTop;

	protected FlowSaveListener pageListener;
	/** Sizes and colours of the rows of the page. */
	protected SettingHelper settingStyle = SettingHelper.getInstance();
	/** Time of the last click the page accepted, for dropping repeated clicks. */
	protected long lastClickTime = 0;

	public BaseSettingPage(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		SECTION_MARGIN = (int) (12 * density + 0.5f);
		itemSpacing = (int) (12 * density + 0.5f);
		itemTopMargin = (int) (12 * density + 0.5f);
		firstItemMarginTop = (int) (16 * density + 0.5f);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setPageListener(FlowSaveListener listener) {
		pageListener = listener;
	}

	/** Asks the setting window to open a sub page: 16 update info, 17 and 21 data-saver pages. */
	public void openSubPage(int pageId, Bundle args) {
		if (pageListener != null) {
			pageListener.openSubPage(pageId, args);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = getPaddingTop() + getPaddingBottom();
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			measureChildWithMargins(child, childWidthSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
			height += lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = Math.max(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			y += lp.topMargin;
			int left = getPaddingLeft() + lp.leftMargin;
			child.layout(left, y, left + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			y += child.getMeasuredHeight() + lp.bottomMargin;
		}
	}

	/** Scrolls the enclosing scroll view so that the item is at its top, once laid out. */
	public void scrollToItem(final View item) {
		post(new Runnable() {
			public void run() {
				int y = item.getTop();
				ViewParent p = getParent();
				View v = BaseSettingPage.this;
				while (p != null && !(p instanceof ScrollView)) {
					if (p instanceof View) {
						y += v.getTop();
						v = (View) p;
					}
					p = p.getParent();
				}
				if (p != null) {
					((ScrollView) p).smoothScrollTo(0, y + v.getTop());
				}
			}
		});
	}

	/** A description line of the page's text style, spaced below the row above. */
	protected HeadTextView createHeadText() {
		HeadTextView text = new HeadTextView(getContext());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		int side = ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.settingDescMarginSide);
		lp.setMargins(side, ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.settingDescMarginTop), side, 0);
		text.setLayoutParams(lp);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		text.setTextColor(ResourceUtils.getColor(SettingRes.ColorIds.settingDescText));
		return text;
	}

	/** A group of exclusive options, below the page top; the listener hears the chosen index. */
	protected OptionGroupView createOptionGroup(OptionGroupView.OnOptionSelectedListener listener, String... options) {
		OptionGroupView group = new OptionGroupView(getContext(), listener, options);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = itemTopMargin;
		group.setLayoutParams(lp);
		group.setBackgroundColorId(SettingRes.ColorIds.option_container_bg);
		return group;
	}

	/** Gives a tab of a segment control the page's colours. */
	protected void setupTabItem(QBSegmentTabView.Tab tab) {
		if (tab == null)
			return;
		tab.setBackgroundNormalIds(0, SettingRes.ColorIds.modeTabItemBackground);
		tab.label.setTextColor(ResourceUtils.getColor(SettingRes.ColorIds.modeTabText));
	}

	/** Fades the view in over the given milliseconds. */
	protected void showWithAnimation(View view, int duration) {
		view.setVisibility(View.VISIBLE);
		view.setAlpha(0f);
		view.animate().alpha(1f).setDuration(duration).start();
	}

	/** Fades the view out over the given milliseconds, then hides it. */
	protected void hideWithAnimation(final View view, int duration) {
		view.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
			public void run() {
				view.setVisibility(View.GONE);
			}
		}).start();
	}

	/** Called each time the page is shown. */
	public void onPageActive() {
	}

	/** Called when the page is attached to its window; onDetached undoes it. */
	public void onAttached() {
	}

	public void onDetached() {
	}

	/** Called after a skin switch, once the page's own views have switched. */
	public void onSkinChanged() {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		onAttached();
		onPageActive();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		onDetached();
	}

	@Override
	public void switchSkin() {
		super.switchSkin();
		onSkinChanged();
	}
}
