/*
 * Exercises NotificationUtils' static image cache, its end-time check and the stored hot-word
 * time. The image test writes a 4 by 4 PNG straight to the file that getCacheFile maps the address
 * to, so getCachedBitmap is tested against a file placed from outside. clearImageCache is then
 * expected to remove that file. Times are in whole seconds since the epoch.
 */
package com.tencent.mtt.browser.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.tencent.mtt.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The resident notification's downloaded images are found by their address and dropped together;
 * a background is in effect only before its end time; the hot word's rotation time is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {

	@Before
	public void setUp() {
	}

	@Test
	public void imagesByAddressAndClear() throws Exception {
		String url = "http://127.0.0.1/bg.png";
		// Nothing is cached for this address yet, so the lookup starts out null.
		assertNull(NotificationUtils.getCachedBitmap(url));
		Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// Writing to the mapped file is all it takes for a later lookup to find the image; there
		// is no separate registration step.
		FileOutputStream out = new FileOutputStream(NotificationUtils.getCacheFile(url));
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertNotNull(NotificationUtils.getCachedBitmap(url));

		NotificationUtils.clearImageCache();
		assertFalse(NotificationUtils.getCacheFile(url).exists());
		assertNull(NotificationUtils.getCachedBitmap(url));
	}

	@Test
	public void effectiveTimeAndRotationTime() {
		// Seconds rather than milliseconds: now + 3600, one hour ahead, is still in effect, while
		// now - 1, already passed, is not.
		int now = (int) (System.currentTimeMillis() / 1000);
		assertTrue(NotificationUtils.isEffective(now + 3600));
		assertFalse(NotificationUtils.isEffective(now - 1));

		// Before any value is stored, the time reads as -1.
		assertEquals(-1, NotificationUtils.getLastHotwordTime(AppContext.context));
		NotificationUtils.setLastHotwordTime(AppContext.context, 12345L);
		assertEquals(12345L, NotificationUtils.getLastHotwordTime(AppContext.context));
	}
}
