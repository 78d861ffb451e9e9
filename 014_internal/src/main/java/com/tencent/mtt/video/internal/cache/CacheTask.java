package com.tencent.mtt.video.internal.cache;

import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;

import java.util.ArrayList;

/**
 * A cache task as its players see it: one url, shared by its owners, read from a position.
 * read() gives the bytes read, 0 when none are there yet, -1 at the end and -2 on failure.
 */
public abstract class CacheTask implements IWonderCacheTask
{
	protected final ArrayList<IWonderCacheTaskOwner> owners = new ArrayList<IWonderCacheTaskOwner>();
	protected IWonderCacheTaskOwner mainOwner;
	protected String url;
	protected volatile TaskState state = TaskState.State_Init;
	/** Whether the server serves ranges: -1 unknown, 0 no, 1 yes (as the decoder reads it). */
	protected volatile int status = -1;
	protected volatile long contentLength = -1;
	protected volatile long readPosition;
	protected volatile long downloadedSize;
	protected String jumpUrl;
	protected int httpStatus;
	protected volatile boolean allowMobileNetwork;
	protected long connTime = -1;
	protected long startTime;
	protected long costTime;
	protected int speed;

	public synchronized void addOwner(IWonderCacheTaskOwner owner)
	{
		if (owner != null && !owners.contains(owner)) {
			owners.add(owner);
		}
	}

	public synchronized void setMainOwner(IWonderCacheTaskOwner owner)
	{
		mainOwner = owner;
	}

	/** True when the last owner left: the task is then stopped. */
	public boolean removeOwner(IWonderCacheTaskOwner owner)
	{
		synchronized (this) {
			owners.remove(owner);
			if (mainOwner == owner) {
				mainOwner = owners.isEmpty() ? null : owners.get(0);
			}
			if (!owners.isEmpty()) {
				return false;
			}
		}
		stop();
		return true;
	}

	protected synchronized ArrayList<IWonderCacheTaskOwner> getOwners()
	{
		return new ArrayList<IWonderCacheTaskOwner>(owners);
	}

	@Override
	public String getUrl()
	{
		return url;
	}

	@Override
	public String getJumpUrl()
	{
		return jumpUrl;
	}

	@Override
	public TaskState getState()
	{
		return state;
	}

	@Override
	public long getContentLength()
	{
		return contentLength;
	}

	@Override
	public boolean isSupportResume()
	{
		return status == 1;
	}

	@Override
	public int getHttpStatus()
	{
		return httpStatus;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getStatus()
	{
		return status;
	}

	public void setAllowMobileNetwork(boolean allow)
	{
		allowMobileNetwork = allow;
	}

	public long getReadPosition()
	{
		return readPosition;
	}

	/** Bytes cached beyond the read position. */
	public long getRemainingSize()
	{
		return Math.max(0, downloadedSize - readPosition);
	}

	public long getDownloadedSize()
	{
		return downloadedSize;
	}

	public long getConnTime()
	{
		return connTime;
	}

	public int getSpeed()
	{
		return speed;
	}

	public long getCostTime()
	{
		return costTime;
	}

	/** Whether the data is kept in files (an offline cache) rather than in memory. */
	public abstract boolean isUseFileCache();

	public abstract int read(byte[] buf, int offset, int length);

	/** Moves the read position; returns the position reading goes on from, -1 if it can't. */
	public abstract long seek(int streamType, long pos, int bufferingMode);

	public abstract void pause(boolean byUser);

	public abstract void resume(boolean byUser);

	public abstract void stop();
}
