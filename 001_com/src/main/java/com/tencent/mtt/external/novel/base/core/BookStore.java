/*
 * Keeps a novel shelf in two SQLite tables whose names end with the app type: one holds a row per
 * book, the other holds chapter rows keyed by book id. The constructor passes both table layouts
 * to BrowserDatabase.syncTable before any use. Every public method is synchronized on the store,
 * so calls on one instance never interleave. Book rows are written through toValues and read back
 * through readBook. Chapter rows are written by saveChapterList and read back by getChapterList.
 */
package com.tencent.mtt.external.novel.base.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.browser.db.BrowserDatabase;
import com.tencent.mtt.browser.db.user.NovelBookBean;
import com.tencent.mtt.external.novel.base.model.ChapterEntry;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf of a novel module on SQLite: its books (one row a book id, with an EPUB's pay state,
 * free chapters and charge type from the server) and the chapter lists of its books.
 */
public class BookStore {
	/**
	 * Entry i pairs with BOOK_TYPES[i], so both arrays must keep the same length and order when a
	 * column is added.
	 */
	static final String[] BOOK_COLUMNS = { "book_id", "book_name", "title", "author", "file_path", "status",
			"novel_type", "update_time", "chapter_count", "last_chapter_order", "last_serial_id", "read_serial_id",
			"serial_num", "book_pos", "add_time", "read_time", "src_cp_id", "book_title", "pay_state", "max_free_num",
			"charge_type", "icon_url" };
	static final Class<?>[] BOOK_TYPES = { String.class, String.class, String.class, String.class, String.class,
			Integer.class, Integer.class, Long.class, Integer.class, Integer.class, Integer.class, Integer.class,
			Integer.class, String.class, Long.class, Long.class, Integer.class, String.class, Integer.class, Integer.class,
			Integer.class, String.class };

	final SQLiteDatabase db;
	final String bookTable;
	final String chapterTable;

	/**
	 * appType chooses the tables: appType 3 gives novel_book_3 and novel_chapter_3, so each app
	 * type keeps its own shelf in the same database.
	 */
	public BookStore(SQLiteDatabase db, int appType) {
		this.db = db;
		bookTable = "novel_book_" + appType;
		chapterTable = "novel_chapter_" + appType;
		// syncTable takes one flat array: the table name, then a name and a type for each column.
		// With 22 columns that is 45 slots, with column i at 2i+1 and its type at 2i+2.
		Object[] books = new Object[BOOK_COLUMNS.length * 2 + 1];
		books[0] = bookTable;
		for (int i = 0; i < BOOK_COLUMNS.length; i++) {
			books[2 * i + 1] = BOOK_COLUMNS[i];
			books[2 * i + 2] = BOOK_TYPES[i];
		}
		BrowserDatabase.syncTable(db, books);
		// The chapter table is described inline in the same layout: name first, then column and
		// type pairs.
		BrowserDatabase.syncTable(db, new Object[] { chapterTable, "book_id", String.class, "serial_id", Integer.class,
				"chapter_id", Integer.class, "title", String.class, "order_no", Integer.class, "chapter_key", String.class,
				"state", Integer.class, "content_start", Long.class, "content_length", Integer.class, "md5", String.class });
	}

	/** Adds the book, or replaces the row of the same book id. */
	public synchronized void insertBook(NovelBookInfo book, int flag) {
		// Deleting and then inserting keeps at most one row per book id. A second insert of the
		// same id replaces every column of the old row rather than merging them.
		db.delete(bookTable, "book_id=?", new String[] { book.bookId });
		db.insert(bookTable, null, toValues(book));
	}

