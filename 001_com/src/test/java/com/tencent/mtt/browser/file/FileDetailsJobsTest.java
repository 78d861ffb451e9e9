/*
 * Checks two buttons of the file details window. details starts MainActivity, writes the file into
 * the download folder, asks FunctionWindowManager for window 123 with the file's path, and builds
 * the started MttFunctionActivity through FileJobsTest.startNextWindow. For the ringtone, Media is
 * registered under MediaStore.AUTHORITY. It answers a query for tone.mp3 with row 7 and records
 * the values of the update that marks the sound. The other test clicks view 17 and builds the
 * started window to read the first list item.
 */
package com.tencent.mtt.browser.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.browser.account.AccountJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The buttons of the file details (window 123, as the files window's long press and the image
 * viewer's details button open it): set a sound as the ringtone, and open the file's folder in the
 * files window (105).
 */
@RunWith(RobolectricTestRunner.class)
public class FileDetailsJobsTest {
	/**
	 * Static because Robolectric creates the Media instance itself. Only update writes these
	 * fields, and they are never reset between tests.
	 */
	static ContentValues marked;
	static String markedPath;

	/** The device's media store, holding the sound as row 7. */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {"_id", "_data"});
			// Finds a row only when the first selection argument ends in tone.mp3. It returns id 7
			// and that path. Every other query gets an empty cursor.
			if (args != null && args[0].endsWith("tone.mp3")) c.addRow(new Object[] {"7", args[0]});
			return c;
		}
		public String getType(Uri uri) { return "audio/mpeg"; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		/**
		 * Reads a[0], so the update must pass its selection arguments.
		 */
		public int update(Uri uri, ContentValues v, String s, String[] a) { marked = v; markedPath = a[0]; return 1; }
	}

	/** Starts the program, writes the file into the download folder and opens its details. */
	static View details(String name, byte[] content) throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		// A name with a folder part needs that folder to exist already, as the second test
		// arranges.
		File file = new File(ConfigUtils2.getDownloadDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(content);
		out.close();
		Bundle b = new Bundle();
		b.putString("filePath", file.getAbsolutePath());
		b.putBoolean("showOpenDir", true);
		FunctionWindowManager.getInstance().startWindow(123, b, 123, false);
		return FileJobsTest.startNextWindow().getWindow().getDecorView();
	}

	@Test
	public void aSoundsDetailsSetItAsTheRingtone() throws Exception {
		// Registered before details runs, so that every media query goes to Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		File mp3 = new File(ConfigUtils2.getDownloadDir(), "tone.mp3");
		// View 18 of the details opens the dialog that lists the kinds of sound.
		details("tone.mp3", new byte[64]).findViewById(18).performClick();
		ShadowLooper.idleMainLooper();
		View kinds = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		View cancel = kinds.findViewById(3);
		// Cancel's height must hold at least one line of its text, and its bottom must lie within
		// the height of its grandparent.
		assertTrue("the list's rows hold their text and show, the last too", cancel.getHeight() >= AccountJobsTest.find(cancel, android.widget.TextView.class).getLineHeight()
				&& cancel.getBottom() <= ((View) cancel.getParent().getParent()).getHeight());
		// Against white (luminance 1), (1 + 0.05) / (L + 0.05) ≥ 4.5 requires L ≤ 0.183. Black,
		// with L = 0, gives 21.
		assertTrue("the list's rows read on the dialog's white at 4.5:1 or more",
				1.05 / (Color.luminance(AccountJobsTest.find(cancel, android.widget.TextView.class).getCurrentTextColor()) + 0.05) >= 4.5);
		kinds.findViewById(0).performClick(); // the first kind: ringtone
		ShadowLooper.idleMainLooper();
		assertEquals(mp3.getAbsolutePath(), markedPath);
		assertTrue("the media row is marked a ringtone", marked.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
		assertEquals("Ringtone set as ringtone", ShadowToast.getTextOfLatestToast());
		// The default ringtone is the external audio URI with row 7 from Media appended.
		assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "7"),
				RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void theOpenFolderButtonListsTheFilesFolder() throws Exception {
		// mkdirs returns false if songs is already there, so the folder must not exist beforehand.
		assertTrue(new File(ConfigUtils2.getDownloadDir(), "songs").mkdirs());
		details("songs/b.txt", new byte[1]).findViewById(17).performClick();
		Intent files = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(105, files.getIntExtra(FunctionWindowManager.EXTRA_WINDOW_ID, -1));
		Activity window = Robolectric.buildActivity(MttFunctionActivity.class, files).setup().get();
		ListView list = AccountJobsTest.find(window.getWindow().getDecorView(), ListView.class);
		// The adapter's first item is the file name as a string.
		assertEquals("the files window shows the file's folder", "b.txt", list.getAdapter().getItem(0));
	}
}
