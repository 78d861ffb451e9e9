/*
 * Reuses the divider row as an "update" prompt. It sets its own background and tab texts and hides
 * the side lines. Each bind reads the tab id and a boot flag from a Bundle and reports an exposure
 * stat. A click refreshes through the listener and reports a click stat from the same family,
 * ADHF6 when the row came from boot and ADHF15 otherwise.
 */
package com.tencent.mtt.browser.homepage.feeds.cards2;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.data.FeedsStatReporter;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;

public class FeedsUpdateLayout extends FeedsDividerLayout {

	private static final String updateTitle = ResourceUtils.getString(FeedsResIds.FeedsStringIds.feeds_update_left_text);
	private static final String updateSubtitle = ResourceUtils.getString(FeedsResIds.FeedsStringIds.feeds_update_right_text);
	private static final int updatePadding = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.feeds_update_item_size);

	/**
	 * This flag belongs to each instance. A click reports with the flag from the most
	 * recent bind of this update layout.
	 */
	private boolean fromBoot = false;

	public FeedsUpdateLayout(Context context) {
		super(context);
		setBackgroundNormalIds(QBStyleConstants.DEFAULT, "theme_home_feeds_item_split_update_bg");
		leftTab.setText(updateTitle);
		rightTab.setText(updateSubtitle);
		// Turns off the inherited side lines in dispatchDraw().
		showDivider = false;
	}

	public static int getUpdatePadding(Object data) {
		return updatePadding;
	}

	@Override
	public void bindData(Object data, boolean switchSkin) {
		if (data instanceof Bundle) {
			tabId = ((Bundle) data).getInt("tabId", 0);
			// A missing "isBoot" key counts as false. Data that is not a Bundle leaves both tabId
			// and this flag as they were.
			fromBoot = ((Bundle) data).getBoolean("isBoot", false);

			if (fromBoot) {
				FeedsStatReporter.getInstance().report(String.format("ADHF6_%d_1", tabId));
			} else {
				FeedsStatReporter.getInstance().report(String.format("ADHF15_%d_1", tabId));
			}
		}
	}

	@Override
	public void reportClick() {
		// As in the parent class, a click without a listener does nothing, not even a report.
		if (listener != null) {
			listener.refresh();

			if (fromBoot) {
				FeedsStatReporter.getInstance().report(String.format("ADHF6_%d_2", tabId));
			} else {
				FeedsStatReporter.getInstance().report(String.format("ADHF15_%d_2", tabId));
			}
		}
	}

	@Override
	public int getViewType() {
		// A constant view type, distinct from the parent's 65534, so the two rows are created
		// separately.
		return 65532;
	}
}
