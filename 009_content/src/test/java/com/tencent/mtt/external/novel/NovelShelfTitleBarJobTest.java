package com.tencent.mtt.external.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.external.novel.afterread.NovelShelfPage;
import com.tencent.mtt.external.novel.base.content.NovelContainer;
import com.tencent.mtt.external.novel.content.NovelStorePage;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * From the start: a page's link opens the shelf in the novel window (125); the store button of the
 * shelf's title bar shows the store of the app's server (the stand-in server); back on the shelf, its
 * writing button shows the server's personal centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NovelShelfTitleBarJobTest {
	@Test
	public void aPageLinkOpensTheShelfWhoseTitleBarStoreAndWritingButtonsShowTheServersPages() throws Exception {
		WupStandInServer server = new WupStandInServer().start(0);
		WupServerManager.setServerConfig(server.getAddress());
		// The finally block clears the server config and stops the server even when an assertion
		// fails.
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			new OpenRequest(server.fileUrl("novel/store")).setRequestType(1).open();
			shadowOf(Looper.getMainLooper()).idle();
			WebView web = NovelJobsTest.find(TabWindowManager.getInstance().getCurrentWindow().getView(), WebView.class);
			// True means the client handles the link itself instead of loading it, and that
			// handling records an activity start.
			assertTrue("the link is the app's", shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "qb://ext/novel/shelf?ch=001203"));
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(NovelProxyActivity.class.getName(), started.getComponent().getClassName());
			// Robolectric only records started activities, so the window is built here from the
			// recorded intent.
			NovelProxyActivity window = Robolectric.buildActivity(NovelProxyActivity.class, started).setup().get();
			NovelJobsTest.settle(window.getWindow().getDecorView(), 1500);
			NovelContainer container = (NovelContainer) window.getNovelInterface().getNovelContainer();
			NovelShelfPage shelf = (NovelShelfPage) container.getCurrentPage();

			View store = shelf.findViewById(100);
			assertTrue("the title bar shows its store button", store.isShown() && store.getWidth() > 0);
			store.performClick();
			NovelJobsTest.settle(window.getWindow().getDecorView(), 300);
			NovelStorePage page = (NovelStorePage) container.getCurrentPage();
			String shown = page.getCurrentUrl();
			assertTrue(shown, shown.startsWith(server.fileUrl("novel/store?apptype=0")));
			assertTrue(NovelStoreJobTest.fetch(shown).contains("<title>Novel store</title>"));

			// Back returns to the same shelf page, so the shelf reference taken earlier still
			// finds the writing button.
			window.onBackPressed();
			NovelJobsTest.settle(window.getWindow().getDecorView(), 300);
			shelf.findViewById(110).performClick();
			NovelJobsTest.settle(window.getWindow().getDecorView(), 300);
			// The personal centre also opens as a NovelStorePage in the container.
			shown = ((NovelStorePage) container.getCurrentPage()).getCurrentUrl();
			assertTrue(shown, shown.startsWith(server.fileUrl("novel/personalcenter?apptype=0")));
			assertTrue(NovelStoreJobTest.fetch(shown).contains("<title>Personal centre</title>"));
		} finally {
			WupServerManager.setServerConfig("");
			server.stop();
		}
	}
}
