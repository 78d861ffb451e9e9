package com.tencent.common.imagecache.core.source;

import java.util.ArrayList;

/**
 * The result of a job that finishes later; subscribers are called once it is done, at once if it
 * already is.
 */
public class ResultSource<T> {
	private T result;
	private Throwable failure;
	private boolean finished = false;
	private final ArrayList<ResultSubscriber<T>> subscribers = new ArrayList<ResultSubscriber<T>>();

	public synchronized T getResult() {
		return result;
	}

	public synchronized Throwable getFailureCause() {
		return failure;
	}

	public synchronized boolean isFinished() {
		return finished;
	}

	public ResultSource<T> subscribe(ResultSubscriber<T> subscriber) {
		boolean done;
		synchronized (this) {
			done = finished;
			if (!done)
				subscribers.add(subscriber);
		}
		if (done)
			subscriber.deliver(this);
		return this;
	}

	public void setResult(T value) {
		finish(value, null);
	}

	public void setFailure(Throwable t) {
		finish(null, t);
	}

	private void finish(T value, Throwable t) {
		ArrayList<ResultSubscriber<T>> list;
		synchronized (this) {
			if (finished)
				return;
			result = value;
			failure = t;
			finished = true;
			list = new ArrayList<ResultSubscriber<T>>(subscribers);
			subscribers.clear();
		}
		for (ResultSubscriber<T> s : list)
			s.deliver(this);
	}
}
