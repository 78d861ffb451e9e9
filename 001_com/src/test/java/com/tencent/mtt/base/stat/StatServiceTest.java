/*
 * Binds the stat interface from BrowserService through its stat action, switches statistics on and
 * sets login type 1. It then searches the store's current slot for a login_time entry whose type
 * is 1. Each remote call hands its work to StatWorker, so the worker is drained before the next
 * step and before the store is read.
 */
package com.tencent.mtt.base.stat;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.mtt.BrowserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The stat binder a client binds from the browser service: with statistics switched on, the
 * login's time still goes into the current slot once its type is known.
 */
@RunWith(RobolectricTestRunner.class)
public class StatServiceTest {
	/**
	 * Posts a marker task to StatWorker and waits up to ten seconds for it to run, giving the work
	 * posted before it time to be handled. The test fails if the marker never runs.
	 */
	static void drainWorker() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		StatWorker.getInstance().post(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void enablingStatisticsKeepsTimingTheLogin() throws Exception {
		BrowserService service = Robolectric.buildService(BrowserService.class).create().get();
		IStatRemoteService stat = (IStatRemoteService) service.onBind(new Intent("com.tencent.mttkankan.ACTION_STAT"));
		stat.flush();
		stat.setEnabled(true);
		drainWorker();
		stat.setLoginType(1);
		drainWorker();

		boolean timed = false;
		StatDataStore store = StatDataStore.getInstance();
		// commStats is iterated while holding the store's monitor, so the loop does not race with
		// code that also locks the store while changing it.
		synchronized (store) {
			for (CommStatData d : store.getCurrent().commStats.values()) {
				timed |= "login_time".equals(d.getName()) && "1".equals(d.params.get("type"));
			}
		}
		assertTrue("the login's time is recorded", timed);
	}
}
