/*
 * Downloads one URL into memory over HttpURLConnection and reports to its observers through the
 * Task fire methods: started, then progress once per chunk read, then completed or failed. The
 * status field moves from STARTED to RUNNING and ends at COMPLETED, FAILED or CANCELED. Headers
 * added to getMttRequest() and setConnectionClose() take effect only if set before doRun reads
 * them. getData and getProgressPercent read the fields that doRun fills.
 */
package com.tencent.mtt.base.download;

import com.tencent.common.http.Apn;
import com.tencent.common.http.MttRequestBase;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Fetches one URL into memory (GET, redirects followed) and tells its observer: started, progress,
 * then completed (getData) or failed. The other small fetch tasks of the app are this class.
 */
public class DownloadTask extends Task {
	/**
	 * Used for both the connect and the read timeout, so each may wait up to 30 seconds.
	 */
	static final int TIMEOUT_MS = 30000;

	private final MttRequestBase request = new MttRequestBase();
	private byte[] data;
	private int statusCode;
	private boolean connectionClose = false;

	public DownloadTask(String url, TaskObserver observer) {
		mTaskUrl = url;
		request.setUrl(url);
		addObserver(observer);
	}

	public MttRequestBase getMttRequest() {
		return request;
	}

	public void setConnectionClose() {
		connectionClose = true;
	}

	@Override
	public void doRun() {
		// A task canceled before it starts returns with no observer event at all.
		if (mCanceled) {
			return;
		}
		mStatus = STATUS_STARTED;
		fireTaskStarted();
		HttpURLConnection conn = null;
		try {
			mApn = Apn.getApnName(Apn.getApnType());
			conn = (HttpURLConnection) new URL(mTaskUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setInstanceFollowRedirects(true);
			for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
			if (connectionClose) {
				conn.setRequestProperty("Connection", "close");
			}
			statusCode = conn.getResponseCode();
			mSentFlow = mTaskUrl.length();
			// Integer division keeps the hundreds digit: 204 gives 2 and passes, while 404 gives 4
			// and goes to the failure path with statusCode kept.
			if (statusCode / 100 != 2) {
				throw new java.io.IOException("HTTP " + statusCode);
			}
			// Stays -1 when the server sends no length, which makes getProgressPercent report 0.
			contentLength = conn.getContentLength();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			mStatus = STATUS_RUNNING;
			// A cancel seen between chunks returns without a completed or failed event and leaves
			// data null; the finally block still disconnects.
			while ((n = in.read(buf)) > 0) {
				if (mCanceled) {
					in.close();
					mStatus = STATUS_CANCELED;
					return;
				}
				out.write(buf, 0, n);
				mReceivedFlow += n;
				fireTaskProgress();
			}
			in.close();
			data = out.toByteArray();
			mStatus = STATUS_COMPLETED;
			fireTaskCompleted();
		} catch (Exception e) {
			mStatus = STATUS_FAILED;
			fireTaskFailed();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private long contentLength = -1;

	/** Percent of the content received (0 while the length is unknown). */
	public int getProgressPercent() {
		// Example: 4096 of 16384 bytes gives 409600 / 16384 = 25; min caps the result at 100 when
		// more arrives than was announced.
		return contentLength > 0 ? (int) Math.min(100, mReceivedFlow * 100 / contentLength) : 0;
	}

	/** The fetched bytes (null until completed). */
	public byte[] getData() {
		return data;
	}

	public byte[] getResponseData() {
		return data;
	}

	public int getStatusCode() {
		return statusCode;
	}

}
