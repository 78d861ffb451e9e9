/*
 * Drives the reader window through Robolectric. openReader writes an empty file, starts the main
 * activity, opens window 110 with the reader arguments, and builds the activity that call started.
 * The tests then search that window's views with find: one test looks for the unsupported message,
 * the other for the send item and the share chooser it starts.
 */
package com.tencent.mtt.external.reader.dex.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.external.reader.dex.ui.ReaderToolBar;
import com.tencent.mtt.external.reader.dex.ui.ToolItemView;
import com.tencent.mttkankan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The reader window (110) picks the reader by file type and the toolbar by caller. */
@RunWith(RobolectricTestRunner.class)
public class FileReaderProxyTest {

	/**
	 * Depth-first search that returns the first view of the type whose item id matches (negative
	 * means any) and whose text matches (null means any). A non-negative itemId needs a
	 * ToolItemView type, and a non-null text needs a TextView type, or the cast fails.
	 */
	static <T extends View> T find(View v, Class<T> type, int itemId, String text) {
		if (type.isInstance(v) && (itemId < 0 || ((ToolItemView) v).getItemId() == itemId)
				&& (text == null || ((TextView) v).getText().toString().equals(text)))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T f = find(((ViewGroup) v).getChildAt(i), type, itemId, text);
				if (f != null) return f;
			}
		return null;
	}

	static Activity openReader(File file, String extension, int from) throws Exception {
		// Creating or truncating the file makes sure the path exists and the file is empty.
		new FileOutputStream(file).close();
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		// Clears the activities started so far, so the next one read is the window opened below.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Bundle args = new Bundle();
		args.putString("key_reader_path", file.getPath());
		args.putString("key_reader_extension", extension);
		args.putInt("key_reader_type", 0);
		// A negative from leaves the key out, which is how the tests open the reader as the app's
		// own call.
		if (from >= 0) args.putInt("key_reader_from", from);
		FunctionWindowManager.getInstance().openWindow(110, args);
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity window = Robolectric.buildActivity(MttFunctionActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return window;
	}

	@Test
	public void aFileOfAnUnknownTypeShowsTheUnsupportedMessage() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data.xyz");
		Activity window = openReader(file, "xyz", -1);
		assertNotNull(find(window.getWindow().getDecorView(), TextView.class, -1, window.getString(R.string.reader_unsupported_file)));
	}

	@Test
	public void onlyAnotherAppsCallGetsTheSendItemWhichSharesTheFile() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "memo.txt");
		Activity own = openReader(file, "txt", -1);
		// Without a caller the item with id FLAG_TTS is absent; with caller 5 it must be present.
		assertNull(find(own.getWindow().getDecorView(), ToolItemView.class, ReaderToolBar.FLAG_TTS, null));

		Activity window = openReader(file, "txt", 5);
		ToolItemView send = find(window.getWindow().getDecorView(), ToolItemView.class, ReaderToolBar.FLAG_TTS, null);
		assertNotNull(send);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		((ViewGroup) send).getChildAt(1).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The share goes through a chooser wrapping an ACTION_SEND intent whose stream Uri points
		// to the file.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(file.getPath(), ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}
}
