/*
 * Drives VideoPlayerImpl directly, without an activity, against the loopback server from
 * VideoJobsTest and a Proxy standing in for the page element. setUp initialises VideoManager with
 * the plain Application before building a fresh player for each test. tearDown releases that
 * player and stops the server. The tests cover following a /play redirect to the media url, and
 * error -10110 when the server is down or redirects to ftp. They also cover the switch from the
 * wonder player to the system player after a decoder error, and stepping through an episode list
 * on completion.
 */
package com.tencent.mtt.video.internal.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.SystemMediaPlayer;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A page video: its real address is sniffed before it plays, a failed decoder falls back to the
 * system player, and at the end the next episode of the series plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoPlayerImplTest {
	private HttpServer server;
	private String base;
	private VideoPlayerImpl player;

	/** The page element the player belongs to. */
	static class Proxy implements IH5VideoProxy {
		int errors;
		int prepared;

		public int getScreenMode() {
			return 101;
		}

		public boolean isVideoPlaying() {
			return false;
		}

		public int getProxyType() {
			return 1;
		}

		public void onAttachVideoView(View view, int screenMode, int lastScreenMode) {
		}

		public void createSurfaceTexture() {
		}

		public void onPrepared(int duration, int width, int height) {
			prepared++;
		}

		public void onSeekComplete(int position) {
		}

		public void onError() {
			errors++;
		}
	}

	@Before
	public void setUp() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		// The manager is initialised with the test application and a null second argument before
		// any player is constructed.
		VideoManager.getInstance().init(app, null);
		server = VideoJobsTest.videoServer("/media/v.mp4");
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		player = new VideoPlayerImpl(app, new Proxy());
	}

	@After
	public void tearDown() {
		player.release();
		server.stop(0);
	}

	private void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// At most 1200 rounds of 25 ms. The last idle runs tasks posted by the final step, and
		// callers assert afterwards, so a timeout shows up as a failed assertion rather than an
		// exception.
		for (int i = 0; i < 1200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The system player (its test double) knows the url as a 5 s video. */
	private static void playable(String url) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	@Test
	public void pageUrlIsSniffedToTheRealVideoAddressBeforePlaying() throws Exception {
		H5VideoInfo info = new H5VideoInfo();
		info.mVideoUrl = base + "/play";
		// The web url equals the video url, so the page address itself is what has to be resolved.
		info.mWebUrl = info.mVideoUrl;
		final String real = base + "/media/v.mp4";
		playable(real);
		player.play(info);
		idleUntil(() -> real.equals(player.getPlayUrl()));
		assertEquals(real, player.getPlayUrl());
		assertEquals(1, player.videoUrlHolder.redirectCount);
		assertTrue(player.videoUrlHolder.isMedia());
		assertTrue(player.mediaPlayer instanceof SystemMediaPlayer);
	}

	@Test
	public void unreachableVideoEndsInAnError() throws Exception {
		// With the server stopped, the /play request cannot connect; the player must end with
		// -10110 and no media player.
		server.stop(0);
		H5VideoInfo info = new H5VideoInfo();
		info.mVideoUrl = base + "/play";
		info.mWebUrl = info.mVideoUrl;
		player.play(info);
		idleUntil(() -> player.errorCode != 0);
		assertEquals(-10110, player.errorCode);
		assertNull(player.mediaPlayer);
	}

	@Test
	public void pageRedirectedToAnotherSchemeEndsInAnError() throws Exception {
		server.createContext("/ftp", ex -> {
			// Redirects to an ftp address, which the player is expected to reject with the same
			// -10110 as an unreachable server.
			ex.getResponseHeaders().add("Location", "ftp://127.0.0.1/v.mp4");
			ex.sendResponseHeaders(302, -1);
			ex.close();
		});
		H5VideoInfo info = new H5VideoInfo();
		info.mVideoUrl = base + "/ftp";
		info.mWebUrl = info.mVideoUrl;
		player.play(info);
		idleUntil(() -> player.errorCode != 0);
		assertEquals(-10110, player.errorCode);
	}

	@Test
	public void decoderErrorSwitchesToTheSystemPlayerAndPlaysOn() throws Exception {
		String url = base + "/media/v.mp4";
		playable(url);
		// Sets videoInfo and videoUrl directly instead of calling play, so the error below has a
		// url to retry on.
		player.videoInfo = new H5VideoInfo();
		player.videoUrl = url;
		assertEquals(IMediaPlayer.PlayerType.WONDER_PLAYER, player.playerType);
		// Error (1, 5) with the default wonder player must switch to the system player and restart
		// the same url until playState2 reaches 7.
		player.onError(null, 1, 5);
		idleUntil(() -> player.playState2 == 7);
		assertEquals(IMediaPlayer.PlayerType.SYSTEM_PLAYER, player.playerType);
		assertEquals(-10305, player.errorCode);
		assertEquals(1030510, player.statistics.playerSwitchCode);
		assertEquals(url, player.getPlayUrl());
		assertEquals(7, player.playState2);
	}

	@Test
	public void nextEpisodeOfTheSeriesPlaysAtTheEnd() throws Exception {
		for (int i = 1; i <= 3; i++)
			playable(base + "/e" + i + ".mp4");
		// Episodes are listed as 3, 1, 2 with episode 1 current. The asserts expect completion to
		// go 1 to 2 to 3, following subId order rather than list order, and to stay on 3 after the
		// last.
		player.setEpisodes("[{\"subId\":3,\"videoId\":\"s\",\"videoUrl\":\"" + base + "/e3.mp4\"},"
				+ "{\"subId\":1,\"videoId\":\"s\",\"videoUrl\":\"" + base + "/e1.mp4\",\"current\":true},"
				+ "{\"subId\":2,\"videoId\":\"s\",\"videoUrl\":\"" + base + "/e2.mp4\"}]");
		shadowOf(Looper.getMainLooper()).idle();
		player.onCompletion(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, player.getEpisodeInfo().mSubId);
		assertEquals(base + "/e2.mp4", player.getVideoUrl());
		player.onCompletion(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, player.getEpisodeInfo().mSubId);
		// After the last episode nothing more plays.
		player.onCompletion(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, player.getEpisodeInfo().mSubId);

		// A single film has no next episode.
		H5VideoEpisodeInfo film = new H5VideoEpisodeInfo();
		film.mSubId = 1;
		film.mDramaType = 1;
		assertNull(player.episodeManager.getNextEpisode(film));
	}

	@Test
	public void theNextEpisodeFreesTheCacheOfTheOneBefore() throws Exception {
		String first = base + "/e1.mp4", second = base + "/e2.mp4";
		playable(first);
		playable(second);
		// Two episodes, the first current. After the first reaches state 7 and completion moves
		// playback to the second, the host must report the first url's cache as no longer in use
		// and the second's as in use.
		player.setEpisodes("[{\"subId\":1,\"videoId\":\"s\",\"videoUrl\":\"" + first + "\",\"current\":true},"
				+ "{\"subId\":2,\"videoId\":\"s\",\"videoUrl\":\"" + second + "\"}]");
		H5VideoInfo info = new H5VideoInfo();
		info.mVideoUrl = first;
		player.play(info);
		idleUntil(() -> player.playState2 == 7);
		player.onCompletion(null);
		idleUntil(() -> second.equals(player.getPlayUrl()));
		assertFalse(VideoManager.getInstance().getVideoHost().isCacheUsing(first));
		assertTrue(VideoManager.getInstance().getVideoHost().isCacheUsing(second));
	}
}
