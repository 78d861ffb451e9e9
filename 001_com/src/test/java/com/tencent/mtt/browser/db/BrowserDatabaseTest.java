/*
 * Builds an old database file by hand, then lets BrowserDatabase.open() upgrade it and reads the
 * result. It covers three cases: a table whose columns are a prefix of the current ones, a table
 * with a column that no longer exists, and a table missing from the old file.
 */
package com.tencent.mtt.browser.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Opening the database brings old tables to the current columns and keeps their rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BrowserDatabaseTest {
	Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		AppContext.context = context;
	}

	@After
	public void tearDown() {
		// Closes the shared database after each test, so the next test opens the file again.
		BrowserDatabase.close(true);
	}

	@Test
	public void oldTablesAreMigratedWithTheirRows() {
		// The old file is written at the path BrowserDatabase uses, before anything opens it, so
		// open() has to upgrade it.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(BrowserDatabase.NAME), null);
		// a prefix of today's columns: the missing ones are added
		old.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, title TEXT)");
		old.execSQL("INSERT INTO history (url, title) VALUES ('http://a.example/', 'A')");
		// other columns: the shared ones are copied into a new table, the rest dropped
		old.execSQL("CREATE TABLE inputhistory (id INTEGER PRIMARY KEY AUTOINCREMENT, legacy TEXT, title TEXT, url TEXT)");
		old.execSQL("INSERT INTO inputhistory (legacy, title, url) VALUES ('x', 'B', 'http://b.example/')");
		old.close();

		SQLiteDatabase db = BrowserDatabase.open();
		Cursor c = db.query("history", null, null, null, null, null, null);
		assertTrue(Arrays.asList(c.getColumnNames()).contains("sync_id"));
		assertTrue(c.moveToFirst());
		assertEquals("http://a.example/", c.getString(c.getColumnIndexOrThrow("url")));
		// entry_type is one of the added columns, and the existing row reads 0 there.
		assertEquals(0, c.getInt(c.getColumnIndexOrThrow("entry_type")));
		c.close();

		c = db.query("inputhistory", null, null, null, null, null, null);
		// The old table held legacy, title and url in that order; legacy is gone, and title and
		// url keep their values, so rows are copied by column name, not by position.
		assertTrue(!Arrays.asList(c.getColumnNames()).contains("legacy"));
		assertTrue(c.moveToFirst());
		assertEquals("B", c.getString(c.getColumnIndexOrThrow("title")));
		assertEquals("http://b.example/", c.getString(c.getColumnIndexOrThrow("url")));
		c.close();

		// The old file had no download table, so open() must create it with its current columns.
		c = db.query("download", null, null, null, null, null, null);
		assertTrue(Arrays.asList(c.getColumnNames()).contains("download_operations"));
		c.close();
	}
}
