/*
 * End-to-end tests that run in a Robolectric main activity against a local WUP server, whose
 * address is set in WupServerManager for each test. A novel address is handled by UrlHandler, the
 * NovelProxyActivity it starts is built, and the novel container's current page is checked. The
 * flows are importing and reading a TXT book and getting the place back, opening that book from
 * the shelf in covers mode, pulling the server's shelf book and its chapters, and finding a
 * reading session in the statistics. settle drives layout and the main looper in real time, and
 * loaded, row and find locate shelf rows.
 */
package com.tencent.mtt.external.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.stat.CommStatData;
import com.tencent.mtt.base.stat.StatDataStore;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.url.UrlHandler;
import com.tencent.mtt.external.novel.afterread.NovelShelfPage;
import com.tencent.mtt.external.novel.base.cache.NovelCache;
import com.tencent.mtt.external.novel.base.cache.ReadActionReporter;
import com.tencent.mtt.external.novel.base.content.NovelContainer;
import com.tencent.mtt.external.novel.base.core.BookStore;
import com.tencent.mtt.external.novel.base.core.NovelFileUtils;
import com.tencent.mtt.external.novel.base.core.PagedTextReader;
import com.tencent.mtt.external.novel.content.NovelChapterPage;
import com.tencent.mtt.external.novel.inhost.NovelAccessManager;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * From the start, through the novel addresses (qb://ext/novel/...) that open the novel window (125):
 * a local TXT file opened as a novel is imported onto the shelf, split into chapters and read on the
 * chapter reading page, where a tap on the right turns the page, one in the middle shows the bottom
 * bar, and the place read comes back when it is opened again; the shelf shows its books (in covers
 * mode with their covers) and opens one on a click; it syncs with the cloud
 * shelf (stand-in server), whose store book reads its chapters from the server; a reading session is
 * handed to the statistics upload.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NovelJobsTest {
	WupStandInServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server take any free port, and its actual address is then given to
		// WupServerManager so the app's requests reach it.
		server = new WupStandInServer().start(0);
		WupServerManager.setServerConfig(server.getAddress());
	}

	@After
	public void stopServer() {
		// Clearing the config undoes the setting made in startServer before the server stops.
		WupServerManager.setServerConfig("");
		server.stop();
	}

	public static void settle(View root, long millis) throws InterruptedException {
		// Runs for millis of wall-clock time: each pass lays the tree out at exactly 720 by 1280,
		// runs the main looper's pending tasks and sleeps 20 ms, so work finished on other threads
		// gets posted and handled.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 720, 1280);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** A tap at a screen point, through the novel window. */
	static void tap(android.app.Activity activity, View view, int x, int y) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same point 50 ms apart make a tap for the window's gesture
		// handling; settle then lets the page react.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle(view, 300);
	}

	/** Opens a novel address the way the browser's links are opened; the novel window (125) it starts. */
	static ActivityController<NovelProxyActivity> open(String url) throws InterruptedException {
		// Earlier starts are cleared, so getNextStartedActivity returns the one this address
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// handleUrl returns the empty string for an address it consumed; the started intent is
		// then built into the activity through setup.
		assertEquals("the address is consumed", "", UrlHandler.handleUrl(url));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NovelProxyActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<NovelProxyActivity> c = Robolectric.buildActivity(NovelProxyActivity.class, started).setup();
		settle(c.get().getWindow().getDecorView(), 1500);
		return c;
	}

	/** A TXT book of two chapters in the app's files. */
	static File txtBook(MainActivity main, String name) throws Exception {
		File txt = new File(main.getFilesDir(), name + ".txt");
		StringBuilder text = new StringBuilder();
		// Two headings, each followed by 80 identical lines that name it, so the text splits into
		// two chapters and the first one spans several pages.
		for (String heading : new String[] { "第一章 山", "第二章 庙" }) {
			text.append(heading).append("\n");
			for (int i = 0; i < 80; i++)
				text.append("山里有座庙，庙里有个老和尚在讲故事，这是").append(heading).append("的一行。\n");
		}
		FileOutputStream out = new FileOutputStream(txt);
		out.write(text.toString().getBytes("UTF-8"));
		out.close();
		return txt;
	}

	static NovelChapterPage page(ActivityController<NovelProxyActivity> c) {
		// The cast fails if a page other than the chapter reading page is on top of the container.
		return (NovelChapterPage) ((NovelContainer) c.get().getNovelInterface().getNovelContainer()).getCurrentPage();
	}

	@Test
	public void aTxtFileOpenedAsNovelIsImportedOpensOnItsFirstChapterTurnsAPageAndKeepsThePlace() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull("the novel modules load", NovelAccessManager.getInstance().getAccessPoint());
		String path = txtBook(main, "hills").getPath();
		String address = "qb://ext/novel/content?book_local_file_path=" + path;
		NovelInterfaceImpl novel = NovelInterfaceImpl.getInstance();
		// The shelf size before the first open lets the test check that exactly one book is added,
		// and that none is added on the second open.
		int books = novel.sContext.getBookStore().getAllBooks().size();

		ActivityController<NovelProxyActivity> first = open(address);
		NovelBookInfo book = novel.sContext.getBookStore().queryBook(NovelFileUtils.createBookInfo(path), 0, 0);
		assertNotNull("the book is on the shelf", book);
		assertEquals(books + 1, novel.sContext.getBookStore().getAllBooks().size());
		NovelChapterPage page = page(first);
		PagedTextReader reader = (PagedTextReader) page.mReader;
		assertEquals(2, novel.sContext.getCache().getChapters(book.bookId).size());
		Bundle shown = new Bundle();
		// The reader fills the bundle with what it shows, and the chapter is then read back under
		// ChapterId.
		reader.doAction(8, null, shown);
		assertEquals("the first chapter shows", 1, shown.getInt("ChapterId"));
		assertEquals("on its first page", 0, reader.getPageIndex());
		assertTrue(reader.getPageCount() > 2);

		View view = first.get().getWindow().getDecorView();
		// A tap 10 px from the right edge near the top turns to page index 1.
		tap(first.get(), view, DeviceUtils.getScreenWidth() - 10, 100);
		assertEquals("a tap on the right turns the page", 1, reader.getPageIndex());
		// A tap in the screen's middle shows the bottom bar; view 71 is one of its buttons,
		// checked to be visible, on one line and as tall as that line.
		tap(first.get(), view, DeviceUtils.getScreenWidth() / 2, 640);
		TextView contents = view.findViewById(71);
		assertTrue("a tap in the middle shows the bottom bar, its buttons tall enough for their one-line labels",
				contents.isShown() && contents.getLineCount() == 1 && contents.getHeight() >= contents.getLineHeight());
		// The position is taken before the activity is destroyed, and the store's value for the
		// book must equal it afterwards.
		int read = reader.currentPosition();
		first.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the place is stored", read, novel.sContext.getBookStore().queryBook(book, 2, 0).getValue(1));

		ActivityController<NovelProxyActivity> again = open(address);
		assertEquals("imported once", books + 1, novel.sContext.getBookStore().getAllBooks().size());
		// Reopening the same address lands again on page index 1, the page turned to before
		// leaving.
		assertEquals("the place read comes back", 1, ((PagedTextReader) page(again).mReader).getPageIndex());
	}

	@Test
	public void theShelfShowsItsBookAndOpensItOnAClick() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		String path = txtBook(main, "temple").getPath();
		// This first open only imports the book onto the shelf, so the activity is closed at once.
		open("qb://ext/novel/content?book_local_file_path=" + path).pause().stop().destroy();
		BookStore books = NovelInterfaceImpl.getInstance().sContext.getBookStore();
		NovelBookInfo book = books.queryBook(NovelFileUtils.createBookInfo(path), 0, 0);
		book.iconUrl = server.fileUrl("home/top.png"); // its cover, a picture on the app's server
		books.updateBook(book);

		ActivityController<NovelProxyActivity> shelf = open("qb://ext/novel/shelf?ch=001203");
		NovelContainer container = (NovelContainer) shelf.get().getNovelInterface().getNovelContainer();
		assertTrue("the shelf opens", container.getCurrentPage() instanceof NovelShelfPage);
		// Waits until the shelf has synced with the server and shows a row titled temple.
		ListView list = loaded(container, "temple");
		int row = row(list, "temple");
		assertTrue("the book's row", row >= 0);
		// the title bar's Covers button switches to the list and back to covers
		shelf.get().findViewById(105).performClick();
		shelf.get().findViewById(105).performClick();
		ImageView cover = find(list.getChildAt(row), ImageView.class);
		// The cover loads from the server in the background, so the loop settles up to 100 times,
		// 50 ms each, until the drawable is a bitmap.
		for (int i = 0; i < 100 && !(cover.getDrawable() instanceof BitmapDrawable); i++)
			settle(container, 50);
		assertTrue("in covers mode the book shows its cover", cover.isShown() && cover.getHeight() > 0 && cover.getDrawable() instanceof BitmapDrawable);
		// Clicking the row's view opens the book, which replaces the shelf as the container's
		// current page.
		list.performItemClick(list.getChildAt(row), row, 0);
		settle(shelf.get().getWindow().getDecorView(), 1500);

		NovelChapterPage page = (NovelChapterPage) container.getCurrentPage();
		Bundle shown = new Bundle();
		page.mReader.doAction(8, null, shown);
		assertEquals(NovelFileUtils.getBookId(path), page.mBookInfo.bookId);
		assertEquals("the book opens on its first chapter", 1, shown.getInt("ChapterId"));
	}

	@Test
	public void theShelfSyncsWithTheCloudShelfAndItsStoreBookReadsChaptersFromTheServer() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<NovelProxyActivity> shelf = open("qb://ext/novel/shelf?ch=001203");
		NovelContainer container = (NovelContainer) shelf.get().getNovelInterface().getNovelContainer();
		// Only the server's shelf holds a book with this title, so seeing its row shows that the
		// sync brought the book down.
		ListView list = loaded(container, "湖上笔记");
		// Exactly one shelf request reached the server.
		assertEquals("the shelf went up", 1, server.received("novel/getShelfData").size());
		int row = row(list, "湖上笔记");
		assertTrue("the cloud shelf's book came down", row >= 0);

		list.performItemClick(list.getChildAt(row), row, 0);
		NovelChapterPage page = (NovelChapterPage) container.getCurrentPage();
		assertEquals("2001", page.mBookInfo.bookId);
		Bundle shown = new Bundle();
		NovelCache cache = NovelInterfaceImpl.getInstance().sContext.getCache();
		// Keeps settling and asking the reader what it shows until a chapter is reported and all
		// three of the server's chapters are cached, at most 100 times.
		for (int i = 0; i < 100 && (shown.getInt("ChapterId") == 0 || cache.getChapters("2001").size() < 3); i++) {
			settle(container, 50);
			page.mReader.doAction(8, null, shown);
		}
		assertEquals("2001@1", server.received("novel/getChapters").get(0));
		assertEquals("the server's chapters are cached", 3, cache.getChapters("2001").size());
		assertEquals("the book opens on its first chapter", 1, shown.getInt("ChapterId"));
		assertTrue(((PagedTextReader) page.mReader).getPageCount() > 0);
	}

	@Test
	public void aReadingSessionIsRecordedForTheStatisticsUpload() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		String path = txtBook(main, "hills").getPath();
		ActivityController<NovelProxyActivity> reading = open("qb://ext/novel/content?book_local_file_path=" + path);
		// A single page turn gives the session something to record before the activity is
		// destroyed and the session is handed over.
		tap(reading.get(), reading.get().getWindow().getDecorView(), DeviceUtils.getScreenWidth() - 10, 100);
		reading.pause().stop().destroy();

		String bookId = NovelFileUtils.getBookId(path);
		String session = null;
		// Looks through the current statistics for an entry named ReadActionReporter.STAT_KEY
		// whose params mention the book, settling 50 ms between tries, up to 100 tries.
		for (int i = 0; i < 100 && session == null; i++) {
			settle(main.getWindow().getDecorView(), 50);
			for (CommStatData stat : StatDataStore.getInstance().getCurrent().commStats.values())
				if (ReadActionReporter.STAT_KEY.equals(stat.getName()) && stat.params.toString().contains(bookId))
					session = stat.params.toString();
		}
		assertNotNull("the session is handed to the statistics upload", session);
		assertTrue("on the chapter read", session.contains(bookId + "|") && session.contains("|1|1}"));
	}

	/** The shelf's list once its sync with the cloud shelf is over and it shows the book titled so. */
	ListView loaded(NovelContainer container, String title) throws InterruptedException {
		ListView list = find(container, ListView.class);
		// Keeps waiting while no shelf request has reached the server or no row shows the title,
		// at most 100 rounds.
		for (int i = 0; i < 100 && (server.received("novel/getShelfData").isEmpty() || row(list, title) < 0); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the shelf loads and syncs a moment after it shows
			settle(container, 50);
		}
		// A final 300 ms lets the list lay out its rows before they are read.
		settle(container, 300);
		return list;
	}

	/** The position of the shelf row of the book titled so, or -1. */
	static int row(ListView list, String title) {
		// Only rows that are laid out are child views, so a book outside the visible list counts
		// as missing; the first TextView in a row is taken as its title.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = find(list.getChildAt(i), TextView.class);
			if (text != null && title.equals(text.getText().toString()))
				return i;
		}
		return -1;
	}

	public static <T extends View> T find(View v, Class<T> type) {
		// Depth-first search: the view itself first, then each child in order, returning the first
		// match or null.
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null)
				return t;
		}
		return null;
	}
}
