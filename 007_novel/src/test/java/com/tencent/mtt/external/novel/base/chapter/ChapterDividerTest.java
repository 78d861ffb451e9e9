/*
 * Imports a GBK-encoded TXT file with `ChapterDivider` and divides it in the background. The
 * listener gets the result, and the chapters and content are then read back from the context's
 * cache. The cases expect `openBook` to return false when it starts a division and true when it
 * opens from the cache. The second case also checks that making the file newer than the stored
 * division time forces a new division. Listeners ignore result -1 and keep the first other code.
 */
package com.tencent.mtt.external.novel.base.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.model.ContentInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Importing a local TXT book, splitting it into chapters and reading them from the chapter cache. */
@RunWith(RobolectricTestRunner.class)
public class ChapterDividerTest {
	@Test
	public void importedTxtBookIsSplitIntoCachedChapters() throws Exception {
		AppContext.context = RuntimeEnvironment.getApplication();
		NovelContext context = new NovelContext(RuntimeEnvironment.getApplication(), 0);
		ChapterDivider divider = new ChapterDivider(new ChapterHost(context, 0));
		File txt = new File(RuntimeEnvironment.getApplication().getCacheDir(), "book.txt");
		FileOutputStream out = new FileOutputStream(txt);
		// The line before the first chapter heading becomes a chapter of its own, so three
		// chapters are expected below.
		out.write(("序言文字\n第一章 开始\n从前有座山。\n第二章 继续\n山里有座庙。\n").getBytes("GBK"));
		out.close();

		NovelBookInfo book = divider.importTxtBook(txt.getPath());
		assertNotNull(book);
		// The book name is the file name without its `.txt` extension.
		assertEquals("book", book.bookName);
		assertEquals(1, context.getBookStore().getAllBooks().size());

		// `Integer.MIN_VALUE` marks that no final result has arrived yet.
		final int[] result = { Integer.MIN_VALUE };
		ChapterDivider.ChapterListener listener = new ChapterDivider.ChapterListener() {
			@Override
			public void onDivideFinished(String bookId, int resultCode) {
				if (resultCode != -1)
					result[0] = resultCode;
			}
		};
		assertFalse(divider.openBook(book, listener));
		// Idles the main looper every 20 ms for up to 20 seconds of wall time, until the listener
		// stores a result.
		for (long end = System.currentTimeMillis() + 20000; result[0] == Integer.MIN_VALUE && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(0, result[0]);

		ArrayList<ChapterInfo> chapters = context.getCache().getChapters(book.bookId);
		// The chapters are the leading text, chapter one and chapter two.
		assertEquals(3, chapters.size());
		assertEquals("序言文字", chapters.get(0).serialName);
		assertEquals("第二章 继续", chapters.get(2).serialName);
		// Serial ids start at 1. Id 2 is therefore the first heading's chapter, whose text holds
		// its first sentence.
		ContentInfo content = context.getCache().loadContent(book.bookId, 2);
		assertTrue(content.content.contains("从前有座山。"));

		NovelBookInfo stored = context.getBookStore().queryBook(book, 2, 0);
		assertTrue(stored.updateTime > 0);
		// A fresh divider given the stored book, which now has an update time, opens it from the
		// cache.
		assertTrue(new ChapterDivider(new ChapterHost(context, 0)).openBook(stored, listener));
	}

	@Test
	public void aDividedBookOpensFromItsCacheUntilItsFileIsEdited() throws Exception {
		AppContext.context = RuntimeEnvironment.getApplication();
		NovelContext context = new NovelContext(RuntimeEnvironment.getApplication(), 0);
		File txt = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edited.txt");
		FileOutputStream out = new FileOutputStream(txt);
		out.write(("第一章 开始\n从前有座山。\n").getBytes("GBK"));
		out.close();
		NovelBookInfo book = new ChapterDivider(new ChapterHost(context, 0)).importTxtBook(txt.getPath());
		final int[] result = { 0 };
		ChapterDivider.ChapterListener listener = new ChapterDivider.ChapterListener() {
			@Override
			public void onDivideFinished(String bookId, int resultCode) {
				if (resultCode != -1)
					result[0] = resultCode;
			}
		};
		try {
			for (int i = 0; i < 2; i++) { // divided, then opened from the cache once its check is over
				result[0] = Integer.MIN_VALUE;
				// On the first pass (`i` 0) a division starts and `openBook` is false; on the
				// second it opens from the cache and returns true.
				assertEquals(i == 1, new ChapterDivider(new ChapterHost(context, 0)).openBook(context.getBookStore().queryBook(book, 2, 0), listener));
				for (long end = System.currentTimeMillis() + 20000; result[0] == Integer.MIN_VALUE && System.currentTimeMillis() < end;) {
					shadowOf(Looper.getMainLooper()).idle();
					Thread.sleep(20);
				}
				assertEquals(0, result[0]);
			}
			NovelBookInfo stored = context.getBookStore().queryBook(book, 2, 0);
			assertTrue("the division's time is kept", stored.updateTime > 0);
			// `updateTime` is kept in seconds while the file time is in milliseconds. For example,
			// `updateTime` 1000 sets the file time to 1,002,000 ms, two seconds after the
			// division, so the file counts as edited.
			assertTrue(txt.setLastModified(stored.updateTime * 1000 + 2000));
			assertFalse("an edited book is divided again", new ChapterDivider(new ChapterHost(context, 0)).openBook(stored, listener));
		} finally {
			context.getBookStore().deleteBook(book.bookId); // the shelf is shared by this class's cases
		}
	}
}