	public synchronized void insertBooks(List<NovelBookInfo> books, int flag) {
		// One transaction around the loop makes the batch all-or-nothing and avoids a commit per
		// row. insertBook locks the same monitor, which this thread already holds, so the nested
		// call does not block.
		db.beginTransaction();
		try {
			for (NovelBookInfo book : books)
				insertBook(book, flag);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void updateBook(NovelBookInfo book) {
		// Only an existing row changes; for a book id that is not stored, nothing is written and
		// no row is added.
		db.update(bookTable, toValues(book), "book_id=?", new String[] { book.bookId });
	}

	public synchronized void deleteBook(String bookId) {
		// The book's chapter rows are removed with it, so a book added again starts with no
		// chapter list.
		db.delete(bookTable, "book_id=?", new String[] { bookId });
		db.delete(chapterTable, "book_id=?", new String[] { bookId });
	}

	/**
	 * The stored row of the book's id, or null. With novelType 2 any type matches, else only a
	 * row of that type.
	 */
	public synchronized NovelBookInfo queryBook(NovelBookInfo book, int novelType, int srcCpId) {
		Cursor c = novelType == 2
				? db.query(bookTable, null, "book_id=?", new String[] { book.bookId }, null, null, null)
				: db.query(bookTable, null, "book_id=? AND novel_type=?", new String[] { book.bookId, String.valueOf(novelType) },
						null, null, null);
		try {
			// Only the first matching row is read. The finally block closes the cursor even when
			// readBook throws.
			return c.moveToFirst() ? readBook(c) : null;
		} finally {
			c.close();
		}
	}

	/** Every book (with its reading positions), most recently added first. */
	public synchronized ArrayList<NovelBookInfo> getAllBooks() {
		ArrayList<NovelBookInfo> list = new ArrayList<NovelBookInfo>();
		// SQLite fixes no order among rows with equal add_time, so books added at the same moment
		// may come back in any order.
		Cursor c = db.query(bookTable, null, null, null, null, null, "add_time DESC");
		try {
			while (c.moveToNext())
				list.add(readBook(c));
		} finally {
			c.close();
		}
		return list;
	}

	/** The stored chapter list of a book in serial order, empty when there is none. */
	public synchronized ArrayList<ChapterEntry> getChapterList(String bookId) {
		ArrayList<ChapterEntry> list = new ArrayList<ChapterEntry>();
		Cursor c = db.query(chapterTable, null, "book_id=?", new String[] { bookId }, null, null, "serial_id ASC");
		try {
			while (c.moveToNext()) {
				ChapterEntry e = new ChapterEntry();
				e.bookId = bookId;
				e.serialId = c.getInt(c.getColumnIndex("serial_id"));
				e.chapterId = c.getInt(c.getColumnIndex("chapter_id"));
				e.title = c.getString(c.getColumnIndex("title"));
				// Only the title is stored, so serialName is filled from it for code that reads
				// the ChapterInfo name.
				e.serialName = e.title;
				e.orderNo = c.getInt(c.getColumnIndex("order_no"));
				e.chapterKey = c.getString(c.getColumnIndex("chapter_key"));
				e.state = c.getInt(c.getColumnIndex("state"));
				e.contentStart = c.getLong(c.getColumnIndex("content_start"));
				e.contentLength = c.getInt(c.getColumnIndex("content_length"));
				e.md5 = c.getString(c.getColumnIndex("md5"));
				// Every row read back is marked valid, since the table has no validity column.
				e.valid = true;
				list.add(e);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Replaces the book's chapter list (append adds to it instead). A ChapterInfo without title
	 * fields is stored under its serial name.
	 */
	public synchronized void saveChapterList(String bookId, List<? extends ChapterInfo> chapters, boolean append, boolean notify) {
		db.beginTransaction();
		try {
			// The delete runs inside the transaction. If the loop throws, endTransaction rolls
			// back and the previous list stays. With append true, existing serial ids are not
			// checked, so saving the same chapters twice stores them twice.
			if (!append)
				db.delete(chapterTable, "book_id=?", new String[] { bookId });
			for (ChapterInfo chapter : chapters) {
				ContentValues v = new ContentValues();
				v.put("book_id", bookId);
				v.put("serial_id", chapter.serialId);
				v.put("chapter_id", chapter.chapterId);
				v.put("content_length", chapter.contentLength);
				// A ChapterEntry keeps all its fields. A plain ChapterInfo stores its serial id as
				// order_no and its content offset as content_start, and leaves chapter_key, state
				// and md5 unset in the row.
				if (chapter instanceof ChapterEntry) {
					ChapterEntry e = (ChapterEntry) chapter;
					v.put("title", e.title);
					v.put("order_no", e.orderNo);
					v.put("chapter_key", e.chapterKey);
					v.put("state", e.state);
					v.put("content_start", e.contentStart);
					v.put("md5", e.md5);
				} else {
					v.put("title", chapter.serialName);
					v.put("order_no", chapter.serialId);
					v.put("content_start", chapter.contentOffset);
				}
				db.insert(chapterTable, null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The keys must match BOOK_COLUMNS, because readBook looks every column up by these names.
	 */
	static ContentValues toValues(NovelBookInfo b) {
		ContentValues v = new ContentValues();
		v.put("book_id", b.bookId);
		v.put("book_name", b.bookName);
		v.put("title", b.title);
		v.put("author", b.author);
		v.put("file_path", b.filePath);
		v.put("status", b.status);
		v.put("novel_type", b.novelType);
		v.put("update_time", b.updateTime);
		v.put("chapter_count", b.chapterCount);
		v.put("last_chapter_order", b.lastChapterOrder);
		v.put("last_serial_id", b.lastSerialId);
		v.put("read_serial_id", b.readSerialId);
		v.put("serial_num", b.serialNum);
		v.put("book_pos", b.bookPos);
		v.put("add_time", b.addTime);
		v.put("read_time", b.readTime);
		v.put("src_cp_id", b.srcCpId);
		v.put("book_title", b.bookTitle);
		v.put("pay_state", b.payState);
		v.put("max_free_num", b.maxFreeNum);
		v.put("charge_type", b.chargeType);
		v.put("icon_url", b.iconUrl);
		return v;
	}

	/**
	 * The shared fields go into a NovelBookBean wrapped by NovelBookInfo. pay_state, max_free_num
	 * and charge_type are set on the wrapper afterwards.
	 */
	static NovelBookInfo readBook(Cursor c) {
		NovelBookBean b = new NovelBookBean();
		b.bookId = c.getString(c.getColumnIndex("book_id"));
		b.bookName = c.getString(c.getColumnIndex("book_name"));
		b.title = c.getString(c.getColumnIndex("title"));
		b.author = c.getString(c.getColumnIndex("author"));
		b.filePath = c.getString(c.getColumnIndex("file_path"));
		b.status = c.getInt(c.getColumnIndex("status"));
		b.novelType = c.getInt(c.getColumnIndex("novel_type"));
		b.updateTime = c.getLong(c.getColumnIndex("update_time"));
		b.chapterCount = c.getInt(c.getColumnIndex("chapter_count"));
		b.lastChapterOrder = c.getInt(c.getColumnIndex("last_chapter_order"));
		b.lastSerialId = c.getInt(c.getColumnIndex("last_serial_id"));
		b.readSerialId = c.getInt(c.getColumnIndex("read_serial_id"));
		b.serialNum = c.getInt(c.getColumnIndex("serial_num"));
		b.addTime = c.getLong(c.getColumnIndex("add_time"));
		b.readTime = c.getLong(c.getColumnIndex("read_time"));
		b.srcCpId = c.getInt(c.getColumnIndex("src_cp_id"));
		b.bookTitle = c.getString(c.getColumnIndex("book_title"));
		b.bookPos = c.getString(c.getColumnIndex("book_pos"));
		b.iconUrl = c.getString(c.getColumnIndex("icon_url"));
		NovelBookInfo book = new NovelBookInfo(b);
		book.payState = c.getInt(c.getColumnIndex("pay_state"));
		book.maxFreeNum = c.getInt(c.getColumnIndex("max_free_num"));
		book.chargeType = c.getInt(c.getColumnIndex("charge_type"));
		return book;
	}
}
