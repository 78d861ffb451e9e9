/*
 * Starts MainActivity under Robolectric and hands it a VIEW intent for a page. It then reaches the
 * system WebView behind the current tab's X5 view to read the JavaScript interfaces registered on
 * it. The x5mtt interface is called the way page script would call it, and a listener on the
 * ShareManager singleton records each share that finishes. Each idleMainLooper call drains the
 * posted work, so the next step sees its result.
 */
package com.tencent.mtt.browser.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.browser.share.ShareManager;
import com.tencent.mtt.browser.share.ShareStateListener;
import com.tencent.mtt.browser.webapp.X5JsInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * A page opened from another app finds the browser's bridges under their JS names; its call
 * to x5mtt.share shares the page through the share module.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeJobTest {

	@Test
	public void pageSharesItselfThroughX5mtt() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Drains the work that setup posted, so newIntent reaches a fully started activity rather
		// than one still booting.
		ShadowLooper.idleMainLooper();
		// The page arrives through newIntent as a VIEW intent to the running browser, the way
		// another app would open it.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.example/a.html")));
		ShadowLooper.idleMainLooper();

		// The shadow of this WebView holds the interfaces registered under their JS names; a
		// lookup under an unregistered name comes back null.
		WebView web = TabWindowManager.getInstance().getCurrentWindow().getX5WebView()
				.getRealWebView().getSystemWebView();
		assertNotNull("the account bridge is there", Shadows.shadowOf(web).getJavascriptInterface("mtt"));
		assertNotNull("the push bridge is there", Shadows.shadowOf(web).getJavascriptInterface("push"));
		// The cast fails with ClassCastException if the object registered as x5mtt is not an
		// X5JsInterface.
		X5JsInterface x5mtt = (X5JsInterface) Shadows.shadowOf(web).getJavascriptInterface("x5mtt");

		// The listener fills this list with finished shares, so it has to be registered before
		// share is called.
		final ArrayList<ShareData> shared = new ArrayList<ShareData>();
		ShareManager.getInstance().addShareStateListener(new ShareStateListener() {
			@Override
			public void onShareFinished(ShareData data, boolean success) {
				shared.add(data);
			}
		});
		// The page's own address is expected to be shareable, with canShareTo answering 1 before
		// anything is shared.
		assertEquals(1, x5mtt.canShareTo("http://page.example/a.html"));
		// The assertions below expect the shared address to be the open page's address, not this
		// empty first argument.
		x5mtt.share("", "A page");
		// The share completes through the main looper, so the listener only hears it after this
		// idle.
		ShadowLooper.idleMainLooper();
		assertEquals(1, shared.size());
		assertEquals("http://page.example/a.html", shared.get(0).getUrl());
		assertEquals("A page", shared.get(0).getTitle());
	}
}
