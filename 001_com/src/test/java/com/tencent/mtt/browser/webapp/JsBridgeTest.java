/*
 * Builds one JsBridge over a fresh platform WebView before each test and checks what the bridge
 * writes back into that view. The callback test reads the last loaded URL from the WebView shadow.
 * The push test switches the page's address between two calls and reads the switch back through
 * the same PushJsInterface.
 */
package com.tencent.mtt.browser.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.push.tips.TipsConfigManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * A page's JS call is answered through its callback in the page; only the browser's own (trusted)
 * pages may change a push switch; an unknown API module answers nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsBridgeTest {
	private WebView web;
	private JsBridge bridge;

	@Before
	public void setUp() {
		// The static app context is set and the tips configuration is cleared before each test, so
		// a push switch set in one test does not carry into the next.
		AppContext.context = RuntimeEnvironment.getApplication();
		TipsConfigManager.getInstance().clear();
		web = new WebView(AppContext.context);
		bridge = new JsBridge(web);
	}

	@Test
	public void callbackRunsInPage() throws Exception {
		bridge.sendSuccess("onDone", new JSONObject().put("ret", "ok"));
		// The expected string shows that sendSuccess adds "result":0 to the given object and wraps
		// the callback name in parentheses before .call(this, ...).
		assertEquals("javascript:(onDone).call(this,{\"ret\":\"ok\",\"result\":0})",
				Shadows.shadowOf(web).getLastLoadedUrl());
		assertNull(new X5JsInterface(bridge).exec("qb.none", "any", "cb", "{}"));
	}

	@Test
	public void onlyTrustedPagesSwitchPush() {
		PushJsInterface push = new PushJsInterface(bridge);
		web.loadUrl("http://127.0.0.1/page.html");
		push.setPushEnabled(111, false);
		assertTrue(push.isPushEnabled(111));

		web.loadUrl("qb://setting/push");
		push.setPushEnabled(111, false);
		assertFalse(push.isPushEnabled(111));
	}
}
