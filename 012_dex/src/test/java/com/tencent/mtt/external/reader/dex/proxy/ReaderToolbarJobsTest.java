/*
 * Registers a fake app that views plain text and opens a txt file in the reader. It then checks
 * that clicking the toolbar item with id FLAG_BOOKMARK starts a view intent for the file directly.
 */
package com.tencent.mtt.external.reader.dex.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;

import com.tencent.mtt.external.reader.dex.ui.ReaderToolBar;
import com.tencent.mtt.external.reader.dex.ui.ToolItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

/** The reader toolbar's own jobs beside sending: opening the file in another app. */
@RunWith(RobolectricTestRunner.class)
public class ReaderToolbarJobsTest {

	@Test
	public void theOtherAppItemOpensTheFileInAnAppThatViewsItsType() throws Exception {
		// An editor app on the device that views text files.
		ComponentName editor = new ComponentName("com.example.editor", "com.example.editor.Edit");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(editor);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// Implicit intents and default-only queries match only filters that include
		// CATEGORY_DEFAULT, so the editor needs it to be found.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		pm.addIntentFilterForActivity(editor, filter);

		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "list.txt");
		Activity window = FileReaderProxyTest.openReader(file, "txt", -1);
		ToolItemView other = FileReaderProxyTest.find(window.getWindow().getDecorView(), ToolItemView.class, ReaderToolBar.FLAG_BOOKMARK, null);
		assertNotNull("the toolbar offers another app", other);
		// Clearing here ensures the activity read next is the one the click starts, not the reader
		// window.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		((ViewGroup) other).getChildAt(1).performClick();
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("the file is handed to the app", view);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The started intent carries the MIME type for txt and the file's path. It is not wrapped
		// in a chooser.
		assertEquals("text/plain", view.getType());
		assertEquals(file.getPath(), view.getData().getPath());
	}
}
