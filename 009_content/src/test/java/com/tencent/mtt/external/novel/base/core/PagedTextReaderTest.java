/*
 * Exercises PagedTextReader directly, with no activity. A chapter's text is laid out and cut into
 * pages, and each page's start offset is checked line by line. Readers are opened on a two-chapter
 * source at a given position and driven through doAction codes to turn pages, cross chapters and
 * report the position read. Drawing two readers into bitmaps shows that a position inside a page
 * shows that page from its start.
 */
package com.tencent.mtt.external.novel.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.external.novel.base.model.ContentInfo;
import com.tencent.mtt.external.reader.IReaderCallbackListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The reading page's engine: a chapter cut into pages, turning pages and chapters, the position read. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagedTextReaderTest {
	/**
	 * Builds 120 newline-ended lines, each carrying the chapter and line number, which is enough
	 * text for several pages.
	 */
	static String chapterText(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 120; i++)
			sb.append("第").append(n).append("章第").append(i).append("行，山里有座庙，庙里有个老和尚在讲故事。\n");
		return sb.toString();
	}

	@Test
	public void chapterPagesHoldAllItsTextInOrder() {
		String text = chapterText(1);
		TextPaint paint = new TextPaint();
		paint.setTextSize(30);
		// The text is laid out 500 px wide and cut into pages at most 600 px tall; paginate
		// returns each page's start offset.
		StaticLayout layout = PagedTextReader.layoutText(text, paint, 500, 8);
		int[] starts = PagedTextReader.paginate(layout, 600);
		assertTrue(starts.length > 3);
		assertEquals(0, starts[0]);
		for (int i = 0; i < starts.length; i++) {
			int first = layout.getLineForOffset(starts[i]);
			int end = i + 1 < starts.length ? layout.getLineForOffset(starts[i + 1]) : layout.getLineCount();
			assertEquals(starts[i], layout.getLineStart(first));
			assertTrue(end > first);
			// Each page starts on a line start, holds at least one line, and fits in 600 px from
			// its first line's top to the next page's first line top.
			assertTrue(layout.getLineTop(end) - layout.getLineTop(first) <= 600);
		}
		assertEquals(text.length(), layout.getLineEnd(layout.getLineCount() - 1));
		// The offset text.length, one past the last character, falls on the last page.
		assertEquals(starts.length - 1, PagedTextReader.pageOf(starts, text.length()));
	}

	PagedTextReader openReader(int serialId, int position) {
		PagedTextReader reader = new PagedTextReader();
		reader.setChapterSource(new PagedTextReader.ChapterSource() {
			@Override
			public ContentInfo getChapter(int id) {
				if (id < 1 || id > 2)
					return null;
				ContentInfo c = new ContentInfo();
				c.serialId = id;
				c.content = chapterText(id);
				return c;
			}
		});
		reader.setListener(new IReaderCallbackListener() {
			@Override
			public void callbackAction(int event, Object args, Object result) {
				// Events 13 and 14 answer through the bundle's "ret": 13 is true only for chapter
				// 1, and 14 only for chapter 2.
				if ((event == 13 || event == 14) && args instanceof Bundle)
					((Bundle) args).putBoolean("ret", event == 13 ? ((Bundle) args).getInt("ChapterId") == 1 : ((Bundle) args).getInt("ChapterId") == 2);
			}
		});
		FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
		reader.setRootView(root);
		// The root is measured and laid out at 720 by 1280 before opening, the same size drawn()
		// uses for its bitmaps.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		shadowOf(Looper.getMainLooper()).idle();
		Bundle open = new Bundle();
		open.putInt("ChapterId", serialId);
		open.putInt("Position", position);
		// Action 3 opens the chapter at the given character offset.
		reader.doAction(3, open, null);
		return reader;
	}

	static Bundle position(PagedTextReader reader) {
		Bundle b = new Bundle();
		// Action 8 fills the result bundle with the chapter id and the position read.
		reader.doAction(8, null, b);
		return b;
	}

	@Test
	public void pagesTurnIntoTheNextChapterAndThePositionReadIsRestored() {
		PagedTextReader reader = openReader(1, 0);
		// Going back from the first page of chapter 1 returns -1, while each forward turn (action
		// 17) returns 0.
		assertEquals(-1, reader.doAction(18, null, null));
		for (int i = 0; i < 3; i++)
			assertEquals(0, reader.doAction(17, null, null));
		Bundle read = position(reader);
		assertTrue(read.getInt("Position") > 0);

		PagedTextReader reopened = openReader(1, read.getInt("Position"));
		assertEquals(3, reopened.getPageIndex());
		assertEquals(read.getInt("Position"), position(reopened).getInt("Position"));

		int pages = reopened.getPageCount();
		// From page 3 of n pages, n-3 turns leave the chapter. With 10 pages, six turns reach page
		// 9 and the seventh opens chapter 2 at position 0.
		for (int i = 3; i < pages; i++)
			assertEquals(0, reopened.doAction(17, null, null));
		assertEquals(2, position(reopened).getInt("ChapterId"));
		assertEquals(0, position(reopened).getInt("Position"));
		// Turning back from chapter 2's start lands on chapter 1's last page.
		assertEquals(0, reopened.doAction(18, null, null));
		assertEquals(1, position(reopened).getInt("ChapterId"));
		assertEquals(pages - 1, reopened.getPageIndex());
	}

	static Bitmap drawn(PagedTextReader reader) {
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		reader.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void aPlaceInsideAPageShowsTheWholePage() {
		PagedTextReader atStart = openReader(1, 0);
		atStart.doAction(17, null, null);
		int start = position(atStart).getInt("Position");
		// An offset 60 characters past page 1's start stays on page 1, so both readers draw the
		// same page.
		PagedTextReader inside = openReader(1, start + 60);
		assertEquals(1, inside.getPageIndex());
		assertTrue(drawn(atStart).sameAs(drawn(inside)));
	}
}
