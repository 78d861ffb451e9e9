/*
 * Drives the EpisodeManager singleton and EpisodeGridView inside a Robolectric app with
 * MainActivity set up. buildTitle and buildFilePath are called directly. The queue tests fake a
 * connected Wi-Fi network and collect the tasks handed to the listener. The grid test walks the
 * view tree for EpisodeGridCell children, clicks them, and reads the shared picked list from
 * EpisodeBaseView.
 */
package com.tencent.mtt.browser.video.external.episode.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.download.engine.VideoDownloadTask;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Batch download of a series' episodes: titles, file names, the tasks queued, and picking episodes. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeManagerTest {
	/**
	 * The manager is a singleton, so a listener set by one test outlives it; each queue test calls
	 * clearListener after createDownloadTasks.
	 */
	final EpisodeManager manager = EpisodeManager.getInstance();

	@Before
	public void start() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Posted main-thread work from the activity setup runs now, before any test body.
		ShadowLooper.idleMainLooper();
		// The picked list is static and shared by every picker, so it is emptied before each test.
		EpisodeBaseView.clearSelection();
	}

	/**
	 * Every episode built here has drama type 2 and the same web URL; callers vary only the sub
	 * id, series name and current flag.
	 */
	static H5VideoEpisodeInfo episode(int subId, String dramaName, boolean current) {
		H5VideoEpisodeInfo e = new H5VideoEpisodeInfo();
		e.mSubId = subId;
		e.mDramaName = dramaName;
		e.mDramaType = 2;
		e.mIsCurrentEpisode = current;
		e.mWebUrl = "http://tv.example/show";
		return e;
	}

	@Test
	public void titlesAndFileNamesFollowTheEpisodeAndTheVideoType() throws Exception {
		H5VideoEpisodeInfo film = new H5VideoEpisodeInfo();
		film.mTitle = "Film";
		assertEquals("Film HD", manager.buildTitle(film, "HD"));
		char[] longTitle = new char[60];
		Arrays.fill(longTitle, 'a');
		film.mTitle = new String(longTitle);
		// A 60-character title comes back cut to its first 50 characters, followed by the quality
		// text.
		assertEquals(new String(longTitle, 0, 50) + " HD", manager.buildTitle(film, "HD"));
		// With a drama name and no quality, the title is the name, "Episode" and the sub id; with
		// neither title nor name, the next case falls back to the video URL's last path segment.
		assertEquals("Show Episode 3", manager.buildTitle(episode(3, "Show", false), null));
		H5VideoEpisodeInfo clip = new H5VideoEpisodeInfo();
		clip.mVideoUrl = "http://v.example/clip.mp4";
		assertEquals("clip.mp4", manager.buildTitle(clip, null));

		String url = "http://v.example/list.m3u8";
		// A given title replaces the base name and keeps the extension. With no title, 99 as the
		// fourth argument turns "notes.bin" into "notes.mp4", while 0 leaves "clip.flv" as it is.
		assertEquals("Ep 1.m3u8", manager.buildFilePath("list.m3u8", url, "Ep 1", 99, null));
		assertEquals("notes.mp4", manager.buildFilePath("notes.bin", url, null, 99, null));
		assertEquals("clip.flv", manager.buildFilePath("clip.flv", url, null, 0, null));
		// Once clip.flv exists in the video download directory, the same call returns
		// "clip(1).flv" instead.
		new File(ConfigUtils2.getVideoDownloadDir(), "clip.flv").createNewFile();
		assertEquals("an existing file is not overwritten", "clip(1).flv", manager.buildFilePath("clip.flv", url, null, 0, null));
	}

	/** On Wi-Fi the tasks are queued without asking first: collects them. */
	ArrayList<DownloadTask2> queueOnWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected Wi-Fi network is what lets createDownloadTasks pass tasks straight to the
		// listener in these tests.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		final ArrayList<DownloadTask2> queued = new ArrayList<DownloadTask2>();
		manager.setListener(new DownloadManager.TaskListCallback() {
			public void onTasksDone() {
			}

			// The test reads the list right after createDownloadTasks returns and expects the
			// tasks to be in it already.
			public void onTasksReady(ArrayList<DownloadTask2> tasks) {
				queued.addAll(tasks);
			}
		});
		return queued;
	}

	@Test
	public void oneTaskIsQueuedPerEpisodeWithTheUrlOnlyForTheCurrentOne() {
		ArrayList<DownloadTask2> queued = queueOnWifi();
		H5VideoEpisodeInfo preview = episode(3, "Show", false);
		preview.mDramaType = 3;
		// Episode 1 is the current one, so only its task carries the URL, is a VideoDownloadTask
		// and gets ".m3u8"; these quality arguments give the suffix "High definition".
		manager.createDownloadTasks(99, "http://v.example/e1.m3u8", 1, 2,
				new ArrayList<H5VideoEpisodeInfo>(Arrays.asList(episode(1, "Show", true), episode(2, "Show", false), preview)));
		manager.clearListener();

		assertEquals("the preview (drama type 3) gets no task", 2, queued.size());
		DownloadTask2 current = queued.get(0);
		assertEquals("http://v.example/e1.m3u8", current.getUrl());
		assertTrue(current instanceof VideoDownloadTask);
		assertEquals("Show Episode 1 High definition.m3u8", current.getFileName());
		// 262144 is 1 << 18; the mask checks only that this one flag bit is set on the current
		// episode's task.
		assertEquals(262144, current.getFlags() & 262144);
		DownloadTask2 other = queued.get(1);
		// A non-current episode's task has no URL and a file name without an extension.
		assertNull(other.getUrl());
		assertEquals("Show Episode 2 High definition", other.getFileName());
	}

	@Test
	public void aQualityIndexPastTheLastNameTakesTheLastName() {
		ArrayList<DownloadTask2> queued = queueOnWifi();
		// four quality names: index 4 is one past the last
		manager.createDownloadTasks(99, null, 4, 4, new ArrayList<H5VideoEpisodeInfo>(Arrays.asList(episode(4, "Show", false))));
		manager.clearListener();

		assertEquals(1, queued.size());
		assertEquals("Show Episode 4 Original", queued.get(0).getFileName());
	}

	/**
	 * Depth-first, in child order, so list positions follow the grid's cell order.
	 */
	static void cells(View v, ArrayList<EpisodeGridCell> out) {
		if (v instanceof EpisodeGridCell) out.add((EpisodeGridCell) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) cells(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void gridPicksTheCurrentEpisodeAndOnlyUncachedOnesByClick() {
		EpisodeGridView grid = new EpisodeGridView(RuntimeEnvironment.getApplication());
		H5VideoEpisodeInfo current = episode(1, "Show", true);
		H5VideoEpisodeInfo cached = episode(2, "Show", false);
		// A positive task id with status 3 marks this episode as already downloaded; its cell is
		// expected to be disabled.
		cached.mTaskId = 5;
		cached.mTaskStatus = 3;
		H5VideoEpisodeInfo third = episode(3, "Show", false);
		// Passing current as the second argument checks its cell and puts it in the picked list up
		// front.
		grid.bindEpisodes(new ArrayList<H5VideoEpisodeInfo>(Arrays.asList(current, cached, third)), current);
		ArrayList<EpisodeGridCell> cells = new ArrayList<EpisodeGridCell>();
		cells(grid, cells);

		assertEquals(Arrays.asList(current), EpisodeBaseView.getSelectedEpisodes());
		assertTrue(cells.get(0).isChecked());
		assertFalse("a downloaded episode can't be picked", cells.get(1).isEnabled());
		// A fourth cell exists beyond the three episodes and is INVISIBLE, which keeps its space
		// in the grid.
		assertEquals(View.INVISIBLE, cells.get(3).getVisibility());
		// The click on the cached cell is expected to add nothing, while the third episode is
		// appended after current, in click order.
		cells.get(1).performClick();
		cells.get(2).performClick();
		assertEquals(Arrays.asList(current, third), EpisodeBaseView.getSelectedEpisodes());
		// Clicking the pre-checked cell unchecks it, and unpick removes the episode by matching
		// sub id, leaving only the third.
		cells.get(0).performClick();
		assertEquals(Arrays.asList(third), EpisodeBaseView.getSelectedEpisodes());
	}
}
