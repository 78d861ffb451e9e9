package com.tencent.mtt.external.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.external.novel.base.chapter.ChapterDivider;
import com.tencent.mtt.external.novel.base.chapter.ChapterHost;
import com.tencent.mtt.external.novel.base.content.NovelContainer;
import com.tencent.mtt.external.novel.base.core.PagedTextReader;
import com.tencent.mtt.external.novel.content.NovelChapterPage;
import com.tencent.mtt.external.novel.inhost.NovelAccessManager;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.external.novel.outhost.NovelInterfaceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * From the start: a local TXT book is imported onto the novel shelf, split into chapters, and opened
 * in the novel window (125) on the chapter reading page; a tap on the right turns the page and the
 * place read comes back when the book is opened again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NovelJobsTest {
	static void settle(View root, long millis) throws InterruptedException {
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
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle(view, 300);
	}

	static ActivityController<NovelProxyActivity> open(MainActivity main, String bookId) throws InterruptedException {
		Intent intent = new Intent(main, NovelProxyActivity.class);
		intent.putExtra("app_type", 0);
		intent.putExtra("page_id", NovelInterfaceImpl.PAGE_CONTENT);
		intent.putExtra("book_id", bookId);
		ActivityController<NovelProxyActivity> c = Robolectric.buildActivity(NovelProxyActivity.class, intent).setup();
		settle(c.get().getWindow().getDecorView(), 1500);
		return c;
	}

	static NovelChapterPage page(ActivityController<NovelProxyActivity> c) {
		return (NovelChapterPage) ((NovelContainer) c.get().getNovelInterface().getNovelContainer()).getCurrentPage();
	}

	@Test
	public void importedTxtBookOpensOnItsFirstChapterTurnsAPageAndKeepsThePlace() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull("the novel modules load", NovelAccessManager.getInstance().getAccessPoint());

		File txt = new File(main.getFilesDir(), "hills.txt");
		StringBuilder text = new StringBuilder();
		for (String heading : new String[] { "第一章 山", "第二章 庙" }) {
			text.append(heading).append("\n");
			for (int i = 0; i < 80; i++)
				text.append("山里有座庙，庙里有个老和尚在讲故事，这是").append(heading).append("的一行。\n");
		}
		FileOutputStream out = new FileOutputStream(txt);
		out.write(text.toString().getBytes("UTF-8"));
		out.close();
		NovelInterfaceImpl novel = NovelInterfaceImpl.getInstance();
		NovelBookInfo book = new ChapterDivider(new ChapterHost(novel.sContext, 0)).importTxtBook(txt.getPath());
		assertEquals(1, novel.sContext.getBookStore().getAllBooks().size());

		ActivityController<NovelProxyActivity> first = open(main, book.bookId);
		NovelChapterPage page = page(first);
		PagedTextReader reader = (PagedTextReader) page.mReader;
		assertEquals(2, novel.sContext.getCache().getChapters(book.bookId).size());
		Bundle shown = new Bundle();
		reader.doAction(8, null, shown);
		assertEquals("the first chapter shows", 1, shown.getInt("ChapterId"));
		assertEquals("on its first page", 0, reader.getPageIndex());
		assertTrue(reader.getPageCount() > 2);

		View view = first.get().getWindow().getDecorView();
		tap(first.get(), view, DeviceUtils.getScreenWidth() - 10, 100);
		assertEquals("a tap on the right turns the page", 1, reader.getPageIndex());
		int read = reader.currentPosition();
		first.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the place is stored", read, novel.sContext.getBookStore().queryBook(book, 2, 0).getValue(1));

		ActivityController<NovelProxyActivity> again = open(main, book.bookId);
		assertEquals("the place read comes back", 1, ((PagedTextReader) page(again).mReader).getPageIndex());
	}
}
