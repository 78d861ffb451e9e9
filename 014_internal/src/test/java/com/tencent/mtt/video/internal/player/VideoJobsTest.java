/*
 * Starts the browser under Robolectric with a loopback HTTP server and hands it a VIEW intent
 * whose address carries a video url. It then waits until the active video player reports
 * playState2 7 on the expected url. videoServer builds that server and is shared with
 * VideoPlayerImplTest; setUp starts it before each test and tearDown stops it. One test plays a
 * direct media url. The other hands a /play address, which the server redirects once, and checks
 * that the player followed the redirect to the media file.
 */
package com.tencent.mtt.video.internal.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.SystemMediaPlayer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A video address another app hands to the browser plays in the video part's own player. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
	private HttpServer server;
	private String base;

	/** A loopback server whose page address /play redirects to media, and which answers every other path as video. */
	static HttpServer videoServer(String media) throws IOException {
		// Port 0 lets the system pick a free port, which setUp reads back into base; a backlog of
		// 0 takes the default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			if (ex.getRequestURI().getPath().equals("/play")) {
				ex.getResponseHeaders().add("Location", media);
				// A length of -1 sends no body, so the reply is only the status and its Location
				// header.
				ex.sendResponseHeaders(302, -1);
			} else {
				ex.getResponseHeaders().add("Content-Type", "video/mp4");
				// Every other path answers 200 with four zero bytes labelled video/mp4. In these
				// tests playback comes from the media info registered with ShadowMediaPlayer, not
				// from these bytes.
				ex.sendResponseHeaders(200, 4);
				ex.getResponseBody().write(new byte[4]);
			}
			ex.close();
		});
		server.start();
		return server;
	}

	@Before
	public void setUp() throws Exception {
		// The Location is a relative path, so /play on this server leads to base +
		// /media/real.mp4, the url the redirect test expects.
		server = videoServer("/media/real.mp4");
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Hands page,downloadurl=video to the started browser; the player once it plays realUrl. */
	private VideoPlayerImpl handOver(String page, String video, String realUrl) throws Exception {
		// The device's media player (its test double) knows the address as a 5 s video.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(realUrl), new ShadowMediaPlayer.MediaInfo(5000, 0));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		// The new intent arrives between stop and start, the order an app sees when another app
		// brings it back to the front. The address joins page, downloadurl and downloadfilename
		// with commas.
		main.pause().stop().newIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse(page + ",downloadurl=" + video + ",downloadfilename=film.mp4")));
		main.start().resume();
		VideoPlayerImpl player = null;
		// Polls at most 1200 times with 25 ms sleeps (about 30 s), draining the main looper and
		// re-reading the active player. It stops once the player exists, is in state 7 and plays
		// realUrl; the asserts below then show which of these never held.
		for (int i = 0; i < 1200 && (player == null || player.playState2 != 7 || !realUrl.equals(player.getPlayUrl())); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
			player = VideoManager.getInstance().getActivePlayer();
		}
		assertNotNull("the video part plays the video", player);
		assertEquals(realUrl, player.getPlayUrl());
		assertTrue("the device's player plays it", player.mediaPlayer instanceof SystemMediaPlayer);
		assertEquals(7, player.playState2);
		return player;
	}

	@Test
	public void aVideoAddressPlaysInTheBrowsersPlayer() throws Exception {
		String video = base + "/media/film.mp4";
		VideoPlayerImpl player = handOver(base + "/watch.html", video, video);
		assertTrue("the player covers the screen", player.getView().isAttachedToWindow());
	}

	@Test
	public void aPageAddressIsSniffedToItsRealVideoUrl() throws Exception {
		// The same /play address is passed as page and as video, so playing it requires resolving
		// it to /media/real.mp4 with exactly one redirect.
		VideoPlayerImpl player = handOver(base + "/play", base + "/play", base + "/media/real.mp4");
		assertEquals(1, player.videoUrlHolder.redirectCount);
		assertTrue(player.videoUrlHolder.isMedia());
	}
}
