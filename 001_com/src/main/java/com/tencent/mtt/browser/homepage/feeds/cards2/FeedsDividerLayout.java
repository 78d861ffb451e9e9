/*
 * A card row with two centred text tabs. Thin horizontal lines run from the side paddings to just
 * short of the tabs. A click asks the attached HomeCardListener to refresh and reports a stat
 * tagged with the tab id from the last bind. The protected fields let FeedsUpdateLayout reuse the
 * tabs with other text and turn off the lines.
 */
package com.tencent.mtt.browser.homepage.feeds.cards2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.data.FeedsStatReporter;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.view.feeds.HomeCardItem;
import com.tencent.mtt.browser.homepage.view.feeds.HomeCardListener;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDividerCard;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;
import com.tencent.mttkankan.R;

public class FeedsDividerLayout extends QBLinearLayout implements HomeCardItem, HomeDividerCard {

	private static final String leftText = ResourceUtils.getString(FeedsResIds.FeedsStringIds.feeds_refresh_left_text);
	private static final String rightText = ResourceUtils.getString(FeedsResIds.FeedsStringIds.feeds_refresh_right_text);
	private static final int tabPadding = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.feeds_divider_item_size);
	private static final int dividerMargin = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.feeds_divider_margin);

	/**
	 * Both tabs wrap their content and are centred by the horizontal layout. dispatchDraw() reads
	 * their left and right edges to end the lines.
	 */
	protected SimpleImageTextView leftTab = null;
	protected SimpleImageTextView rightTab = null;
	protected HomeCardListener listener = null;
	/**
	 * Subclasses can set this to false to skip the side lines.
	 */
	protected boolean showDivider = true;
	protected Paint dividerPaint = new Paint();
	/**
	 * Taken from the bound Bundle's "tabId" entry. It defaults to 0 when the key is missing and is
	 * used in every stat string.
	 */
	protected int tabId = 0;

	public FeedsDividerLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setOrientation(HORIZONTAL);
		setBackgroundNormalIds(QBStyleConstants.DEFAULT, "theme_home_feeds_item_split_refresh_bg");
		dividerPaint.setColor(ResourceUtils.getColor("theme_home_feeds_item_divider_color"));

		leftTab = new SimpleImageTextView(context);
		leftTab.setTextSizePx(ResourceUtils.getDimension(FeedsResIds.FeedsDimenIds.feeds_divider_text_size));
		leftTab.setTextColorNormalPressIds(R.color.insideapp_tab_text_nomal_color, R.color.insideapp_fresh_text_press_color);
		leftTab.setText(leftText);
		addView(leftTab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		rightTab = new SimpleImageTextView(context);
		rightTab.setTextSizePx(ResourceUtils.getDimension(FeedsResIds.FeedsDimenIds.feeds_divider_text_size));
		rightTab.setTextColorNormalPressIds(R.color.insideapp_fresh_image_nomal_color, R.color.insideapp_tab_image_pressed_color);
		rightTab.setText(rightText);
		addView(rightTab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public static int getTabPadding(Object data) {
		return tabPadding;
	}

	@Override
	public void onStateChanged(int state) {
	}

	@Override
	public void setListener(HomeCardListener listener) {
		this.listener = listener;
	}

	@Override
	public void bindData(Object data, boolean switchSkin) {
		if (data instanceof Bundle) {
			// A Bundle without the key gives 0. Data that is not a Bundle leaves the previous
			// tabId in place.
			tabId = ((Bundle) data).getInt("tabId", 0);
			// The ADHF8_..._2 stat is sent only when the bind comes with switchSkin set to true.
			if (switchSkin) {
				FeedsStatReporter.getInstance().report(String.format("ADHF8_%d_2", tabId));
			}
		}
	}

	@Override
	public void onVisibilityChanged(boolean inOrOut) {
	}

	@Override
	public void onRecycle() {
	}

	@Override
	public void reportClick() {
		// Without a listener, the click neither refreshes nor reports.
		if (listener != null) {
			listener.refresh();
			FeedsStatReporter.getInstance().report(String.format("ADHF8_%d_1", tabId));
		}
	}

	@Override
	public int getViewType() {
		return 65534;
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		// Drawn after the children, so the lines sit on top. For example, with a side padding of
		// 16, a left tab starting at 100 and a margin of 8, the left line runs from x = 16 to x =
		// 92 at half the height.
		super.dispatchDraw(canvas);
		if (showDivider) {
			// horizontal lines on both sides of the two tabs
			int y = getHeight() / 2;
			canvas.drawLine(HomeDimens.sidePadding, y, leftTab.getLeft() - dividerMargin, y, dividerPaint);
			canvas.drawLine(rightTab.getRight() + dividerMargin, y, getWidth() - HomeDimens.sidePadding, y, dividerPaint);
		}
	}

	@Override
	public void switchSkin() {
		// The line colour lives in a plain Paint that the skin system does not update. It is
		// re-read here and invalidate() redraws the lines.
		dividerPaint.setColor(ResourceUtils.getColor("theme_home_feeds_item_divider_color"));
		super.switchSkin();
		invalidate();
	}
}
