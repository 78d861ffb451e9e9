package com.tencent.mtt.browser.file.export;

import static com.tencent.mtt.browser.account.AccountJobsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.utils.ConfigUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The files address qb://filesystem (window 105) lists the download folder, a tapped file opens in the reader (110)
 * and a long-pressed one in the details window (123). */
@RunWith(RobolectricTestRunner.class)
public class FileWindowJobTest {

	static Intent nextStarted() {
		ShadowLooper.idleMainLooper();
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void theFilesAddressListsTheDownloadFolderAndOpensAFile() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		File txt = new File(ConfigUtils2.getDownloadDir(), "notes.txt");
		FileOutputStream out = new FileOutputStream(txt);
		out.write("some notes".getBytes("UTF-8"));
		out.close();
		// Delivers the address through newIntent, as when it is opened from outside.
		main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("qb://filesystem")));
		Intent open = nextStarted();
		assertEquals(105, open.getIntExtra(FunctionWindowManager.EXTRA_WINDOW_ID, -1));
		Activity files = Robolectric.buildActivity(MttFunctionActivity.class, open).setup().get();
		ListView list = find(files.getWindow().getDecorView(), ListView.class);
		assertNotNull("the file window shows a list", list);
		// The adapter's first item is the bare file name, so notes.txt must sort first in the
		// download folder.
		assertEquals("notes.txt", list.getAdapter().getItem(0));
		// A null view is passed, so the click handler must not need the row's view.
		list.performItemClick(null, 0, 0);
		Intent reader = nextStarted();
		assertEquals("the file opens in the reader", 110, reader.getIntExtra(FunctionWindowManager.EXTRA_WINDOW_ID, -1));
		assertEquals(txt.getAbsolutePath(), reader.getStringExtra("key_reader_path"));
		// Calls the long-press listener directly, with a null view and position 0.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Intent details = nextStarted();
		assertEquals("a long press opens its details", 123, details.getIntExtra(FunctionWindowManager.EXTRA_WINDOW_ID, -1));
		assertEquals(txt.getAbsolutePath(), details.getStringExtra("filePath"));
	}
}
