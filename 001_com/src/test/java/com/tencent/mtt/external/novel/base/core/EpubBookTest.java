/*
 * Builds small EPUB zips in a temporary folder and checks both EpubBook parsing and
 * TxtChapterReader chapter extraction on them. sample() lists c1 before c2 in the manifest but c2
 * before c1 in the spine, so the chapter order proves that the spine is followed. toc.ncx titles
 * only one.xhtml, through a link with a fragment, while two.xhtml takes its title from its h2.
 * Text comes out with entities decoded and with each paragraph ended by a newline.
 */
package com.tencent.mtt.external.novel.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.tencent.mtt.external.reader.IReaderCallbackListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Reading an EPUB: package, reading order, titles and text, and its split into chapters. */
@RunWith(RobolectricTestRunner.class)
public class EpubBookTest {
	/**
	 * TemporaryFolder makes a fresh folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * newFile throws if the name already exists, so epub can be called only once per test.
	 */
	private File epub(String... nameAndText) throws IOException {
		return zip(tmp.newFile("book.epub"), nameAndText);
	}

	/** Writes the file as a zip of the named entries with their texts. */
	public static File zip(File file, String... nameAndText) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		// Arguments are read as name, text pairs; an odd count would throw at the last name. Each
		// text is stored as UTF-8 bytes.
		for (int i = 0; i < nameAndText.length; i += 2) {
			zip.putNextEntry(new ZipEntry(nameAndText[i]));
			zip.write(nameAndText[i + 1].getBytes("UTF-8"));
			zip.closeEntry();
		}
		zip.close();
		return file;
	}

	private File sample() throws IOException {
		return epub("mimetype", "application/epub+zip",
				"META-INF/container.xml", "<?xml version=\"1.0\"?><container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>",
				"OEBPS/content.opf", "<package xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><metadata><dc:title>山海</dc:title><dc:creator>佚名</dc:creator></metadata>"
						+ "<manifest><item id=\"toc\" href=\"toc.ncx\"/><item id=\"c1\" href=\"text/one.xhtml\"/><item id=\"c2\" href=\"text/two.xhtml\"/></manifest>"
						+ "<spine toc=\"toc\"><itemref idref=\"c2\"/><itemref idref=\"c1\"/></spine></package>",
				"OEBPS/toc.ncx", "<ncx><navMap><navPoint><navLabel><text>第一篇</text></navLabel><content src=\"text/one.xhtml#s1\"/></navPoint></navMap></ncx>",
				"OEBPS/text/one.xhtml", "<html><head><title>x</title></head><body><p>甲 &amp; 乙</p><p>丙&#x4E01;</p></body></html>",
				"OEBPS/text/two.xhtml", "<html><head><style>p{}</style></head><body><h2>序</h2><p>开篇</p></body></html>");
	}

	@Test
	public void readsPackageInSpineOrderWithTitlesAndText() throws Exception {
		EpubBook book = EpubBook.open(sample());
		assertEquals("山海", book.title);
		assertEquals("佚名", book.author);
		assertEquals(2, book.chapters.size());
		assertEquals("序", book.chapters.get(0).title);
		assertEquals("第一篇", book.chapters.get(1).title);
		// Index 1 is one.xhtml because of the spine order; &amp; becomes "&" and the numeric
		// entity becomes 丁, giving "甲 & 乙\n丙丁\n" with the head's title left out.
		assertEquals("甲 & 乙\n丙丁\n", book.getChapterText(1));
		book.close();
	}

	@Test
	public void engineSplitsEpubIntoItsDocuments() throws Exception {
		final ArrayList<Bundle> chapters = new ArrayList<Bundle>();
		TxtChapterReader reader = new TxtChapterReader();
		reader.setListener(new IReaderCallbackListener() {
			@Override
			public void callbackAction(int actionType, Object args, Object result) {
				chapters.add((Bundle) args);
			}
		});
		Bundle bd = new Bundle();
		bd.putString("FilePath", sample().getPath());
		// A return of 0 means success; each chapter arrives as a Bundle through the listener, and
		// chapter 0's Content keeps the h2 heading but not the style text.
		assertEquals(0, reader.doAction(TxtChapterReader.ACTION_CHAPTER_EXTRACT, bd, null));
		assertEquals(2, chapters.size());
		assertEquals("序\n开篇\n", chapters.get(0).getString("Content"));
	}

	@Test
	public void zipWithoutContainerIsNoEpub() throws Exception {
		// A zip without META-INF/container.xml must make open throw IOException; if no exception
		// is thrown, fail() ends the test.
		try {
			EpubBook.open(epub("OEBPS/content.opf", "<package/>"));
			fail();
		} catch (IOException expected) {
		}
	}
}
