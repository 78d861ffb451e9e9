/*
 * Opens the novel window straight on its store page and checks the store and search URLs it shows
 * against the test's server. The main activity is set up first. Then a NovelProxyActivity is built
 * from an intent asking for app type 0 and the store page. Each shown URL is checked for its
 * prefix and fetched to check the HTML title, and the title bar's search button moves the same
 * store page to the search URL.
 */
package com.tencent.mtt.external.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.external.novel.base.content.NovelContainer;
import com.tencent.mtt.external.novel.content.NovelStorePage;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.external.novel.outhost.NovelInterfaceImpl;
import com.tencent.mtt.standin.WupStandInServer;
import com.tencent.mttkankan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * From the start: the novel window opens the store page, which shows the store of the app's server
 * (the stand-in server); its search button shows the server's search page.
 */
@RunWith(RobolectricTestRunner.class)
public class NovelStoreJobTest {
	/**
	 * Returns a page's whole body after asserting an HTTP 200 and an HTML content type. The
	 * Scanner's "\A" delimiter matches only the start of input, so next() reads the stream as one
	 * token, and an empty body makes next() throw.
	 */
	static String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		assertTrue(c.getContentType().startsWith("text/html"));
		InputStream in = c.getInputStream();
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void storeShowsTheServersStoreAndSearchOpensItsSearchPage() throws Exception {
		WupStandInServer server = new WupStandInServer().start(0);
		WupServerManager.setServerConfig(server.getAddress());
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();

			Intent intent = new Intent(main, NovelProxyActivity.class);
			// This 0 is the apptype=0 that the URLs below must carry.
			intent.putExtra("app_type", 0);
			intent.putExtra("page_id", NovelInterfaceImpl.PAGE_STORE);
			NovelProxyActivity window = Robolectric.buildActivity(NovelProxyActivity.class, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			NovelStorePage store = (NovelStorePage) ((NovelContainer) window.getNovelInterface().getNovelContainer()).getCurrentPage();
			assertTrue(store.isShown());
			String shown = store.getCurrentUrl();
			assertTrue(shown, shown.startsWith(server.fileUrl("novel/store?apptype=0")));
			assertTrue(fetch(shown).contains("<title>Novel store</title>"));

			TextView search = window.findViewById(101);
			assertEquals("the title bar's search button tells what it is", window.getString(R.string.search), search.getText().toString());
			search.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The search opens in the same store page, so its URL is read again from that page.
			shown = store.getCurrentUrl();
			assertTrue(shown, shown.startsWith(server.fileUrl("novel/search?apptype=0")));
			assertTrue(fetch(shown).contains("<title>Search books</title>"));
		} finally {
			WupServerManager.setServerConfig("");
			server.stop();
		}
	}
}
