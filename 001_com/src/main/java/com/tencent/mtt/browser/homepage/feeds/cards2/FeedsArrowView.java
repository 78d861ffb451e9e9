/*
 * A feed card cell that shows the item title on the left and draws a themed arrow at its right
 * padding edge. Every bind records a stat entry and an exposure for the item. A click opens the
 * item's URL. All instances share one arrow drawable and paint, and the static block prepares them
 * when the class loads.
 */
package com.tencent.mtt.browser.homepage.feeds.cards2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.data.FeedsCardItem;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.view.feeds.HomeCardItem;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

public class FeedsArrowView extends SimpleImageTextView implements HomeCardItem {

	private static final int itemWidth = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.feeds_arrow_item_size);
	private static final int arrowSize = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.feeds_arrow_size);

	private static Drawable arrowDrawable = null;
	/**
	 * Used only to hold the night-mode alpha (102 or 255) that loadArrow() copies onto the
	 * drawable.
	 */
	private static Paint arrowPaint = null;
	static {
		arrowPaint = new Paint();
		loadArrow();
	}

	private FeedsCardItem item;

	public FeedsArrowView(Context context) {
		super(context);
		setBackgroundNormalPressIds(QBStyleConstants.DEFAULT, "theme_home_feeds_item_normal_bg", QBStyleConstants.DEFAULT, "theme_home_feeds_item_pressed_bg");
		this.setPadding(HomeDimens.sidePadding, 0, HomeDimens.sidePadding, 0);
		setTextSizePx((float) ResourceUtils.getDimension(FeedsResIds.FeedsDimenIds.feeds_text_size));
		setTextColorNormalIds("theme_home_feeds_qb_color_a1");
		setTextGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * Returns the same resource width for any data.
	 */
	public static int getItemWidth(Object data) {
		return itemWidth;
	}

	@Override
	public void onStateChanged(int state) {
	}

	@Override
	public void bindData(Object data, boolean switchSkin) {
		if (data instanceof FeedsCardItem) {
			item = (FeedsCardItem) data;
			setText(item.title);
			
			// These run on every bind, so rebinding the same item records its exposure again.
			HomepageViewUtils.reportStat("ADHF20_%d", item.id);
			HomepageViewUtils.statExposure(item.id);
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
		if (item != null) {
			HomepageViewUtils.openUrl(item.url, item.id);
			HomepageViewUtils.statClick(item.id);
		}
	}

	@Override
	public int getViewType() {
		return 65530;
	}

	/**
	 * Public, so it can be called again to reload the drawable and reapply the night-mode alpha.
	 * Calling mutate() before setAlpha() keeps the alpha change from reaching other users of the
	 * same drawable resource. A null drawable is tolerated, and onDraw() then skips the arrow.
	 */
	public static void loadArrow() {
		arrowDrawable = ResourceUtils.getDrawable("theme_item_arrow_normal");
		if (arrowDrawable != null) {
			arrowDrawable.setBounds(0, 0, arrowSize, arrowSize);
		}
		arrowPaint.setAlpha(BrowserSettingHelper.getInstance().isNightMode() ? 102 : 255);
		if (arrowDrawable != null) {
			arrowDrawable = arrowDrawable.mutate();
			arrowDrawable.setAlpha(arrowPaint.getAlpha());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// arrow sits at the right padding edge, vertically centred
		canvas.save();
		// For example, a width of 400, right padding of 20 and arrowSize of 24 give x = 356. A
		// height of 60 gives y = (60 - 24) / 2 = 18.
		canvas.translate(getWidth() - getPaddingRight() - arrowSize, (getHeight() - arrowSize) / 2);
		if (arrowDrawable != null) {
			arrowDrawable.draw(canvas);
		}
		canvas.restore();

	}
}
