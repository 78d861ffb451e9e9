/*
 * Covers two file jobs. In the first, the details window (123), opened with an 8×8 PNG, shows the
 * name and the size in bytes. Its view 16 starts the rename window (124) for a result. Because the
 * test hands that result back to the details window itself, the rename on disk and on screen can
 * be checked. In the second, a text file sent to a paused and stopped MainActivity opens a window,
 * and RecentFileManager is polled until that file is the newest entry. findText and
 * startNextWindow are shared with the other file tests.
 */
package com.tencent.mtt.browser.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.file.recent.RecentFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The file jobs from the start: the file details window (123, which the local image viewer's
 * details button opens) shows the file and renames it through the file part's rename window (124); a document read in the reader
 * becomes a recent file.
 */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

	/**
	 * Searches depth first and returns the first TextView whose text contains the given string. A
	 * containment check means "pic.png" would also match "pic.png.bak". Buttons are TextViews, so
	 * "OK" finds the button.
	 */
	static TextView findText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = findText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) return t;
			}
		return null;
	}

	/**
	 * Takes the next intent started through the application and builds an MttFunctionActivity from
	 * it with setup. The main looper is idled so that the window's posted work has run.
	 */
	static Activity startNextWindow() {
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity window = Robolectric.buildActivity(MttFunctionActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		return window;
	}

	@Test
	public void fileDetailsShowTheFileAndAskForItsNewName() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic.png");
		FileOutputStream out = new FileOutputStream(png);
		// Writes a real PNG, so the file is a valid image.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// what the local image viewer's details button asks for
		android.os.Bundle args = new android.os.Bundle();
		args.putString("filePath", png.getAbsolutePath());
		args.putBoolean("showOpenDir", true);
		args.putBoolean("needBroad", false);
		FunctionWindowManager.getInstance().startWindow(123, args, 123, false);
		Activity details = startNextWindow();
		View page = details.getWindow().getDecorView();
		assertNotNull("the details name the file", findText(page, "pic.png"));
		// The size is shown as the byte count followed by "B".
		assertNotNull("and its size", findText(page, png.length() + "B"));
		page.findViewById(16).performClick();
		ShadowLooper.idleMainLooper();
		// Read from the details activity, because the rename window is started for a result from
		// there.
		Intent rename = Shadows.shadowOf(details).getNextStartedActivityForResult().intent;
		assertEquals("rename asks the file part's rename window", 124, rename.getIntExtra(FunctionWindowManager.EXTRA_WINDOW_ID, -1));
		Activity renameWindow = Robolectric.buildActivity(MttFunctionActivity.class, rename).setup().get();
		View box = renameWindow.getWindow().getDecorView();
		assertNotNull("the rename window shows the name", findText(box, "pic.png"));
		// The TextView that holds the name is the one edited, so the rename window reads
		// "photo.png" from it.
		findText(box, "pic.png").setText("photo.png");
		findText(box, "OK").performClick();
		assertTrue(renameWindow.isFinishing());
		// Hands the rename window's result code and intent to the details activity by hand.
		Shadows.shadowOf(details).receiveResult(rename, Shadows.shadowOf(renameWindow).getResultCode(), Shadows.shadowOf(renameWindow).getResultIntent());
		ShadowLooper.idleMainLooper();
		assertTrue("the file is renamed on disk", new File(png.getParentFile(), "photo.png").exists() && !png.exists());
		assertNotNull("and the details show the new name", findText(page, "photo.png"));
	}

	@Test
	public void aDocumentReadInTheReaderIsARecentFile() throws Exception {
		File txt = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
		FileOutputStream out = new FileOutputStream(txt);
		out.write("some notes".getBytes("UTF-8"));
		out.close();
		org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		// Clears earlier starts so startNextWindow picks up the window opened for the document.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// The text/plain file intent arrives while MainActivity is paused and stopped.
		main.pause().stop().newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(txt), "text/plain"));
		ShadowLooper.idleMainLooper();
		startNextWindow();
		ArrayList<FSFileInfo> recent = null;
		// Polls up to 300 × 100 ms with real sleeps, and stops once the newest recent file is txt.
		for (int i = 0; i < 300 && (recent == null || recent.isEmpty() || !txt.getAbsolutePath().equals(recent.get(0).filePath)); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			recent = RecentFileManager.getInstance().getRecentFiles();
		}
		assertEquals("the newest recent file", txt.getAbsolutePath(), recent.get(0).filePath);
	}
}
