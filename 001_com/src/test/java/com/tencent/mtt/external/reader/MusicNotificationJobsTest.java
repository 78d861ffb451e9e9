/*
 * Drives the music player activity end to end under Robolectric. An empty file is registered with
 * ShadowMediaPlayer as 3000 ms of audio and handed to the browser, and the intent the browser
 * starts then builds ThirdCallMusicReaderActivity. Each test polls with waitUntil, which sleeps
 * and idles the main looper so that background work and posted callbacks both advance, and then
 * checks the player and the notifications recorded by ShadowNotificationManager. The first test
 * clicks the notification's inflated views, the second taps play while preparation is still
 * pending, and the third destroys the activity right after create and checks that no service
 * connection is left bound.
 */
package com.tencent.mtt.external.reader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.external.reader.thirdcall.ThirdCallMusicReaderActivity;
import com.tencent.mttkankan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

/** The now-playing notification's buttons: play/pause and close. */
@RunWith(RobolectricTestRunner.class)
public class MusicNotificationJobsTest {

	/**
	 * Polls up to 600 times with 50 ms sleeps, about 30 seconds in all, and idles the main looper
	 * after each sleep. It returns silently on timeout, so every caller asserts the same condition
	 * afterwards to report a failure.
	 */
	static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 600 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void theNotificationsButtonsPauseAndCloseThePlayer() throws Exception {
		// Makes Robolectric really bind services instead of only recording the bind requests. It
		// is set before any activity is built so that the player's bind goes through.
		System.setProperty("robolectric.bindRealServices", "true");
		Context app = RuntimeEnvironment.getApplication();
		File mp3 = new File(app.getFilesDir(), "tune.mp3");
		new FileOutputStream(mp3).close();
		// MediaInfo(3000, 0) gives a 3000 ms duration and no preparation delay, so the zero-byte
		// file still prepares and plays.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(mp3)), new ShadowMediaPlayer.MediaInfo(3000, 0));
		Intent intent = new ReaderJobsTest().startBrowserWith(mp3, "audio/mpeg");
		final ThirdCallMusicReaderActivity player = Robolectric.buildActivity(ThirdCallMusicReaderActivity.class, intent).setup().get();
		final ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		waitUntil(() -> player.isPlaying() && !nm.getAllNotifications().isEmpty());
		assertTrue("the song plays", player.isPlaying());
		assertFalse("the now-playing notification is up", nm.getAllNotifications().isEmpty());

		// The buttons of the notification as the status bar shows it.
		View bar = nm.getAllNotifications().get(0).contentView.apply(app, null);
		TextView title = bar.findViewById(R.id.qb_music_player_notification_musictitle);
		// Requires the luminance of the title's text color to exceed the background color
		// resource's luminance by more than 0.5. For example, near-white text on a near-black
		// background passes.
		assertTrue("the song's title reads on the notification's dark background",
				Color.luminance(title.getCurrentTextColor()) - Color.luminance(app.getColor(R.color.music_notification_background)) > 0.5f);
		// Clicking the button in the inflated remote views fires its pending intent, the same path
		// a tap in the status bar takes. waitUntil then gives the player time to react.
		bar.findViewById(R.id.qb_music_player_notification_playandpause).performClick();
		waitUntil(() -> !player.isPlaying());
		assertFalse("the notification's button pauses it", player.isPlaying());

		// Closing must both finish the activity and remove the notification. There are two
		// separate waits because the removal can come after the finish.
		bar.findViewById(R.id.qb_music_player_notification_cancel).performClick();
		waitUntil(() -> player.isFinishing());
		assertTrue("its close button closes the player", player.isFinishing());
		waitUntil(() -> nm.getAllNotifications().isEmpty());
		assertTrue("and takes the notification down", nm.getAllNotifications().isEmpty());
	}

	@Test
	public void aTapOnPlayWhileTheSongPreparesPlaysItOnceReady() throws Exception {
		System.setProperty("robolectric.bindRealServices", "true");
		Context app = RuntimeEnvironment.getApplication();
		File mp3 = new File(app.getFilesDir(), "slow.mp3");
		new FileOutputStream(mp3).close();
		// The 1000 ms preparation delay keeps the player preparing when the tap arrives. ASSERT
		// makes any MediaPlayer call in a state that does not allow it throw, so starting playback
		// before preparation ends fails the test.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(mp3)), new ShadowMediaPlayer.MediaInfo(3000, 1000));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		Intent intent = new ReaderJobsTest().startBrowserWith(mp3, "audio/mpeg");
		ThirdCallMusicReaderActivity player = Robolectric.buildActivity(ThirdCallMusicReaderActivity.class, intent).setup().get();
		// Takes the content frame's first child and then clicks that view's second child as the
		// play control. This depends on the layout's child order.
		ViewGroup screen = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		screen.getChildAt(1).performClick();
		// Idling two seconds of looper time covers the 1000 ms preparation, after which the
		// earlier tap must have started playback.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue("the song plays once it is ready", player.isPlaying());
	}

	@Test
	public void aPlayerClosedBeforeTheNotificationIsUpUnbindsIt() throws Exception {
		System.setProperty("robolectric.bindRealServices", "true");
		Context app = RuntimeEnvironment.getApplication();
		File mp3 = new File(app.getFilesDir(), "short.mp3");
		new FileOutputStream(mp3).close();
		Intent intent = new ReaderJobsTest().startBrowserWith(mp3, "audio/mpeg");
		// Runs create() and then destroy() with no resume, so the activity ends before any
		// notification can show. The check is that any bind made during create has been undone.
		Robolectric.buildActivity(ThirdCallMusicReaderActivity.class, intent).create().destroy();
		assertTrue("the player leaves the notification service unbound",
				shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}
}
