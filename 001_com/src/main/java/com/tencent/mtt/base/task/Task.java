package com.tencent.mtt.base.task;

import java.util.ArrayList;
import java.util.List;

/**
 * A unit of background work: {@link #run()} calls {@link #doRun()}; observers hear of its
 * life-cycle through the fire* methods.
 */
public abstract class Task implements Runnable
{
	public static final byte STATUS_WAITING = 0;
	public static final byte STATUS_STARTED = 1;
	public static final byte STATUS_RUNNING = 2;
	public static final byte STATUS_COMPLETED = 3;
	public static final byte STATUS_FAILED = 5;
	public static final byte STATUS_CANCELED = 11;

	protected final List<TaskObserver> mObservers = new ArrayList<TaskObserver>();
	public volatile byte mStatus = STATUS_WAITING;
	protected volatile boolean mCanceled = false;
	protected String mTaskUrl;
	/** Bytes sent and received, and the network (APN name) the task ran on. */
	protected long mSentFlow;
	protected long mReceivedFlow;
	protected String mApn = "";

	public enum Priority {
		LOW, NORMAL, HIGH
	}

	public abstract void doRun();

	public void cancel() {
		mCanceled = true;
	}

	@Override
	public void run() {
		doRun();
	}

	public void addObserver(TaskObserver observer) {
		synchronized (mObservers) {
			if (observer != null && !mObservers.contains(observer))
				mObservers.add(observer);
		}
	}

	public void removeObserver(TaskObserver observer) {
		synchronized (mObservers) {
			mObservers.remove(observer);
		}
	}

	protected List<TaskObserver> observers() {
		synchronized (mObservers) {
			return new ArrayList<TaskObserver>(mObservers);
		}
	}

	public byte getStatus() {
		return mStatus;
	}

	public void setStatus(byte status) {
		mStatus = status;
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	public void setCanceled(boolean canceled) {
		mCanceled = canceled;
	}

	public String getTaskUrl() {
		return mTaskUrl;
	}

	public long getSentFlow() {
		return mSentFlow;
	}

	public long getReceivedFlow() {
		return mReceivedFlow;
	}

	public long getFlow() {
		return mSentFlow + mReceivedFlow;
	}

	public String getApn() {
		return mApn;
	}

	public void fireTaskCreated() {
		for (TaskObserver o : observers())
			o.onTaskCreated(this);
	}

	public void fireTaskStarted() {
		for (TaskObserver o : observers())
			o.onTaskStarted(this);
	}

	public void fireTaskProgress() {
		for (TaskObserver o : observers())
			o.onTaskProgress(this);
	}

	public void fireTaskCompleted() {
		for (TaskObserver o : observers())
			o.onTaskCompleted(this);
	}

	public void fireTaskFailed() {
		for (TaskObserver o : observers())
			o.onTaskFailed(this);
	}

	public void fireExtEvent() {
		for (TaskObserver o : observers())
			o.onTaskExtEvent(this);
	}
	/** Whether observers hear of a cancel as a failure (see fireObserverEvent). */
	protected boolean mNeedNotifyCanceled = false;

	public void setNeedNotfiyCanceled(boolean notify) {
		mNeedNotifyCanceled = notify;
	}

	/** Tells the observers of the current status. */
	public void fireObserverEvent() {
		fireObserverEvent(mStatus);
	}

	/** 1 started, 2 progress, 3 completed, 5 failed; a cancel counts as failed when asked for. */
	public void fireObserverEvent(int status) {
		if (status == STATUS_STARTED)
			fireTaskStarted();
		else if (status == STATUS_RUNNING)
			fireTaskProgress();
		else if (status == STATUS_COMPLETED)
			fireTaskCompleted();
		else if (status == STATUS_FAILED || (mCanceled && mNeedNotifyCanceled))
			fireTaskFailed();
		else
			fireExtEvent();
	}
}
