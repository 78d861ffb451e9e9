package com.tencent.mtt.browser.homepage;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.taf.JceOutputStream;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.homepage.data.db.FeedsDatabase;
import com.tencent.mtt.browser.homepage.data.db.FeedsDbManager;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI7;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsConverter;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * The feeds cache from the start: the cards an earlier run stored show in the home page's feeds
 * while the server does not answer. In a class of its own, as the home feeds list is built once,
 * at the start of the process.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedsCacheJobTest {

	@After
	public void tearDown() {
		WupServerManager.setServerConfig("");
		FeedsDatabase.release();
	}

	@Test
	public void theStoredFeedsShowAtTheStartBeforeTheServerAnswers() throws Exception {
		HomepageFeedsItemData item = new HomepageFeedsItemData();
		item.itemId = "1-9";
		item.uiType = 7;
		item.title = "Stored story of yesterday";
		HomepageFeedsUI7 ui = new HomepageFeedsUI7();
		ui.texts = new ArrayList<String>(Collections.singletonList(item.title));
		JceOutputStream out = new JceOutputStream();
		out.setServerEncoding("UTF-8");
		ui.writeTo(out);
		item.uiData = out.toByteArray();
		FeedsDbManager.getInstance().getFeedsItemDao().insertOrReplaceInTx(
				Collections.singletonList(FeedsConverter.toCard(item, 1, System.currentTimeMillis() - 3600000L)));
		WupStandInServer server = new WupStandInServer().start(0);
		WupServerManager.setServerConfig(server.getAddress());
		server.stop(); // the server's address, with nobody answering there

		Robolectric.buildActivity(MainActivity.class).setup();
		final View home = HomeJobsTest.window().getView();
		for (int i = 0; i < 600 && !HomeJobsTest.texts(home).contains("Stored story of yesterday"); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the list asks its store a moment after the start
		}
		assertTrue("the stored card shows", HomeJobsTest.texts(home).contains("Stored story of yesterday"));
	}
}
