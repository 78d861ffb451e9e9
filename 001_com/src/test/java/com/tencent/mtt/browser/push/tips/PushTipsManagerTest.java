/*
 * Feeds PushTipsManager messages serialized with PushInfo.toJsonString. PushCenter and
 * TipsConfigManager are cleared first, so held messages and switches from other tests do not carry
 * over. One test switches app 111 off, passes three messages, and checks which are held and where
 * the red-point message goes. The other queues two click reports through PushMessageManager and
 * checks that the requests built for the next pull carry both.
 */
package com.tencent.mtt.browser.push.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.browser.push.center.PushCenter;
import com.tencent.mtt.browser.push.redpoint.FeedRedPointManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Pulled push messages are kept per app unless the user switched the app off; a switch change
 * waits for the next request; a feeds red-point message goes to its tab.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTipsManagerTest {

	@Before
	public void setUp() {
		PushCenter.getInstance().clear();
		TipsConfigManager.getInstance().clear();
	}

	/**
	 * time is set to 1000 + appId, so the apps get different times: app 7 gets 1007 and app 101
	 * gets 1101, which puts 7 ahead of 101 in the held list.
	 */
	private static String msg(int appId, int business, String content) {
		PushInfo p = new PushInfo();
		p.appId = appId;
		p.businessId = business;
		p.content = content;
		p.time = 1000 + appId;
		return p.toJsonString();
	}

	@Test
	public void switchedOffAppsAreDroppedAndRedPointGoesToTab() {
		PushTipsManager tips = PushTipsManager.getInstance();
		// Changing the switch only marks it pending; it goes out with the next request.
		tips.setSwitchState(111, false);
		assertTrue(tips.isPushPending());

		ArrayList<String> msgs = new ArrayList<String>();
		msgs.add(msg(101, 2, "news"));
		msgs.add(msg(111, 2, "muted"));
		msgs.add(msg(7, PushTipsManager.BUSINESS_FEED_RED_POINT, "3 new"));
		// App 111's message is dropped because its switch is off. App 7's red-point message is
		// both held and passed on to FeedRedPointManager.
		tips.onMessages(msgs);

		ArrayList<PushInfo> held = PushCenter.getInstance().getPushList();
		assertEquals(2, held.size());
		assertEquals(7, held.get(0).appId);
		assertEquals(101, held.get(1).appId);
		assertEquals("3 new", FeedRedPointManager.getInstance().getEchoMsg().text);

		// Clearing app 101 leaves only app 7's message held.
		tips.clearTips(101);
		assertEquals(1, PushCenter.getInstance().getPushList().size());
		// The switch that was turned off before the messages arrived is still off after they were
		// handled.
		assertFalse(TipsConfigManager.getInstance().getConfig(111).isEnabled());
	}

	@Test
	public void clickReportsQueuedBeforeThePullAreAllSent() {
		PushMessageManager.getInstance().reportPushClick(101, 1, 1, 0);
		PushMessageManager.getInstance().reportPushClick(102, 2, 1, 0);
		StringBuilder sent = new StringBuilder();
		// The state parameters of every built request are joined, so the check passes whether both
		// reports go in one request or are split across several.
		for (WUPRequest r : PushTipsManager.getInstance().buildPushRequests())
			sent.append(r.getParams().get("state"));
		// The joined text doubles as the failure message.
		assertTrue(sent.toString(), sent.indexOf("\"appid\":101") >= 0 && sent.indexOf("\"appid\":102") >= 0);
	}
}
