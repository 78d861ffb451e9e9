/*
 * Tests, under Robolectric with native graphics, the path from the zone's content URL to the EPUB
 * reading page. epub writes a two-chapter book and settle repeatedly lays out a view and drains
 * the main looper so background work can land. Each test puts a book in the zone's book store,
 * handles the URL, builds the NovelProxyActivity from the started intent and checks the
 * EpubContentPage it shows. The first test pages a local book into its second chapter and reads
 * the position back after deactive. The second points WupServerManager at a server it starts,
 * checks the stored book info and key, and sets each payment answer through APMidasPayAPI; its
 * finally block restores the config.
 */
package com.tencent.mtt.external.novel.zone.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.browser.url.UrlHandler;
import com.tencent.mtt.external.novel.base.content.NovelContainer;
import com.tencent.mtt.external.novel.base.core.EpubBookTest;
import com.tencent.mtt.external.novel.base.core.NovelFileUtils;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * From the start: the zone's reading address opens a local EPUB of its shelf on its reading page,
 * which turns into the next chapter, keeps the place read and leaves the book unpaid; buying a store
 * EPUB goes through the browser's payment.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EpubContentPageTest {
	/**
	 * Writes a minimal EPUB: container.xml names content.opf, whose spine lists a.xhtml then
	 * b.xhtml, so the book has exactly two chapters. The 60 repeated paragraphs make each chapter
	 * long enough to need more than one page on a 720 by 1280 view; the same file is returned.
	 */
	static File epub(File file) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < 60; i++)
			body.append("<p>第").append(i).append("段，山里有座庙，庙里有个老和尚在讲故事。</p>");
		// The array is laid out as path, content pairs, in the order the archive entries are
		// written.
		String[] entries = { "META-INF/container.xml",
				"<?xml version=\"1.0\"?><container><rootfiles><rootfile full-path=\"content.opf\"/></rootfiles></container>",
				"content.opf", "<package xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><metadata><dc:title>山海</dc:title></metadata>"
						+ "<manifest><item id=\"a\" href=\"a.xhtml\"/><item id=\"b\" href=\"b.xhtml\"/></manifest>"
						+ "<spine><itemref idref=\"a\"/><itemref idref=\"b\"/></spine></package>",
				"a.xhtml", "<html><body><h2>上篇</h2>" + body + "</body></html>",
				"b.xhtml", "<html><body><h2>下篇</h2>" + body + "</body></html>" };
		EpubBookTest.zip(file, entries);
		return file;
	}

	/**
	 * Lays out root at a fixed 720 by 1280 and idles the main looper in rounds 20 ms apart until
	 * millis of wall time have passed, so results posted from background threads reach the UI
	 * before the assertions; 1500 ms gives at most about 75 rounds.
	 */
	static void settle(View root, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 720, 1280);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void localEpubOpensTurnsIntoItsNextChapterAndKeepsThePlaceRead() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		File file = epub(new File(main.getFilesDir(), "hills.epub"));
		NovelInterfaceImpl zone = NovelInterfaceImpl.getInstance();
		NovelBookInfo book = NovelFileUtils.createBookInfo(file.getPath());
		// The store entry added here is the one queryBook reads back at the end of the test.
		zone.sContext.getBookStore().insertBook(book, 0);

		// the zone's reading address opens the novel window (125) on the book's EPUB page
		shadowOf(main.getApplication()).clearNextStartedActivities();
		// An empty string is the expected result of handling the URL; the page itself comes from
		// the intent it started, which is built into an activity next.
		assertEquals("", UrlHandler.handleUrl("qb://ext/cbnovel/content?book_id=" + book.bookId));
		Intent started = shadowOf(main.getApplication()).getNextStartedActivity();
		NovelProxyActivity window = Robolectric.buildActivity(NovelProxyActivity.class, started).setup().get();
		View container = window.getNovelInterface().getNovelContainer();
		EpubContentPage page = (EpubContentPage) ((NovelContainer) container).getCurrentPage();
		// Gives the book time to be parsed and laid out before reader is checked.
		settle(container, 1500);

		assertNotNull(page.reader);
		assertEquals(2, page.bookInfo.chapterCount);
		// Serial ids start at 1, so a freshly opened book is on its first chapter.
		assertEquals(1, page.bookInfo.getCurrentSerialId());
		int pages = page.reader.getPageCount();
		assertTrue(pages > 1);
		// Makes pages + 1 calls, one more than the first chapter's page count; the assertion below
		// expects this to have carried the reader into chapter 2.
		for (int i = 0; i <= pages; i++)
			page.reader.doAction(17, null, null);
		assertEquals(2, page.bookInfo.getCurrentSerialId());

		Bundle buy = new Bundle();
		buy.putString("ViewTag", "2");
		// A purchase click with ViewTag "2" on a local book must leave it unpaid.
		page.onPurchaseClick(buy);
		assertFalse(page.bookInfo.isPaid());

		// The stored copy must show the reading position: read serial id 2 and a positive
		// getValue(2).
		page.deactive();
		NovelBookInfo stored = zone.sContext.getBookStore().queryBook(book, 2, 0);
		assertEquals(2, stored.getReadSerialId());
		assertTrue(stored.getValue(2) > 0);
	}

	@Test
	public void aStoreEpubGetsItsKeyAndFreeChaptersFromTheServerAndStaysUnpaidUntilThePaymentAnswersPaid() throws Exception {
		// Points the WUP config at the server started here; the finally block puts "" back and
		// stops the server so later tests don't reach it.
		WupStandInServer server = new WupStandInServer().start(0);
		WupServerManager.setServerConfig(server.getAddress());
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			NovelInterfaceImpl zone = NovelInterfaceImpl.getInstance();
			// The EPUB is written where the epub manager keeps book 3001, so the store entry and
			// the file share that id.
			epub(zone.sContext.getEpubManager().getEpubFile("3001"));
			NovelBookInfo book = new NovelBookInfo("3001", 0);
			book.bookName = "山海";
			zone.sContext.getBookStore().insertBook(book, 0);

			assertEquals("", UrlHandler.handleUrl("qb://ext/cbnovel/content?book_id=3001"));
			Intent started = shadowOf(main.getApplication()).getNextStartedActivity();
			NovelProxyActivity window = Robolectric.buildActivity(NovelProxyActivity.class, started).setup().get();
			// Here the decor view is what settle lays out.
			View container = window.getWindow().getDecorView();
			// Polls at most 100 rounds of 50 ms, about 5 s, and stops as soon as a key for 3001
			// has been saved.
			for (int i = 0; i < 100 && SettingManager.getInstance().getEpubKey("3001").isEmpty(); i++)
				settle(container, 50);

			// The first getEpubBookInfo request the server recorded carries book id 3001.
			assertEquals("3001", server.received("novel/getEpubBookInfo").get(0));
			assertEquals("the user's key is kept", 32, SettingManager.getInstance().getEpubKey("3001").length());
			NovelBookInfo stored = zone.sContext.getBookStore().queryBook(book, 2, 0);
			// After the server's answer the stored book has one free chapter and charge type 2,
			// and is still unpaid.
			assertEquals("free chapters", 1, stored.maxFreeNum);
			assertEquals(2, stored.chargeType);
			assertFalse(stored.isPaid());

			// buying goes to the browser's payment, which answers unpaid unless this test sets it
			AccountInfo qq = new AccountInfo();
			qq.qq = "10001";
			qq.skey = "skey-1";
			// A logged-in account with qq and skey is saved before the purchase click.
			AccountManager.getInstance().saveAccount(qq);
			EpubContentPage page = (EpubContentPage) ((NovelContainer) window.getNovelInterface().getNovelContainer()).getCurrentPage();
			page.bookInfo.payInfo = "offer-1";
			Bundle buy = new Bundle();
			buy.putString("ViewTag", "3");
			// Two rounds: a null answer must leave the book unpaid, then PAYRESULT_SUCC must make
			// it paid, hence the comparison with answer != null.
			for (Integer answer : new Integer[] { null, APMidasResponse.PAYRESULT_SUCC }) {
				APMidasPayAPI.setResultForTest(answer);
				page.onPurchaseClick(buy);
				// Advances the looper's clock by one second, then settle gives real time for the
				// payment result to be handled.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				settle(container, 1000);
				assertEquals(answer != null, page.bookInfo.isPaid());
			}
		} finally {
			// Clears the payment answer so later tests start with none.
			APMidasPayAPI.setResultForTest(null);
			WupServerManager.setServerConfig("");
			server.stop();
		}
	}
}
