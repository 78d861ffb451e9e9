/*
 * Works on the PushCenter singleton, cleared before each test because its contents outlive a test.
 * Three pushes from two apps go in while a listener is attached. The list contents and removePush
 * are then checked.
 */
package com.tencent.mtt.browser.push.center;

import static org.junit.Assert.assertEquals;

import com.tencent.mtt.browser.push.tips.PushInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The push store keeps each app's latest message, oldest first, tells its listeners, and forgets on request. */
@RunWith(RobolectricTestRunner.class)
public class PushCenterTest {

	@Before
	public void setUp() {
		PushCenter.getInstance().clear();
	}

	/**
	 * businessId is fixed at 2; only the app, the badge and the time vary between pushes.
	 */
	private static PushInfo push(int appId, String badge, long time) {
		PushInfo p = new PushInfo();
		p.appId = appId;
		p.businessId = 2;
		p.badgeText = badge;
		p.time = time;
		return p;
	}

	@Test
	public void keepsLatestPerAppAndTellsListeners() {
		final ArrayList<PushInfo> heard = new ArrayList<PushInfo>();
		PushListener l = new PushListener() {
			@Override
			public void onPushChanged(PushInfo item) {
				heard.add(item);
			}
		};
		// The listener is removed in finally, so it cannot hear pushes from later tests even if an
		// add throws.
		PushCenter.getInstance().addListener(l);
		try {
			// Worked case: app 101 at 3000, app 102 at 2000, then app 101 again at 4000, which
			// replaces the first. The listener hears all three adds, and the list keeps two, 102
			// at 2000 before 101 at 4000 with badge "4".
			PushCenter.getInstance().addPush(push(101, "1", 3000));
			PushCenter.getInstance().addPush(push(102, "...", 2000));
			PushCenter.getInstance().addPush(push(101, "4", 4000));
		} finally {
			PushCenter.getInstance().removeListener(l);
		}
		assertEquals(3, heard.size());

		ArrayList<PushInfo> list = PushCenter.getInstance().getPushList();
		assertEquals(2, list.size());
		assertEquals(102, list.get(0).appId);
		assertEquals("4", list.get(1).badgeText);

		// removePush takes the app id, leaving only app 101's message.
		PushCenter.getInstance().removePush(102);
		assertEquals(1, PushCenter.getInstance().getPushList().size());
	}
}
