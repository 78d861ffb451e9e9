/*
 * Drives the downloads list through removing a finished download, using the local server and
 * helpers of DownloadJobsTest and the menu opener of BookmarkJobsTest. Each test first brings a
 * download to status 3 through the page download listener and the confirm dialog. It then opens
 * the list with menu item 105 and works it through views found by type or by their shown text. The
 * delete test checks the list, the download table, DownloadProvider and the file on disk. The
 * clear test checks the list and DownloadProvider, and confirms that the file remains.
 */
package com.tencent.mtt.browser.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.browser.bookmark.BookmarkJobsTest;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.db.BrowserDatabase;
import com.tencent.mtt.browser.layer.TabWindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * Deleting a finished download from the download list, from the start: long press, tick, delete,
 * confirm with the dialog's "delete the file" option; or the list's clear button.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadDeleteJobTest {
	/**
	 * A DownloadJobsTest instance used only for its serve() server; it is not run as a test from
	 * here, so this class stops the server itself.
	 */
	final DownloadJobsTest server = new DownloadJobsTest();

	@After
	public void tearDown() {
		// Stops the server that serve() started, so each test gets its own port; it does nothing
		// when serve() never ran, as the helper checks for null.
		server.tearDown();
	}

	@Test
	public void listDeleteRemovesRowDbRowAndFile() throws Exception {
		String url = server.serve() + "/gone.bin";
		DownloadJobsTest.wifi();
		// Opening url + ".html" only loads a page in a tab; the server answers every path with the
		// same body, so the page matters just as a WebView to take the download listener from.
		Robolectric.buildActivity(MainActivity.class).setup().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url + ".html")));
		ShadowLooper.idleMainLooper();
		android.webkit.WebView web = DownloadJobsTest.find(TabWindowManager.getInstance().getRootLayout(), android.webkit.WebView.class);
		// Calls the download listener registered on the WebView shadow directly, as a click on a
		// file link would; the last argument is the length the server will send.
		Shadows.shadowOf(web).getDownloadListener().onDownloadStart(url, "ua", null, "application/octet-stream", DownloadJobsTest.BODY.length);
		DownloadJobsTest.dialog();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(100).performClick();
		DownloadTask2 task = null;
		// Polls at most 300 rounds of idle(1), about 30 seconds, reading a fresh task each round;
		// if status 3 is never reached the assertion below fails.
		for (int i = 0; i < 300 && (task == null || task.getStatus() != 3); i++) {
			DownloadJobsTest.idle(1);
			task = DownloadProvider.getTaskByUrl(url);
		}
		assertEquals(3, task.getStatus());
		// The path is kept now because the task row is gone by the time the file is checked at the
		// end.
		File file = new File(task.getFileFolderPath(), task.getFileName());
		assertTrue(file.exists());

		Activity activity = BookmarkJobsTest.openFromMenu(105);
		DownloadJobsTest.idle(5);
		View window = activity.getWindow().getDecorView();
		assertNotNull("listed", DownloadJobsTest.findText(window, "gone.bin"));

		ListView list = DownloadJobsTest.find(window, ListView.class);
		// A long press on the first row, then an item click on it, ticks that row; the delete
		// control is checked as enabled only after that.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ShadowLooper.idleMainLooper();
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowLooper.idleMainLooper();
		View delete = DownloadJobsTest.findText(window, RuntimeEnvironment.getApplication().getString(com.tencent.mttkankan.R.string.delete));
		assertTrue("delete is enabled once a row is ticked", delete.isEnabled());
		delete.performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		CheckBox withFile = DownloadJobsTest.find(dialog, CheckBox.class);
		// The checkbox is toggled through its parent row, and only when unchecked, so the dialog
		// ends with the delete-the-file option set whatever its default is.
		if (!withFile.isChecked()) ((View) withFile.getParent()).performClick();
		dialog.findViewById(100).performClick();
		DownloadJobsTest.idle(10);

		assertNull("the row is gone", DownloadJobsTest.findText(window, "gone.bin"));
		// Counts rows in the download table by task id, apart from the DownloadProvider lookup
		// checked next.
		assertEquals("the DB row is gone", 0, DatabaseUtils.queryNumEntries(BrowserDatabase.open(), "download", "id=?",
				new String[] { String.valueOf(task.getTaskId()) }));
		assertNull(DownloadProvider.getTaskByUrl(url));
		assertFalse("the file is gone", file.exists());
	}

	/** The list's clear button, confirmed as it stands, removes every download and keeps the files. */
	@Test
	public void listClearAllRemovesEveryDownloadAndKeepsItsFile() throws Exception {
		String url = server.serve() + "/kept.bin";
		DownloadListJobsTest.startDownload(url, "application/octet-stream");
		DownloadTask2 task = DownloadListJobsTest.waitForStatus(url, 3);
		View window = BookmarkJobsTest.openFromMenu(105).getWindow().getDecorView();
		DownloadJobsTest.idle(10);
		// The clear button is found by its string resource text, so this lookup depends on that
		// resource.
		DownloadJobsTest.findText(window, RuntimeEnvironment.getApplication().getString(com.tencent.mttkankan.R.string.clear_download_task)).performClick();
		// View 100 of the new dialog is clicked without touching any checkbox, so the dialog's
		// default choice decides what happens to the file.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(100).performClick();
		DownloadJobsTest.idle(10);

		assertNull("the row is gone", DownloadJobsTest.findText(window, "kept.bin"));
		assertNull(DownloadProvider.getTaskByUrl(url));
		assertTrue("the file stays", new File(task.getFileFolderPath(), "kept.bin").exists());
		// find returns null only when no Button exists anywhere under the window.
		assertNull("with nothing left to clear the toolbar shows no blank button", DownloadJobsTest.find(window, android.widget.Button.class));
	}
}
