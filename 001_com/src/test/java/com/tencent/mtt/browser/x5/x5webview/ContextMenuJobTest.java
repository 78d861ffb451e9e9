/*
 * Starts MainActivity and opens a page through a VIEW intent sent with newIntent. It then sets the
 * platform WebView's hit-test result through its shadow, long-presses the X5 wrapper view, and
 * works with the dialog that ShadowDialog saw last. The first test checks two menu items by their
 * effects: the window count and current URL, and then the clipboard. The second test checks that
 * an edit popup keeps its window position across a switch to landscape.
 */
package com.tencent.mtt.browser.x5.x5webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.popup.EditPopupDialog;
import com.tencent.mtt.browser.popup.WebContextMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

/**
 * A long press on a link of the page shows the page's context menu; its "open in background" item
 * opens the link in a new window behind the current one, and "copy link" puts the link on the
 * clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class ContextMenuJobTest {

	private static final String LINK = "http://page.example/b.html";

	/**
	 * The anchor hit-test result is set before the press so the press sees a link at LINK; each
	 * call gives a fresh menu.
	 */
	private static Dialog longPressLink(com.tencent.smtt.sdk.WebView page) {
		// The wrapper's first child is taken as the platform WebView whose shadow carries the hit
		// test.
		WebView web = (WebView) page.getChildAt(0);
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, LINK));
		assertTrue("the long press is taken", page.performLongClick());
		ShadowLooper.idleMainLooper();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue("the context menu shows", menu instanceof WebContextMenu && menu.isShowing());
		return menu;
	}

	@Test
	public void longPressOnLinkOpensItInBackgroundOrCopiesIt() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.example/a.html")));
		ShadowLooper.idleMainLooper();
		X5WebView page = BrowserEngine2.getInstance().getCurrentWebView();
		com.tencent.smtt.sdk.WebView web = page.getRealWebView();
		// The count before the click is the base for the +1 check below.
		int windows = TabWindowManager.getInstance().getWindowCount();

		// View 500 of the menu is clicked. The asserts expect one more window while the current
		// window keeps a.html.
		longPressLink(web).getWindow().getDecorView().findViewById(500).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("a new window opens", windows + 1, TabWindowManager.getInstance().getWindowCount());
		assertEquals("behind the page", "http://page.example/a.html",
				TabWindowManager.getInstance().getCurrentWindow().getUrl());

		// A second long press opens a new menu. View 503 is then expected to leave LINK as the
		// first clip item.
		longPressLink(web).getWindow().getDecorView().findViewById(503).performClick();
		ShadowLooper.idleMainLooper();
		ClipboardManager clip = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(LINK, clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void editPopupOfAFieldStaysAtItWhenTheScreenTurns() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.example/form.html")));
		ShadowLooper.idleMainLooper();
		com.tencent.smtt.sdk.WebView page = BrowserEngine2.getInstance().getCurrentWebView().getRealWebView();
		WebView web = (WebView) page.getChildAt(0);
		// A tap (down and up at 100,100) followed by 200 ms of idling lets the page ask for a
		// script value. Robolectric runs no page script, so the last evaluate callback is answered
		// by hand with a JSON string.
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"text\\nhello\"");
		// EDIT_TEXT_TYPE with no extra makes the long press land on a text field.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.EDIT_TEXT_TYPE, null));
		assertTrue(page.performLongClick());
		ShadowLooper.idleMainLooper();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue("the field's popup shows", popup instanceof EditPopupDialog && popup.isShowing());
		// The popup's window x and y before the turn are the reference for the asserts after it.
		int x = popup.getWindow().getAttributes().x;
		int y = popup.getWindow().getAttributes().y;

		// The land qualifier plus a configuration change sent to the application act as the screen
		// turning. The 600 ms idle lets work posted with up to that delay run.
		RuntimeEnvironment.setQualifiers("+land");
		RuntimeEnvironment.getApplication().onConfigurationChanged(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals("the turned popup stays at the field", x, popup.getWindow().getAttributes().x);
		assertEquals(y, popup.getWindow().getAttributes().y);
	}
}
