/*
 * Checks that ChannelManager saves lists edited in place per business and that a new manager reads
 * them back, while a business never saved still gets the default channels.
 */
package com.tencent.mtt.external.read;

import static org.junit.Assert.assertEquals;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.db.pub.ChannelBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChannelManagerTest {

	static ArrayList<String> ids(ArrayList<ChannelBean> channels) {
		ArrayList<String> ids = new ArrayList<String>();
		for (ChannelBean bean : channels) {
			ids.add(bean.id);
		}
		return ids;
	}

	@Test
	public void aSortedAndShortenedListIsSavedAndReadBackPerBusiness() {
		// ChannelManager reads its preferences through AppContext, so the context must be set
		// before the first load.
		AppContext.context = RuntimeEnvironment.getApplication();
		ChannelManager manager = new ChannelManager();
		ArrayList<ChannelBean> added = manager.getAddedChannels(1);
		ArrayList<ChannelBean> unadded = manager.getUnaddedChannels(1);
		assertEquals("[100, 101, 102, 103]", ids(added).toString());

		// The editor sorts and removes in place, as its sort view does: 100 moves to the third
		// place and 103 goes to the unadded list.
		added.add(2, added.remove(0));
		ChannelBean removed = added.remove(3);
		removed.isAdded = false;
		unadded.add(0, removed);
		assertEquals("[101, 102, 100]", ids(added).toString());
		// saveChannels finds business 1 by the identity of the unadded list and writes both lists;
		// the second call writes the same data again.
		manager.saveChannels(unadded);
		manager.saveChannels(added);

		// A new manager has nothing cached, so its lists come from the saved preferences.
		ChannelManager reloaded = new ChannelManager();
		assertEquals("[101, 102, 100]", ids(reloaded.getAddedChannels(1)).toString());
		assertEquals("103", reloaded.getUnaddedChannels(1).get(0).id);
		// getPosition is the added list's size, 3 after one channel was removed.
		assertEquals(3, reloaded.getPosition(1));
		// Business 2 was never saved, so it still starts from the defaults 100 to 103.
		assertEquals("[100, 101, 102, 103]", ids(reloaded.getAddedChannels(2)).toString());
	}
}
