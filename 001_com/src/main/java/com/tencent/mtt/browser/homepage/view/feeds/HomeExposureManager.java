package com.tencent.mtt.browser.homepage.view.feeds;

import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.browser.homepage.data.FeedsItemData;

/**
 * Keeps the one card whose preview plays over its cover. A card obtains the preview view,
 * becomes the current card, and gives the view back with release.
 */
public class HomeExposureManager {
	private static final HomeExposureManager sInstance = new HomeExposureManager();

	private ExposureListener current = null;
	private FeedsItemData currentData = null;
	private View contentView = null;
	private boolean playing = false;

	public static HomeExposureManager getInstance() {
		return sInstance;
	}

	/**
	 * The preview view for this card; a previous card loses it and shows its cover again.
	 */
	public View obtainView(FeedsItemData data, ExposureListener listener) {
		if (current != null && current != listener) {
			ExposureListener old = current;
			stop();
			old.clearContent();
			old.onAction((byte) 1);
		}
		current = listener;
		currentData = data;
		if (contentView == null && listener instanceof View)
			contentView = new FrameLayout(((View) listener).getContext());
		return contentView;
	}

	public View getContentView(FeedsItemData data, ExposureListener listener) {
		return obtainView(data, listener);
	}

	public boolean contains(ExposureListener listener) {
		return listener != null && current == listener;
	}

	public boolean isCurrent(ExposureListener listener) {
		return contains(listener);
	}

	public boolean isActive(ExposureListener listener) {
		return contains(listener) && playing;
	}

	public FeedsItemData getCurrentData() {
		return currentData;
	}

	public void startPlay() {
		if (current != null && !playing) {
			playing = true;
			current.onAction((byte) 2);
		}
	}

	public void stop() {
		playing = false;
	}

	public void deactivate(ExposureListener listener) {
		if (contains(listener)) {
			stop();
			listener.onAction((byte) 1);
		}
	}

	public void release(ExposureListener listener) {
		if (contains(listener)) {
			stop();
			HomepageViewUtils.removeFromParent(contentView);
			current = null;
			currentData = null;
		}
	}
}
