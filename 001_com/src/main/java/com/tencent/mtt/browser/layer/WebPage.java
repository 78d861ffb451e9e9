package com.tencent.mtt.browser.layer;

import android.view.View;

/**
 * A page shown in a tab window (MainFrame): a web page or a native page.
 */
public interface WebPage {
	enum SnapshotMode {
		NONE, VISIBLE, FULL
	}

	View getView();

	void loadUrl(String url);

	String getUrl();

	String getTitle();

	void active();

	void deactive();

	boolean canGoBack();

	void goBack();

	boolean canGoForward();

	void goForward();

	void reload();

	void stopLoading();

	void destroy();
}
