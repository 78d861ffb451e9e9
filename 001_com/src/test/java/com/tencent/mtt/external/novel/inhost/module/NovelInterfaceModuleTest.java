/*
 * Round-trips one NovelInfo through in-memory SQLite tables via two DAOs. book() fills the plain
 * fields and sets positions at indexes 1 and 3. The first test reads the row back with the DAO's
 * loadList; the second empties pos_array with raw SQL and reads through
 * NovelZoneModule.readBookFromCursor.
 */
package com.tencent.mtt.external.novel.inhost.module;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.browser.db.user.NovelInfoBeanDao;
import com.tencent.mtt.browser.db.user.PubInfoBeanDao;
import com.tencent.mtt.external.novel.inhost.base.NovelInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** A shelf row read back by the host: every column to its field, positions from Pos_array. */
@RunWith(RobolectricTestRunner.class)
public class NovelInterfaceModuleTest {
	private static NovelInfo book() {
		NovelInfo info = new NovelInfo();
		info.bookId = "1001";
		info.bookName = "name";
		info.lastSerialId = 7;
		info.localLastModifyTime = 123L;
		info.localFilePath = "/sdcard/book.txt";
		info.epubDownUrl = "http://down/1";
		// Positions are kept per index: 120 at index 1 and 45 at index 3, with the other indexes
		// left unset.
		info.setPos(1, 120);
		info.setPos(3, 45);
		return info;
	}

	@Test
	public void novelShelfRowReadsBackWithItsFilePath() {
		// create(null) opens an in-memory database that exists only for this test.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		NovelInfoBeanDao.createTable(db);
		NovelInfoBeanDao dao = new NovelInfoBeanDao(db);
		// The row is written in a single transaction.
		dao.insertOrReplaceInTx(Collections.singletonList(book()));
		List<NovelInfo> rows = dao.loadList(db.query(NovelInfoBeanDao.TABLENAME, null, null, null, null, null, null));

		NovelInfo read = rows.get(0);
		assertEquals("1001", read.bookId);
		assertEquals(7, read.lastSerialId);
		assertEquals(123L, read.localLastModifyTime);
		assertEquals("/sdcard/book.txt", read.localFilePath);
		assertEquals("http://down/1", read.epubDownUrl);
		assertEquals(120, read.getPos(1));
		assertEquals(45, read.getPos(3));
	}

	@Test
	public void zoneShelfRowWithoutPositionsHasNone() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		PubInfoBeanDao.createTable(db);
		NovelInfo info = book();
		info.novelType = 1;
		new PubInfoBeanDao(db).insertOrReplaceInTx(Collections.singletonList(info));
		// Empties the column for every row (here there is one) to stand for a row saved without
		// positions.
		db.execSQL("UPDATE " + PubInfoBeanDao.TABLENAME + " SET pos_array=''");
		Cursor c = db.query(PubInfoBeanDao.TABLENAME, null, null, null, null, null, null);
		// The cursor must sit on the row before readBookFromCursor reads its columns.
		c.moveToFirst();
		NovelInfo read = NovelZoneModule.readBookFromCursor(c);
		c.close();
		assertEquals(1, read.novelType);
		assertEquals("/sdcard/book.txt", read.localFilePath);
		// An empty pos_array reads back as an empty string, not as an error.
		assertEquals("", read.getPosArray());
	}
}
