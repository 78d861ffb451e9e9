/*
 * Holds a list of WUP requests to send together; WUPTaskProxy.send queues each listed request on
 * its own, so every one keeps its own callback and outcome.
 */
package com.tencent.mtt.base.wup;

import java.util.ArrayList;

/** Requests sent together under one name; each keeps its own callback. */
public class MultiWUPRequest extends WUPRequest {
	private final ArrayList<WUPRequest> mRequests = new ArrayList<WUPRequest>();
	private String mRequestName = "";
	private boolean mBackgroundTask = false;

	/**
	 * A null request is skipped, so the list never holds null; the same request added twice stays
	 * twice.
	 */
	public void add(WUPRequest request) {
		if (request != null) {
			mRequests.add(request);
		}
	}

	public void addRequest(WUPRequest request) {
		add(request);
	}

	public ArrayList<WUPRequest> getRequests() {
		return mRequests;
	}

	public void setRequestName(String name) {
		mRequestName = name;
	}

	public String getRequestName() {
		return mRequestName;
	}

	public void setIsBackgroudTask(boolean background) {
		mBackgroundTask = background;
	}

	public boolean isBackgroundTask() {
		return mBackgroundTask;
	}
}
