/*
 * Tests the chapter cache under a Robolectric application, with a fresh NovelContext built for
 * each test. A chapter saved with 7 as the second argument is written to its book directory as
 * JSON with a "pack" key, and its text does not appear in the file. A chapter saved with 0 is
 * written plain, and an empty chapter is refused. In both stored forms parseContentInfo gives the
 * text back. getCachedRange reports how far an unbroken run of chapters cached in memory reaches.
 */
package com.tencent.mtt.external.novel.base.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mtt.external.novel.base.model.ContentInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The chapter cache: how a chapter is stored and read back, and how far the cached chapters run. */
@RunWith(RobolectricTestRunner.class)
public class NovelCacheBaseTest {
	NovelContext context;
	NovelCache cache;

	@Before
	public void setUp() {
		// The static application context is set first, so it is in place before NovelContext and
		// its cache are created.
		AppContext.context = RuntimeEnvironment.getApplication();
		context = new NovelContext(RuntimeEnvironment.getApplication(), 0);
		cache = context.getCache();
	}

	static ContentInfo chapter(String bookId, int chapterId, String text) {
		ContentInfo c = new ContentInfo();
		c.resourceId = bookId;
		// Every chapter built here has serial 1; only the chapter id differs, and that id names
		// the stored file.
		c.serialId = 1;
		c.chapterId = chapterId;
		c.serialName = "第一章";
		c.content = text;
		return c;
	}

	String stored(String bookId, int chapterId) throws Exception {
		// Reads <chapterId>.novel from the book's directory as UTF-8; it throws if that chapter
		// was never written.
		return new String(Files.readAllBytes(new File(context.storage.getBookDir(bookId), chapterId + ".novel").toPath()), "UTF-8");
	}

	@Test
	public void copyrightedChapterIsStoredEncipheredAndReadsBackPlain() throws Exception {
		String text = "从前有座山，山里有座庙。";
		// A return of 0 means the chapter was written; with 7 the file holds a "pack" key and not
		// the readable text.
		assertEquals(0, cache.saveSingleContent(chapter("b1", 11, text), 7));
		String file = stored("b1", 11);
		assertFalse("the text is not stored in the clear", file.contains(text));
		JSONObject json = new JSONObject(file);
		assertTrue(json.has("pack"));
		assertEquals(text, NovelCacheBase.parseContentInfo(json).content);

		assertEquals(0, cache.saveSingleContent(chapter("b1", 12, text), 0));
		json = new JSONObject(stored("b1", 12));
		assertFalse("a free chapter is stored plain", json.has("pack"));
		assertEquals(text, NovelCacheBase.parseContentInfo(json).content);

		// Empty text returns 1 and writes no file, as the next line checks.
		assertEquals("an empty chapter is not saved", 1, cache.saveSingleContent(chapter("b1", 13, ""), 7));
		assertFalse(new File(context.storage.getBookDir("b1"), "13.novel").exists());
	}

	@Test
	public void cachedRangeIsTheUnbrokenRunOfCachedChapters() {
		// Keys are the book id followed by the serial, so b25, b26 and b27 mark serials 5 to 7 as
		// cached; nothing is written to disk.
		for (int serial = 5; serial <= 7; serial++)
			cache.contentCache.put("b2" + serial, new ContentInfo());
		// From serial 5, with chapters up to 12 and 10 checked, the run 5, 6, 7 stops at the
		// uncached 8, so 7 comes back.
		assertEquals(7, cache.getCachedRange("b2", 5, 12, 10, null));
		assertEquals("bounded by the last chapter", 6, cache.getCachedRange("b2", 5, 6, 10, null));
		assertEquals("bounded by the count checked", 5, cache.getCachedRange("b2", 5, 12, 1, null));
		// Serial 4 itself is not cached, so the run is empty and the result is one below the
		// start.
		assertEquals(3, cache.getCachedRange("b2", 4, 12, 10, null));
		assertEquals("never below the first chapter", 1, cache.getCachedRange("b2", 1, 12, 10, null));
	}
}
