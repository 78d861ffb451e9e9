/*
 * Starts the app under Robolectric and plants a finished cache entry for one video url in the
 * video cache folder. It then taps the clear button on the manage-space screen and checks that the
 * entry's folder is gone.
 */
package com.tencent.mtt.video.internal.cache;

import static org.junit.Assert.assertFalse;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.setting.managespace.ManageSpaceActivity;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mttkankan.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The offline cache of videos as the user meets it: the manage-space screen clears it. */
@RunWith(RobolectricTestRunner.class)
public class VideoCacheJobsTest {

	@Test
	public void theManageSpaceScreensCacheItemDeletesTheCachedVideos() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		// A video cached by an earlier play, where the loaded video part keeps its cache.
		com.tencent.mtt.browser.video.manager.VideoManager.getInstance().getVideoManager();
		String url = "http://v.example/film.mp4";
		// The entry is a hidden folder under the cache manager's directory, named by a dot plus
		// the url's MD5, and the test relies on that naming; it holds a 4096-byte data file and a
		// config marking it complete at that same size.
		File cached = new File(VideoManager.getInstance().getWonderCacheManager().getCacheDir(),
				"." + com.tencent.common.utils.Md5Utils.getMD5(url));
		cached.mkdirs();
		FileOutputStream data = new FileOutputStream(new File(cached, LinearItemState.DATA_FILE));
		data.write(new byte[4096]);
		data.close();
		CacheConfig config = new CacheConfig();
		config.url = url;
		config.type = 0;
		config.size = 4096;
		config.completed = true;
		config.save(new File(cached, LinearItemState.CONFIG_FILE));

		ManageSpaceActivity screen = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
		screen.findViewById(R.id.clear).performClick();
		// Deletion may come from another thread or a posted task, so this polls up to 600 rounds
		// of 50 ms (30 s), draining the main looper each round and stopping once the folder is
		// gone.
		for (int i = 0; i < 600 && cached.exists(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertFalse("the cached video is deleted", cached.exists());
	}
}
