/*
 * Drives a whole reading flow under Robolectric. It builds the main activity, zips a two-chapter
 * EPUB into the app's files and adds it to the shelf store. It then opens the shelf by its
 * address, clicks the book's row and turns pages until the end-of-book page shows, and finally
 * calls that page's script bridge. A WUP server is set up around each case so the shelf's
 * configuration sync gets an answer. Between steps the main looper is idled and `settle` is called
 * in bounded loops, because the shelf rows, page switches and statistics all arrive
 * asynchronously.
 */
package com.tencent.mtt.external.novel.afterread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.tencent.mtt.external.novel.NovelJobsTest.find;
import static com.tencent.mtt.external.novel.NovelJobsTest.settle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.stat.StatDataStore;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.url.UrlHandler;
import com.tencent.mtt.external.novel.base.content.NovelContainer;
import com.tencent.mtt.external.novel.base.core.EpubBookTest;
import com.tencent.mtt.external.novel.base.core.NovelFileUtils;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.external.novel.outhost.NovelInterfaceImpl;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * From the start: a local EPUB on the novel shelf opens on the module's EPUB page, turns into its next chapter,
 * and past its last page shows the end-of-book page (as the configuration that comes with the shelf's sync allows).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NovelContentEpubPageTest {
	/**
	 * Created in `startServer` and stopped in `stopServer`, so each test method gets its own
	 * server.
	 */
	WupStandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new WupStandInServer().start(0);
		// The module's WUP requests are pointed at this server's address for the duration of the
		// case.
		WupServerManager.setServerConfig(server.getAddress());
	}

	@After
	public void stopServer() {
		// The configuration is cleared before stopping, so later code does not keep sending to a
		// server that is gone.
		WupServerManager.setServerConfig("");
		server.stop();
	}

	/** The shelf row (a list child) whose first text is the title, or -1. */
	static int row(View v, String title) {
		// Only the direct children of `v` are checked, and a `v` that is not a `ViewGroup` gives
		// -1 at once. The index is the row's position among the `ListView`'s child views, which is
		// what `performItemClick` takes below.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View child = ((ViewGroup) v).getChildAt(i);
			if (title.equals(firstText(child)))
				return i;
		}
		return -1;
	}

	/**
	 * Depth-first in child order: the first `TextView` found wins, even if its text is empty.
	 * Returns null when the subtree holds no `TextView`.
	 */
	static String firstText(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = firstText(((ViewGroup) v).getChildAt(i));
			if (t != null)
				return t;
		}
		return null;
	}

	@Test
	public void aLocalEpubOnTheShelfOpensOnTheEpubPageTurnsIntoItsNextChapterAndEndsOnTheEndOfBookPage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		File file = new File(main.getFilesDir(), "rivers.epub");
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < 60; i++)
			body.append("<p>第").append(i).append("段，河边有座桥，桥上有个老人在讲故事。</p>");
		// The `container.xml` entry points at `content.opf`, whose spine orders `a.xhtml` before
		// `b.xhtml`. That gives two chapters, each a heading plus the 60 repeated paragraphs built
		// above, enough to span several pages.
		String[] entries = { "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"content.opf\"/></rootfiles></container>",
				"content.opf", "<package><manifest><item id=\"a\" href=\"a.xhtml\"/><item id=\"b\" href=\"b.xhtml\"/></manifest>"
						+ "<spine><itemref idref=\"a\"/><itemref idref=\"b\"/></spine></package>",
				"a.xhtml", "<html><body><h2>上游</h2>" + body + "</body></html>", "b.xhtml", "<html><body><h2>下游</h2>" + body + "</body></html>" };
		EpubBookTest.zip(file, entries);
		NovelBookInfo book = NovelFileUtils.createBookInfo(file.getPath());
		NovelInterfaceImpl.getInstance().sContext.getBookStore().insertBook(book, 0);

		// the novel shelf's address opens the novel window (125) on the shelf; a click on the book opens it
		shadowOf(main.getApplication()).clearNextStartedActivities();
		assertEquals("", UrlHandler.handleUrl("qb://ext/novel/shelf?ch=001203"));
		Intent started = shadowOf(main.getApplication()).getNextStartedActivity();
		NovelProxyActivity window = Robolectric.buildActivity(NovelProxyActivity.class, started).setup().get();
		NovelContainer container = (NovelContainer) window.getNovelInterface().getNovelContainer();
		ListView list = find(container, ListView.class);
		// Runs at most 60 rounds of 100 ms of looper time. It stops only when both the book's row
		// is listed and the system configuration from the sync is present, since the end-of-book
		// page depends on that configuration.
		for (int i = 0; i < 60 && (row(list, "rivers") < 0 || NovelInterfaceImpl.getInstance().sContext.getSysConfig() == null); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the shelf loads a moment after it shows
			settle(container, 50);
		}
		int row = row(list, "rivers");
		assertTrue("the book's row", row >= 0);
		// The same index serves as the clicked position, with 0 as the item id.
		list.performItemClick(list.getChildAt(row), row, 0);
		settle(container, 1500);

		// The cast throws `ClassCastException` if the book opened on some other page type.
		NovelContentEpubPage page = (NovelContentEpubPage) container.getCurrentPage();
		assertNotNull(page.reader);
		assertEquals(book.bookId, page.bookInfo.bookId);
		assertEquals(2, page.bookInfo.chapterCount);
		assertEquals(1, page.bookInfo.getCurrentSerialId());
		// `i` runs from 0 to `pages` inclusive, so the action is done `pages + 1` times: one more
		// than the first chapter's page count, which moves past its last page.
		for (int i = 0, pages = page.reader.getPageCount(); i <= pages; i++)
			page.reader.doAction(17, null, null);
		assertEquals("the next chapter shows", 2, page.bookInfo.getCurrentSerialId());

		// Up to 100 more actions, stopping as soon as the container shows a page other than the
		// EPUB page.
		for (int i = 0; i < 100 && container.getCurrentPage() == page; i++)
			page.reader.doAction(17, null, null);
		settle(container, 300);
		NovelContentAfterPage after = (NovelContentAfterPage) container.getCurrentPage();
		assertEquals(book.bookId, after.bookData.bookId);
		assertTrue(after.afterReadView.webView.getUrl().startsWith("http://afterread.example/recommend?bookid="));

		// the page's script calls the window's "novel" bridge: going to a chapter's forum is counted
		Object bridge = shadowOf(after.afterReadView.webView.getSysWebView()).getJavascriptInterface("novel");
		java.lang.reflect.Method command = bridge.getClass().getMethod("command", String.class, String.class);
		command.setAccessible(true);
		command.invoke(bridge, "gotopage", "{\"page\":\"forums\",\"url\":\"http://reader-home.example/book/1#chapter/2\"}");
		// Polls with up to 50 settles until the behaviour counter appears in the current
		// statistics.
		for (int i = 0; i < 50 && StatDataStore.getInstance().getCurrent().behaviorPvs.get("AKH14") == null; i++)
			settle(container, 50);
		assertNotNull(StatDataStore.getInstance().getCurrent().behaviorPvs.get("AKH14"));
	}
}
