package com.tencent.mtt.browser.layer;

/** Told when the page in front changes (another tab window comes forward or one is closed). */
public interface PageChangeListener {
	void onPageChanged();
}
