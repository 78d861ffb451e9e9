/*
 * Unit tests of BookmarkManager against the real bookmark database. setUp empties the bookmark
 * table and the queue of actions waiting for upload, so each test can count its own actions
 * exactly. The tests cover adding, editing and deleting with the actions they queue, where a new
 * bookmark's index goes, and a batch merge sent through the content provider that replaces the
 * table with server rows.
 */
package com.tencent.mtt.browser.bookmark.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import MTT.BMActionU;

import android.content.ContentValues;

import com.tencent.common.utils.OperationsSerializaUtil;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.db.BrowserDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain Application keeps the browser's own startup out of these tests; they use only the
 * manager singleton and the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BookmarkManagerTest {
	BookmarkManager manager;

	@Before
	public void setUp() {
		AppContext.context = RuntimeEnvironment.getApplication();
		manager = BookmarkManager.getInstance();
		// Tables are emptied rather than deleted, so the manager singleton can keep working on
		// them.
		manager.clearTable(BookmarkManager.TABLE);
		// Acknowledging, reading and acknowledging again leaves the upload queue empty, which the
		// exact action counts in the tests depend on.
		manager.getActionManager().onUploadSuccess();
		manager.getActionManager().getActions();
		manager.getActionManager().onUploadSuccess();
	}

	@After
	public void tearDown() {
		// Closes the shared database after each test, so the next test opens it again.
		BrowserDatabase.close(true);
	}

	@Test
	public void addEditAndDeleteAreStoredAndQueuedForUpload() {
		BookmarkItem folder = new BookmarkItem("News", null);
		folder.folderType = BookmarkItem.FOLDER_TYPE_FOLDER;
		assertTrue(manager.addBookmark(folder));
		BookmarkItem page = new BookmarkItem("A", "http://a.example/");
		assertTrue(manager.addBookmark(page));
		// Both adds are refused: the same URL is already in that folder, and a bookmark must have
		// a URL.
		assertFalse("same url twice in one folder", manager.addBookmark(new BookmarkItem("A2", "http://a.example/")));
		assertFalse("a bookmark needs a url", manager.addBookmark(new BookmarkItem("none", "")));

		page.title = "A edited";
		page.parentId = folder.uuid;
		assertTrue(manager.updateBookmark(page));
		List<BookmarkItem> inFolder = manager.getBookmarksInFolder(folder.uuid);
		assertEquals(1, inFolder.size());
		assertEquals("A edited", inFolder.get(0).title);
		assertEquals("http://a.example/", inFolder.get(0).url);
		assertEquals(2, manager.getBookmarkCount());

		assertTrue(manager.deleteBookmark(folder));
		// Deleting the folder also removes the page moved into it, so the count drops from two to
		// zero.
		assertEquals("the folder goes with what is in it", 0, manager.getBookmarkCount());

		// Five actions are queued by the steps above; a failed upload keeps them for a later try,
		// and only a successful one clears them.
		assertEquals(5, manager.getActionManager().getActions().size());
		manager.getActionManager().onUploadFail();
		assertEquals("a failed upload keeps the actions", 5, manager.getActionManager().getActions().size());
		manager.getActionManager().onUploadSuccess();
		assertEquals(0, manager.getActionManager().getActions().size());
	}

	@Test
	public void aLocalBookmarkKeepsItsIdAndTheEndOfItsFolder() {
		BookmarkItem a = new BookmarkItem("A", "http://a.example/");
		BookmarkItem b = new BookmarkItem("B", "http://b.example/");
		manager.addBookmark(a);
		manager.addBookmark(b);
		assertTrue(manager.deleteBookmark(a));
		BookmarkItem c = new BookmarkItem("C", "http://c.example/");
		manager.addBookmark(c);
		// If indexes came from the number of rows, C would get B's index again after A's deletion;
		// the test requires C to come after B.
		assertTrue("a new bookmark goes after the last one", c.index > b.index);
		ArrayList<BMActionU> actions = manager.getActionManager().getActions();
		// Starting from an empty queue, the actions are add A, add B, delete A and add C, so
		// position 2 is the deletion, and it must carry A's own uuid.
		assertEquals("the deletion names the bookmark by its own id", a.uuid, actions.get(2).bookmark.id);
	}

	@Test
	public void batchMergeReplacesTheTableThroughTheProvider() {
		// Registers the provider under its authority, so the content resolver call below reaches
		// it under Robolectric.
		Robolectric.setupContentProvider(BookmarkProvider.class, BookmarkUris.AUTHORITY);
		manager.addBookmark(new BookmarkItem("local", "http://local.example/"));
		ArrayList<BookmarkOperation> ops = new ArrayList<BookmarkOperation>();
		BookmarkOperation clear = new BookmarkOperation();
		clear.operation = BookmarkOperation.OP_CLEAR;
		ops.add(clear);
		// After the clear, two inserts: server ids 101 and 102, orders 0 and 1.
		for (int i = 1; i <= 2; i++) {
			BookmarkOperation insert = new BookmarkOperation();
			insert.operation = BookmarkOperation.OP_INSERT;
			insert.serverId = 100 + i;
			insert.name = "server " + i;
			insert.url = "http://s" + i + ".example/";
			insert.order = i - 1;
			ops.add(insert);
		}
		ContentValues values = new ContentValues();
		// The whole list travels as one serialized byte array under the key batch_operation_key.
		values.put("batch_operation_key", OperationsSerializaUtil.listObjectSerializaToByteArray(ops));
		int count = AppContext.context.getContentResolver().update(BookmarkUris.BATCH_MERGE_URI, values, null, null);

		// The update reports three operations applied: one clear and two inserts. The clear
		// removed the local bookmark, leaving the two server rows, with server 1 first and its
		// server id 101 taken as its uuid.
		assertEquals(3, count);
		List<BookmarkItem> all = manager.getAllBookmarks();
		assertEquals(2, all.size());
		assertEquals("server 1", all.get(0).title);
		assertEquals(101, all.get(0).uuid);
	}
}
