package com.tencent.mtt.video.internal.cache;

import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;
import com.tencent.mtt.video.internal.cache.detect.VideoTypeDetector;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * A cache task that downloads on its own thread: start() runs download(), pause() and stop()
 * end it, resume() goes on from what is cached. Owners hear of info, progress, the end and errors.
 */
public abstract class BaseCacheTask extends CacheTask implements Runnable
{
	/** Error codes handed to the owners: the server refused the url, the connection failed. */
	public static final int ERROR_HTTP = 3;
	public static final int ERROR_IO = 5;

	public CacheTaskManager cacheManager;
	public CacheStorage storage;
	protected final Map<String, String> headers = new HashMap<String, String>();
	protected VideoTypeDetector detector;
	protected String contentType;
	protected String title;
	protected String videoId;
	protected int progressType;
	protected long progressFilled;
	protected long progressTotal;
	private volatile Thread thread;

	protected BaseCacheTask(CacheTaskManager manager, String url, String title, String videoId)
	{
		this.cacheManager = manager;
		this.storage = manager;
		this.url = url;
		this.title = title;
		this.videoId = videoId;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public String getContentType()
	{
		return contentType;
	}

	/** type -1: progress by segments, filled and total unknown until the playlist is read. */
	public void setProgress(int type, long filled, long total)
	{
		progressType = type;
		progressFilled = filled;
		progressTotal = total;
	}

	public void setHeaders(Map<String, String> map)
	{
		if (map != null) {
			headers.putAll(map);
		}
	}

	public void setDetector(VideoTypeDetector detector)
	{
		this.detector = detector;
	}

	/** Reads what an earlier run left on disk. */
	public void prepare()
	{
	}

	public synchronized void start()
	{
		if (state == TaskState.State_Completed || state == TaskState.State_Stop || (state == TaskState.State_Running && thread != null && thread.isAlive())) {
			return;
		}
		state = TaskState.State_Running;
		thread = new Thread(this, "VideoCache");
		thread.start();
	}

	@Override
	public void run()
	{
		startTime = System.currentTimeMillis();
		try {
			download();
			if (isRunning()) {
				state = TaskState.State_Completed;
				costTime += System.currentTimeMillis() - startTime;
				for (IWonderCacheTaskOwner owner : getOwners()) {
					owner.onCacheCompletion(this, downloadedSize, costTime, false);
				}
			}
		} catch (HttpStatusException e) {
			if (isRunning()) {
				fail(ERROR_HTTP, e.getMessage());
			}
		} catch (IOException e) {
			if (isRunning()) {
				fail(ERROR_IO, String.valueOf(e));
			}
		}
	}

	/** Fetches the data from where the cache stops; returns early once the task leaves running. */
	protected abstract void download() throws IOException;

	protected void fail(int errorCode, String desc)
	{
		state = TaskState.State_Failed;
		for (IWonderCacheTaskOwner owner : getOwners()) {
			owner.onCacheError(this, errorCode, desc);
		}
	}

	protected boolean isRunning()
	{
		return state == TaskState.State_Running && Thread.currentThread() == thread;
	}

	/** Opens the url from byte from (0: all) with the task's headers; records status, jump url, time. */
	protected HttpURLConnection connect(String address, long from) throws IOException
	{
		long begin = System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		for (Map.Entry<String, String> e : headers.entrySet()) {
			conn.setRequestProperty(e.getKey(), e.getValue());
		}
		if (from > 0) {
			conn.setRequestProperty("Range", "bytes=" + from + "-");
		}
		httpStatus = conn.getResponseCode();
		connTime = System.currentTimeMillis() - begin;
		if (!address.equals(conn.getURL().toString())) {
			jumpUrl = conn.getURL().toString();
		}
		if (httpStatus >= 400) {
			conn.disconnect();
			throw new HttpStatusException(httpStatus);
		}
		if (contentType == null) {
			contentType = conn.getContentType();
		}
		return conn;
	}

	/** Copies the stream to onData until it ends or the task stops running; false if stopped. */
	protected boolean copy(InputStream in) throws IOException
	{
		byte[] buf = new byte[16384];
		long begin = System.currentTimeMillis();
		long got = 0;
		int n;
		while (isRunning() && (n = in.read(buf)) != -1 && isRunning()) {
			onData(buf, n);
			got += n;
			long spent = System.currentTimeMillis() - begin;
			speed = spent > 0 ? (int) (got * 1000 / spent) : 0;
			notifyProgress();
		}
		return isRunning();
	}

	protected void onData(byte[] data, int length) throws IOException
	{
	}

	protected void notifyInfo()
	{
		for (IWonderCacheTaskOwner owner : getOwners()) {
			owner.onCacheInfo(this);
		}
	}

	protected int getPercent()
	{
		return contentLength > 0 ? (int) (downloadedSize * 100 / contentLength) : 0;
	}

	protected void notifyProgress()
	{
		int percent = getPercent();
		for (IWonderCacheTaskOwner owner : getOwners()) {
			owner.onCacheProgress(this, progressType, downloadedSize, percent);
		}
	}

	@Override
	public void pause(boolean byUser)
	{
		if (state == TaskState.State_Running) {
			state = TaskState.State_Pause;
		}
	}

	@Override
	public void resume(boolean byUser)
	{
		if (state == TaskState.State_Pause || state == TaskState.State_Pause_NETWORKCHANGED || state == TaskState.State_Init) {
			start();
		}
	}

	@Override
	public void stop()
	{
		state = TaskState.State_Stop;
	}

	/** What read() gives when nothing is cached at the read position. */
	protected int noData()
	{
		if (state == TaskState.State_Completed) {
			return -1;
		}
		return state == TaskState.State_Failed ? -2 : 0;
	}

	static class HttpStatusException extends IOException
	{
		final int status;

		HttpStatusException(int status)
		{
			super("HTTP " + status);
			this.status = status;
		}
	}
}
