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

import java.net.InetAddress;
import java.net.InetSocketAddress;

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

	@Test
	public void aVideoAddressPlaysInTheBrowsersPlayer() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			ex.getResponseHeaders().add("Content-Type", "video/mp4");
			ex.sendResponseHeaders(200, 4);
			ex.getResponseBody().write(new byte[4]);
			ex.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			String video = base + "/media/film.mp4";
			// The device's media player (its test double) knows the address as a 5 s video.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(5000, 0));
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
			ShadowLooper.idleMainLooper();
			main.pause().stop().newIntent(new Intent(Intent.ACTION_VIEW,
					Uri.parse(base + "/watch.html,downloadurl=" + video + ",downloadfilename=film.mp4")));
			main.start().resume();
			VideoPlayerImpl player = null;
			for (int i = 0; i < 200 && (player == null || player.playState2 != 7); i++) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(25);
				player = VideoManager.getInstance().getActivePlayer();
			}
			assertNotNull("the video part plays the video", player);
			assertEquals(video, player.getPlayUrl());
			assertTrue("the device's player plays it", player.mediaPlayer instanceof SystemMediaPlayer);
			assertEquals(7, player.playState2);
			assertTrue("the player covers the screen", player.getView().isAttachedToWindow());
		} finally {
			server.stop(0);
		}
	}
}
