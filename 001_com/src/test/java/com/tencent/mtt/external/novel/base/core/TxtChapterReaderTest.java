/*
 * Feeds text to TxtChapterReader.split and collects each chapter Bundle it emits through the
 * listener, whose callbacks must all be EVENT_CHAPTER. The tests cover headings that start
 * chapters, the dropping of chapters whose body is blank, size-based cutting of text that has no
 * headings, and the charset choice in decode.
 */
package com.tencent.mtt.external.novel.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.tencent.mtt.external.reader.IReaderCallbackListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The chapter split rules of the TXT engine. */
@RunWith(RobolectricTestRunner.class)
public class TxtChapterReaderTest {
	private static ArrayList<Bundle> split(String text) {
		final ArrayList<Bundle> chapters = new ArrayList<Bundle>();
		TxtChapterReader reader = new TxtChapterReader();
		reader.setListener(new IReaderCallbackListener() {
			@Override
			public void callbackAction(int actionType, Object args, Object result) {
				assertEquals(TxtChapterReader.EVENT_CHAPTER, actionType);
				chapters.add((Bundle) args);
			}
		});
		reader.split(text);
		return chapters;
	}

	@Test
	public void headingsStartChaptersAndBlankOnesAreDropped() {
		// Chapter 2's body is a single space, so it is dropped; two chapters remain, and the last
		// one ends at the end of the text.
		ArrayList<Bundle> chapters = split("Chapter 1 Start\nline a\nChapter 2 Empty\n \nChapter 3 End\nline b");
		assertEquals(2, chapters.size());
		assertEquals("Chapter 1 Start", chapters.get(0).getString("Title"));
		assertEquals("Chapter 3 End", chapters.get(1).getString("Title"));
		assertEquals("line b\n", chapters.get(1).getString("Content"));
		// The last chapter reports progress 1, meaning it reaches the end of the text.
		assertEquals(1f, chapters.get(1).getFloat("Progress"), 0.001f);
	}

	@Test
	public void textWithoutHeadingsIsCutIntoParts() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 300; i++)
			text.append("line ").append(i).append(" of a book without headings\n");
		ArrayList<Bundle> chapters = split(text.toString());
		assertTrue(chapters.size() >= 2);
		assertEquals("line 0 of a book without headings", chapters.get(0).getString("Title"));
		// A part takes its first line as title and may run up to 100 characters past PART_CHARS,
		// leaving room for a cut at a line end.
		assertTrue(chapters.get(0).getString("Content").length() <= TxtChapterReader.PART_CHARS + 100);
	}

	@Test
	public void decodesByByteOrderMarkElseUtf8ElseGbk() throws Exception {
		// The byte order mark chooses the charset: EF BB BF for UTF-8 and FF FE for UTF-16LE; the
		// mark must not appear in the result.
		assertEquals("第一章", TxtChapterReader.decode(withMark(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }, "第一章".getBytes("UTF-8"))));
		assertEquals("第一章", TxtChapterReader.decode(withMark(new byte[] { (byte) 0xFF, (byte) 0xFE }, "第一章".getBytes("UTF-16LE"))));
		assertEquals("第一章", TxtChapterReader.decode("第一章".getBytes("UTF-8")));
		// With no mark and no UTF-8 match, the test expects the GBK fallback to yield the same
		// text.
		assertEquals("第一章", TxtChapterReader.decode("第一章".getBytes("GBK")));
	}

	/**
	 * Joins the mark and then the text into one new array.
	 */
	private static byte[] withMark(byte[] mark, byte[] text) {
		byte[] all = new byte[mark.length + text.length];
		System.arraycopy(mark, 0, all, 0, mark.length);
		System.arraycopy(text, 0, all, mark.length, text.length);
		return all;
	}
}
