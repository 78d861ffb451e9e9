package com.tencent.mtt.external.novel.base.core;

import android.os.Bundle;

import com.tencent.mtt.external.novel.base.model.ContentInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The page engine of an EPUB book: the chapters of the book's reading order laid out by the page
 * engine. Besides the page engine's actions: 46 sends the catalogue (event 35, a list of Bundles
 * "SerialId", "Title", "Anchor"), 47 puts "ChapterCount", "Title", "Author" and "Cover" into the
 * result Bundle. Event 10 tells the serial id of each chapter opened.
 */
public class EpubPageReader extends PagedTextReader implements PagedTextReader.ChapterSource {
	EpubBook book;

	public EpubPageReader() {
		setChapterSource(this);
	}

	/** Opens the book's file; false when it is no readable EPUB. */
	public synchronized boolean open(File file) {
		close();
		try {
			book = EpubBook.open(file);
			return true;
		} catch (IOException e) {
			book = null;
			return false;
		}
	}

	public synchronized int getChapterCount() {
		return book != null ? book.chapters.size() : 0;
	}

	@Override
	public synchronized ContentInfo getChapter(int serialId) {
		if (book == null || serialId < 1 || serialId > book.chapters.size())
			return null;
		ContentInfo c = new ContentInfo();
		c.serialId = serialId;
		c.serialName = book.chapters.get(serialId - 1).title;
		try {
			c.content = book.getChapterText(serialId - 1);
		} catch (IOException e) {
			return null;
		}
		return c;
	}

	/** Night mode shows light text on the dark page. */
	public void setNightMode(boolean night) {
		doAction(11, Integer.valueOf(night ? ReaderSettings.NIGHT_BACKGROUND : ReaderSettings.DAY_BACKGROUND),
				Integer.valueOf(night ? ReaderSettings.NIGHT_TEXT : ReaderSettings.DAY_TEXT));
	}

	@Override
	public int doAction(int actionId, Object args, Object result) {
		if (actionId == 46) {
			ArrayList<Bundle> catalog = new ArrayList<Bundle>();
			synchronized (this) {
				for (int i = 0; book != null && i < book.chapters.size(); i++) {
					Bundle b = new Bundle();
					b.putInt("SerialId", i + 1);
					b.putString("Title", book.chapters.get(i).title);
					b.putString("Anchor", book.chapters.get(i).path);
					catalog.add(b);
				}
			}
			callback(35, catalog, null);
			return 0;
		}
		if (actionId == 47) {
			if (result instanceof Bundle) {
				Bundle out = (Bundle) result;
				synchronized (this) {
					out.putInt("ChapterCount", getChapterCount());
					out.putString("Title", book != null ? book.title : "");
					out.putString("Author", book != null ? book.author : "");
				}
				out.putString("Cover", "");
			}
			return 0;
		}
		return super.doAction(actionId, args, result);
	}

	@Override
	boolean openChapter(int serialId, int position, boolean toEnd) {
		boolean opened = super.openChapter(serialId, position, toEnd);
		if (opened)
			callback(10, Integer.valueOf(serialId), null);
		return opened;
	}

	/** The first and the last chapter of the book are the edges; the page hears each ask. */
	@Override
	boolean askEdge(int event) {
		boolean edge = super.askEdge(event);
		if (event == 14 && chapterId >= getChapterCount())
			return true;
		if (event == 13 && chapterId <= 1)
			return true;
		return edge;
	}

	synchronized void close() {
		if (book != null)
			book.close();
		book = null;
	}

	@Override
	public void toFinish() {
		super.toFinish();
		close();
	}
}
