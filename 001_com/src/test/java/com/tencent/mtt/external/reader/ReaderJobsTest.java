/*
 * Opens files of several types through the browser's VIEW handling and checks what the reader
 * windows show. startBrowserWith boots MainActivity, delivers the VIEW intent while it is stopped,
 * and returns the activity it starts; viewFile asserts that this is MttFunctionActivity and builds
 * it. The reader loads and decodes on its own threads, so waitForText and waitForImage poll the
 * decor view tree between sleeps and main-looper idles, using the recursive findText and
 * findImage. The cases are text, a second file sent to an open reader, a PDF read through a
 * page-counting renderer shadow, images, an image list with a missing file, an APK's install
 * button, and music playback.
 */
package com.tencent.mtt.external.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.file.FSFileInfo;
import com.tencent.mtt.external.reader.image.ImageViewerWindow2;
import com.tencent.mtt.external.reader.thirdcall.ThirdCallMusicReaderActivity;
import com.tencent.mttkankan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The file reader's jobs from the start: a file another app asks the browser to view reaches the
 * reader window (110), which loads the reader part and shows the file.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

	/**
	 * Depth-first search that returns the first TextView whose text contains the given substring,
	 * or null. A parent is tested before its children and visibility is not checked, so hidden
	 * views can match.
	 */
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

	/**
	 * Screen y coordinate of v's top edge, taken from the second element of getLocationOnScreen.
	 * Screen coordinates let views under different parents be compared.
	 */
	static int top(View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		return at[1];
	}

	/** The image view that shows a picture of that size, or null. */
	static ImageView findImage(View v, int width, int height) {
		// Matches on the drawable's intrinsic size, so the decoded picture must have exactly the
		// requested width and height. Views with no drawable are skipped.
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
				&& ((ImageView) v).getDrawable().getIntrinsicWidth() == width && ((ImageView) v).getDrawable().getIntrinsicHeight() == height) {
			return (ImageView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ImageView t = findImage(((ViewGroup) v).getChildAt(i), width, height);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The picture of that size once the window shows it: images are decoded on a thread of their own. */
	public static ImageView waitForImage(Activity window, int width, int height) throws InterruptedException {
		ImageView image = null;
		// Sleeps before each search for up to 600 rounds of 50 ms, about 30 seconds. It returns
		// null on timeout, and callers assert not-null to report it.
		for (int i = 0; i < 600 && image == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			image = findImage(window.getWindow().getDecorView(), width, height);
		}
		return image;
	}

	/** The text once the window shows it: the reader loads files on a thread of its own. */
	static TextView waitForText(Activity window, String text) throws InterruptedException {
		// Unlike waitForImage, it idles and searches before sleeping, so text already on screen
		// returns at once. It gives null after 600 rounds.
		for (int i = 0; i < 600; i++) {
			ShadowLooper.idleMainLooper();
			TextView t = findText(window.getWindow().getDecorView(), text);
			if (t != null) {
				return t;
			}
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * The browser runs in the background (its boot outlives a test in this JVM) when another app
	 * asks it to view the file; the next activity it starts.
	 */
	Intent startBrowserWith(File file, String mimeType) {
		// setup() takes MainActivity through create, start and resume. The idle that follows lets
		// the boot's posted work run.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		// Forgets the activities started during boot, so getNextStartedActivity returns the one
		// started for the file.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// The VIEW intent carries the file URI with an explicit MIME type and reaches the stopped
		// activity through newIntent.
		main.pause().stop().newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), mimeType));
		ShadowLooper.idleMainLooper();
		// This is null if the browser started nothing. viewFile asserts on that, while other
		// callers use the result directly.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the browser with the file and starts the window it opens. */
	Activity viewFile(File file, String mimeType) {
		Intent intent = startBrowserWith(file, mimeType);
		assertNotNull("the browser opens a window for the file", intent);
		assertEquals(MttFunctionActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records startActivity, so the recorded intent has to be built into a
		// real activity here.
		Activity window = Robolectric.buildActivity(MttFunctionActivity.class, intent).setup().get();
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

		TextView text = waitForText(window, "First line of the notes");
		assertNotNull("the reader shows the text", text);
		TextView title = findText(window.getWindow().getDecorView(), "notes.txt");
		assertNotNull("its title names the file", title);
		// The text's visible top is its screen top plus its top padding. It must be at or below
		// the title's bottom edge, so the title bar does not cover the first line.
		assertTrue("the first line lies below the title bar", top(text) + text.getTotalPaddingTop() >= top(title) + title.getHeight());
	}

	@Test
	public void aSecondFileForTheOpenReaderShowsInIt() throws Exception {
		File first = new File(RuntimeEnvironment.getApplication().getFilesDir(), "first.txt");
		Files.write(first.toPath(), "Text of the first file".getBytes("UTF-8"));
		File second = new File(RuntimeEnvironment.getApplication().getFilesDir(), "second.txt");
		Files.write(second.toPath(), "Text of the second file".getBytes("UTF-8"));
		// The controller is kept so that the same activity instance can receive the second intent.
		ActivityController<MttFunctionActivity> window = Robolectric.buildActivity(MttFunctionActivity.class,
				startBrowserWith(first, "text/plain")).setup();
		assertNotNull(waitForText(window.get(), "Text of the first file"));

		// The second intent comes from a fresh start of the browser and goes through newIntent to
		// the window already open. That window must show the new file rather than finish.
		window.newIntent(startBrowserWith(second, "text/plain"));
		assertFalse("the reader stays open", window.get().isFinishing());
		assertNotNull("it shows the second file", waitForText(window.get(), "Text of the second file"));
	}

	/**
	 * Registers ShadowPdfRenderer and its page shadow. The shadow reads the whole file, rejects it
	 * unless it starts with %PDF-, and counts its page objects.
	 */
	@Test
	@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
	public void aPdfFileOpensInTheReader() throws Exception {
		File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.pdf");
		FileOutputStream out = new FileOutputStream(pdf);
		// A minimal PDF with a catalog, a page tree and two page objects. The shadow's pattern
		// matches the two /Type/Page entries but not /Type/Pages, so it counts 2 pages.
		out.write(("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
				+ "2 0 obj<</Type/Pages/Kids[3 0 R 4 0 R]/Count 2>>endobj\n"
				+ "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 300]>>endobj\n"
				+ "4 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 300]>>endobj\n"
				+ "trailer<</Root 1 0 R>>\n%%EOF\n").getBytes("US-ASCII"));
		out.close();

		Activity window = viewFile(pdf, "application/pdf");

		TextView title = waitForText(window, "report.pdf");
		assertNotNull("its title names the file", title);
		// With two counted pages, the first is shown as 1/2.
		assertNotNull("the page count is shown", waitForText(window, "1/2"));
		// Takes the first child of the first ListView found as the first rendered page.
		View page = com.tencent.mtt.browser.account.AccountJobsTest.find(window.getWindow().getDecorView(), android.widget.ListView.class).getChildAt(0);
		assertTrue("the first page begins below the title bar", top(page) >= top(title) + title.getHeight());
	}

	@Test
	public void anImageFileOpensInTheReader() throws Exception {
		File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(png);
		// A blank 40x30 ARGB bitmap saved as PNG, so findImage later looks for exactly 40 by 30.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		Activity window = viewFile(png, "image/png");

		assertNotNull("the title counts the images", waitForText(window, "1/1"));
		assertNotNull("the reader shows the picture", waitForImage(window, 40, 30));
	}

	@Test
	public void anImageListWithAFileGoneOpensOnTheChosenImage() throws Exception {
		ArrayList<FSFileInfo> files = new ArrayList<FSFileInfo>();
		// Lists pic10, pic20 and pic30 but writes only the 20 and 30 pixel wide files, so the
		// first entry points at a missing file. The distinct widths let findImage tell which
		// picture is on screen.
		for (int width : new int[] { 10, 20, 30 }) {
			FSFileInfo info = new FSFileInfo();
			info.filePath = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic" + width + ".png").getPath();
			files.add(info);
			if (width > 10) { // the first one is gone
				FileOutputStream out = new FileOutputStream(info.filePath);
				Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			}
		}
		// Boots the browser and clears the recorded activities, so the next started activity is
		// the viewer's.
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		// Index 1 selects pic20. Even with pic10 missing, the viewer must open on the 20x30
		// picture and not on a neighbouring entry.
		ImageViewerWindow2.showLocalFiles(files, 1, false, false, null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity window = Robolectric.buildActivity(MttFunctionActivity.class, intent).setup().get();

		assertNotNull("the viewer opens on the chosen picture", waitForImage(window, 20, 30));
	}

	@Test
	public void anApkFileShowsItsPackageWithAnInstallButton() throws Exception {
		// The build's own resource package is a real package archive.
		Properties config = new Properties();
		// Reads the Android test config on the classpath to find the resource APK built for this
		// module.
		config.load(getClass().getClassLoader().getResourceAsStream("com/android/tools/test_config.properties"));
		File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app.apk");
		// REPLACE_EXISTING keeps a leftover app.apk from failing the copy.
		Files.copy(new File(config.getProperty("android_resource_apk")).toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);

		Activity window = viewFile(apk, "application/vnd.android.package-archive");

		// Looks the install label up through the window's resources, so the search matches
		// whatever string the app shows.
		TextView install = waitForText(window, window.getString(R.string.reader_apk_install));
		assertNotNull("the reader shows the package and offers to install it", install);
		install.performClick();
		// The install click is only recorded. Its MIME type and data path must point at the copied
		// file.
		Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(apk.getPath(), installer.getData().getPath());
	}

	@Test
	public void aMusicFilePlaysWithTheNowPlayingNotification() throws Exception {
		System.setProperty("robolectric.bindRealServices", "true");
		File mp3 = new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.mp3");
		// An empty file that ShadowMediaPlayer's registered info makes playable for 3000 ms.
		new FileOutputStream(mp3).close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(mp3)),
				new ShadowMediaPlayer.MediaInfo(3000, 0));

		Intent intent = startBrowserWith(mp3, "audio/mpeg");
		assertEquals(ThirdCallMusicReaderActivity.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(ThirdCallMusicReaderActivity.class, intent).setup();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls up to about 30 seconds for the first notification to appear.
		for (int i = 0; i < 600 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		Notification shown = shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0);
		assertNotNull("the now-playing notification is up", shown);
		// The ticker text must contain the file name wrapped in double quotes.
		assertTrue("it names the song", shown.tickerText.toString().contains("\"song.mp3\""));
	}
}
