package com.tencent.mtt.external.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The file reader's jobs from the start: a file another app asks the browser to view reaches the
 * reader window (110), which loads the reader part and shows the file.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

	static TextView findText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = findText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The text once the window shows it: the reader loads files on a thread of its own. */
	static TextView waitForText(Activity window, String text) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			TextView t = findText(window.getWindow().getDecorView(), text);
			if (t != null) {
				return t;
			}
			Thread.sleep(50);
		}
		return null;
	}

	/** Starts the browser with the file to view, as another app asks for it, and starts the window it opens. */
	static Activity viewFile(File file, String mimeType) {
		Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), mimeType)).setup();
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("the browser opens a window for the file", started);
		assertEquals(MttFunctionActivity.class.getName(), started.getComponent().getClassName());
		Activity window = Robolectric.buildActivity(MttFunctionActivity.class, started).setup().get();
		ShadowLooper.idleMainLooper();
		return window;
	}

	@Test
	public void aTextFileOpensInTheReader() throws Exception {
		File txt = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
		FileOutputStream out = new FileOutputStream(txt);
		out.write("First line of the notes\nsecond line".getBytes("UTF-8"));
		out.close();

		Activity window = viewFile(txt, "text/plain");

		assertNotNull("the reader shows the text", waitForText(window, "First line of the notes"));
		assertNotNull("its title names the file", findText(window.getWindow().getDecorView(), "notes.txt"));
	}
}
