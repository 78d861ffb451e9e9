package com.tencent.mtt.external.setting;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Test-only stand-in for the renderer's paging (Robolectric's WebView has no content, so its
 * pageDown/pageUp answer false): records each call and answers that the page moved.
 */
@Implements(WebView.class)
public class ShadowPagingWebView extends ShadowWebView {
	static final StringBuilder calls = new StringBuilder();

	@Implementation
	protected boolean pageDown(boolean bottom) {
		calls.append("down ");
		return true;
	}

	@Implementation
	protected boolean pageUp(boolean top) {
		calls.append("up ");
		return true;
	}
}
