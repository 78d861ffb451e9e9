/*
 * Checks BrowserExecutorSupplier's three queues: UI tasks wait on Robolectric's main looper until
 * it is idled, IO tasks run off the main thread, and DB tasks run in the order they were posted.
 */
package com.tencent.common.threadpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserExecutorSupplierTest {

	@Test
	public void uiTasksRunOnTheMainLooperOnlyWhenItRuns() {
		final AtomicReference<Thread> ranOn = new AtomicReference<Thread>();
		BrowserExecutorSupplier.postTaskToUIThrerad(new BrowserExecutorSupplier.BackgroundRunable() {
			@Override
			public void doRun() {
				ranOn.set(Thread.currentThread());
			}
		});
		// Still null, so the task was queued rather than run inline; idle() then runs it on the
		// main looper's thread.
		assertEquals(null, ranOn.get());
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(Looper.getMainLooper().getThread(), ranOn.get());
	}

	@Test
	public void ioAndDbTasksRunOffTheMainThreadAndDbTasksInOrder() throws Exception {
		final AtomicReference<Thread> ioThread = new AtomicReference<Thread>();
		final StringBuilder order = new StringBuilder();
		// Four countdowns, one IO task and three DB tasks; await returns false if they don't all
		// finish within 5 seconds.
		final CountDownLatch done = new CountDownLatch(4);
		BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
			@Override
			public void doRun() {
				ioThread.set(Thread.currentThread());
				done.countDown();
			}
		});
		for (int i = 0; i < 3; i++) {
			final int n = i;
			BrowserExecutorSupplier.postForDbTasks(new BrowserExecutorSupplier.BackgroundRunable() {
				@Override
				public void doRun() {
					// Appends come from worker threads, so they are synchronized on the builder.
					synchronized (order) {
						order.append(n);
					}
					done.countDown();
				}
			});
		}
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertNotSame(Looper.getMainLooper().getThread(), ioThread.get());
		// "012" shows that the DB tasks ran one after another in posting order.
		assertEquals("012", order.toString());
	}
}
