package com.tencent.mtt.base.stat;

import com.tencent.mtt.base.wup.MultiWUPRequest;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.boot.browser.AppLifecycleListener;

import java.util.ArrayList;

/** Starts the stat session after boot and gathers the stat requests into one batch. */
public class StatCollector implements AppLifecycleListener {
	private static final StatCollector sInstance = new StatCollector();

	public static StatCollector getInstance() {
		return sInstance;
	}

	@Override
	public void load() {
		StatManager.getInstance().start();
	}

	/** The stat requests of the finished slots (and the current one when includeCurrent), or null. */
	public WUPRequest buildRequest(boolean includeCurrent) {
		ArrayList<WUPRequest> requests = StatReporter.getInstance().buildRequests(includeCurrent, false);
		if (requests == null || requests.isEmpty()) {
			return null;
		}
		MultiWUPRequest batch = new MultiWUPRequest();
		for (WUPRequest r : requests) {
			batch.add(r);
		}
		batch.setRequestName("multi_task_stat");
		return batch;
	}

	/** Closes the current slot so that it is saved. */
	public void flush() {
		StatManager.getInstance().save();
	}
}
