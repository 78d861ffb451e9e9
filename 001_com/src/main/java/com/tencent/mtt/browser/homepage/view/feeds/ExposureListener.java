package com.tencent.mtt.browser.homepage.view.feeds;

import android.view.View;

import com.tencent.mtt.browser.homepage.data.FeedsItemData;

/**
 * A card that can show a playing preview over its cover (see HomeExposureManager). Actions: 1
 * show the cover again, 2 the preview started.
 */
public interface ExposureListener {
	void clearContent();

	void onAction(byte action);

	void setContentView(View view);

	void onAttach();

	String getTitle();

	String getUrl();

	boolean isLive();

	String getItemId();

	FeedsItemData getItemData();
}
