/*
 * Keeps one download both as a row of the download table and as a runnable HTTP transfer.
 * toValues, readValues and fromCursor move its state to and from ContentValues for
 * DownloadProvider, and save writes the row only for tasks that have an id. doRun drives a
 * transfer: it marks the task started, connects, resumes from bytes already on disk, streams the
 * body into the file while saving the row at intervals, and ends completed, failed or stopped.
 * Each stage fires an event to the task's own observers and, for stored tasks, to
 * DownloadEventHub. setStatus on another thread raises the cancel flag that the read loop polls,
 * and Operations queues renames that are applied once the file is complete.
 */
package com.tencent.mtt.browser.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.base.utils.ConfigUtils2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One download: its row in the download table and the HTTP transfer itself. {@link #doRun()}
 * fetches the url into folder/fileName with java.net.HttpURLConnection, resuming with a Range
 * header from the bytes already on disk. Status bytes: 0 waiting, 1 started, 2 running, 3 done,
 * 4/5/6 paused/failed/paused for Wi-Fi, 8/9 deleted (9 with the file), 10 restart, 11 cancelled,
 * 12 failed.
 */
public class DownloadTask2 extends Task
{
	/**
	 * Status values live as bytes in mStatus and are written to the status column as int;
	 * setStatus maps several of them onto the inherited cancel flag that stops doRun.
	 */
	public static final byte STATUS_WAITING = 0;
	public static final byte STATUS_STARTED = 1;
	public static final byte STATUS_DOWNLOADING = 2;
	public static final byte STATUS_COMPLETED = 3;
	public static final byte STATUS_PAUSED = 4;
	public static final byte STATUS_FAILED = 5;
	public static final byte STATUS_PAUSED_WIFI = 6;
	public static final byte STATUS_DELETED = 8;
	public static final byte STATUS_DELETED_FILE = 9;
	public static final byte STATUS_RESTART = 10;
	public static final byte STATUS_CANCELED = 11;
	public static final byte STATUS_ERROR = 12;

	// bits of the ext_flag column
	static final int EXT_HIDDEN = 0x1, EXT_SILENT = 0x2, EXT_SHOW_IN_LIST = 0x4, EXT_COMPLETE_NOTICE = 0x8,
			EXT_NOTIFICATION = 0x10, EXT_AUTO_OPEN = 0x20, EXT_REPLACE = 0x40, EXT_DIRECT = 0x80, EXT_PLUGIN = 0x100,
			EXT_POST = 0x200, EXT_INSTALLED = 0x400, EXT_PAUSED_WIFI = 0x800, EXT_NEW = 0x1000, EXT_FORCE_NEW = 0x2000,
			EXT_SAFE_APK = 0x4000;

	/**
	 * Bytes read from the response on each pass of the copy loop in doRun.
	 */
	static final int BUFFER_SIZE = 16 * 1024;
	/**
	 * Milliseconds between row saves and progress events while data arrives, so each 16 KB chunk
	 * does not cause a database write.
	 */
	static final long SAVE_INTERVAL = 500;

	public Context mContext;
	/**
	 * -1 until the task has a row; while it is -1, save, setStatus and the fire methods touch
	 * neither the provider nor the event hub.
	 */
	protected int mTaskId = -1;
	public String mFileName;
	protected String mFileFolderPath;
	/**
	 * Bytes counted as written; on the next run only the smaller of this and the file length is
	 * used as the resume point.
	 */
	protected long mDownloadedSize;
	/**
	 * Expected final length; it may be -1 or 0 when the server sends no length, which turns off
	 * the short-body check and percent progress.
	 */
	protected long mTotalSize;
	public int mFlags;
	/**
	 * Bit set read through ext and setExt; a new task starts listed, with the completion-notice
	 * and notification bits on.
	 */
	protected int mExtFlags = EXT_SHOW_IN_LIST | EXT_COMPLETE_NOTICE | EXT_NOTIFICATION;
	protected long mCreateTime;
	protected long mStartTime;
	public long costTime;
	protected String mReferer;
	protected String mSourceTag;
	protected String mPackageName;
	protected String mIconUrl;
	protected String mIconPath;
	protected String mChannel;
	protected String mChannelPkgName;
	public String divideSectionPos = "";
	protected String mPostData;
	protected String mUrlBeforeRedirect;
	protected String mWebUrl;
	protected String mExtraData;
	protected String mExtraParam;
	protected String mVersionName;
	protected String mOriginalUrl;
	protected String mSubtitle;
	protected String mDisplayName;
	protected int mPatchSize;
	/**
	 * -1 means no failure recorded; fail sets codes 1 to 6 and handleFailure sets 0.
	 */
	protected int mFailCode = -1;
	/**
	 * -1 until doRun gets a response code; the catch block uses that to tell an IOException before
	 * the response (code 5) from one after it (code 6).
	 */
	protected int mHttpCode = -1;
	protected int mSource;
	protected String mRealUrl;
	protected String mRetryUrl;
	protected String mFailDetail = "";
	/**
	 * Queued file operations; its monitor also guards applyOperations, and its text form fills the
	 * download_operations column.
	 */
	public final Operations operations = new Operations();

	public boolean fromRequest = false;
	/**
	 * isDeleted is read through isDeleted() at the end of doRun and may be written from another
	 * thread, hence volatile.
	 */
	public volatile boolean isDeleted = false;
	public volatile boolean isMerging = false;
	public int errorCode;
	public int failReason;
	public int failType;
	public long connectTime;
	public long downloadTime;
	public long connectResourceTime;
	public String reportUrl;
	public String sourceUrl;
	public String savedDir;
	public String savedFileName;
	protected boolean mHandled = false;
	protected boolean mIgnored = false;
	protected boolean mNeedNotifyCanceled = false;
	/**
	 * Bytes received since the current run's response; reset in doRun and read by getSpeed.
	 */
	protected long mSpeedBytes;

	public DownloadTask2(Context context, String url, String folder) {
		// No file name is given, so the four-argument constructor takes one from the url path.
		this(context, url, null, folder);
	}

	public DownloadTask2(Context context, String url, String fileName, String folder) {
		// Chained defaults: no id, nothing downloaded, size unknown (0), marked new, not hidden,
		// no referer.
		this(context, -1, url, fileName, folder, 0L, 0L, true, null, 0, false);
	}

	public DownloadTask2(Context context, String url, String fileName, String folder, long fileSize, String referer) {
		this(context, -1, url, fileName, folder, 0L, fileSize, true, referer, 0, false);
	}

	public DownloadTask2(Context context, int taskId, String url, String fileName, String folder, long downloadedSize,
			long fileSize, boolean newTask, String referer, int flags, boolean hidden) {
		mContext = context;
		mTaskId = taskId;
		mTaskUrl = url;
		mFileName = TextUtils.isEmpty(fileName) ? guessFileName(url) : fileName;
		// requests without a folder go to the download folder
		mFileFolderPath = TextUtils.isEmpty(folder) && context != null ? ConfigUtils2.getDefaultDownloadDir() : folder;
		mDownloadedSize = downloadedSize;
		mTotalSize = fileSize;
		mReferer = referer;
		mFlags = flags;
		// Both ext bits are set or cleared explicitly; the field's other default bits stay as they
		// are.
		setExt(EXT_NEW, newTask);
		setExt(EXT_HIDDEN, hidden);
		mCreateTime = System.currentTimeMillis();
	}

	/** A detached copy, for reports that run on other threads. */
	public DownloadTask2(DownloadTask2 other) {
		// Row fields go through toValues and readValues, so the copy gets its own Operations list
		// parsed from the serialized text; the fields after this line are not in the row and are
		// copied one by one. Fields in neither place, such as the cookie and mime type, keep their
		// defaults in the copy.
		mContext = other.mContext;
		readValues(other.toValues());
		mStatus = other.mStatus;
		costTime = other.costTime;
		connectTime = other.connectTime;
		downloadTime = other.downloadTime;
		connectResourceTime = other.connectResourceTime;
		sourceUrl = other.sourceUrl;
		reportUrl = other.reportUrl;
		mRealUrl = other.mRealUrl;
		mFailDetail = other.mFailDetail;
	}

	static String guessFileName(String url) {
		if (TextUtils.isEmpty(url))
			return null;
		// Only the path part is used, so query and fragment never end up in the name.
		String path = Uri.parse(url).getPath();
		// Text after the last slash; a path such as "/dir/" yields an empty name.
		String name = path == null ? null : path.substring(path.lastIndexOf('/') + 1);
		return TextUtils.isEmpty(name) ? "download" : name;
	}

	// ---------- the row ----------

	public ContentValues toValues() {
		// Keys match the download table's columns, and readValues reads back the same keys.
		ContentValues v = new ContentValues();
		// An unstored task writes no id column at all, and readValues then restores -1.
		if (mTaskId != -1)
			v.put("id", mTaskId);
		v.put("url", mTaskUrl);
		v.put("filename", mFileName);
		v.put("filefolderpath", mFileFolderPath);
		v.put("totalsize", mTotalSize);
		v.put("downloadedsize", mDownloadedSize);
		v.put("status", (int) mStatus);
		v.put("flag", mFlags);
		v.put("ext_flag", mExtFlags);
		v.put("createdate", mCreateTime);
		v.put("costtime", costTime);
		v.put("referer", mReferer);
		v.put("annotation", mSourceTag);
		v.put("package_name", mPackageName);
		v.put("icon_url", mIconUrl);
		v.put("icon_path", mIconPath);
		v.put("channel", mChannel);
		v.put("channel_pkg_name", mChannelPkgName);
		v.put("divide_section_pos", divideSectionPos);
		v.put("post_data", mPostData);
		v.put("url_before_redirect", mUrlBeforeRedirect);
		v.put("web_url", mWebUrl);
		v.put("extra_data", mExtraData);
		v.put("extra_param", mExtraParam);
		v.put("version_name", mVersionName);
		v.put("original_url", mOriginalUrl);
		v.put("display_name", mDisplayName);
		v.put("patch_size", mPatchSize);
		v.put("fail_code", mFailCode);
		v.put("http_code", mHttpCode);
		// The pending operations travel as one encoded string.
		v.put("download_operations", operations.serialize());
		return v;
	}

	void readValues(ContentValues v) {
		// Every numeric column except id is unboxed at once, so the values must carry them
		// non-null, as toValues provides.
		mTaskId = v.containsKey("id") ? v.getAsInteger("id") : -1;
		mTaskUrl = v.getAsString("url");
		mFileName = v.getAsString("filename");
		mFileFolderPath = v.getAsString("filefolderpath");
		mTotalSize = v.getAsLong("totalsize");
		mDownloadedSize = v.getAsLong("downloadedsize");
		// The column holds an int; byteValue narrows it back to the status byte.
		mStatus = v.getAsInteger("status").byteValue();
		mFlags = v.getAsInteger("flag");
		mExtFlags = v.getAsInteger("ext_flag");
		mCreateTime = v.getAsLong("createdate");
		costTime = v.getAsLong("costtime");
		mReferer = v.getAsString("referer");
		mSourceTag = v.getAsString("annotation");
		mPackageName = v.getAsString("package_name");
		mIconUrl = v.getAsString("icon_url");
		mIconPath = v.getAsString("icon_path");
		mChannel = v.getAsString("channel");
		mChannelPkgName = v.getAsString("channel_pkg_name");
		divideSectionPos = v.getAsString("divide_section_pos");
		mPostData = v.getAsString("post_data");
		mUrlBeforeRedirect = v.getAsString("url_before_redirect");
		mWebUrl = v.getAsString("web_url");
		mExtraData = v.getAsString("extra_data");
		mExtraParam = v.getAsString("extra_param");
		mVersionName = v.getAsString("version_name");
		mOriginalUrl = v.getAsString("original_url");
		mDisplayName = v.getAsString("display_name");
		mPatchSize = v.getAsInteger("patch_size");
		mFailCode = v.getAsInteger("fail_code");
		mHttpCode = v.getAsInteger("http_code");
		// Replaces any queued operations with the stored ones.
		operations.parse(v.getAsString("download_operations"));
	}

	/** Builds a task from a row of the download table. */
	public static DownloadTask2 fromCursor(Context context, Cursor c) {
		// Copies every column by its SQLite type: integers as Long, NULL as null, anything else as
		// text.
		ContentValues v = new ContentValues();
		for (int i = 0; i < c.getColumnCount(); i++) {
			String name = c.getColumnName(i);
			switch (c.getType(i)) {
			case Cursor.FIELD_TYPE_INTEGER:
				v.put(name, c.getLong(i));
				break;
			case Cursor.FIELD_TYPE_NULL:
				v.putNull(name);
				break;
			default:
				v.put(name, c.getString(i));
			}
		}
		// integers come back as longs
		for (String key : new String[] { "id", "status", "flag", "ext_flag", "patch_size", "fail_code", "http_code" })
			if (v.get(key) != null)
				v.put(key, v.getAsLong(key).intValue());
		// Flag bit 512 or a stored web_url selects the DownloadTaskFromIntent subclass; either
		// object is built empty and filled by readValues below, so constructor arguments only
		// matter for fields readValues leaves alone.
		DownloadTask2 task = (v.getAsInteger("flag") & 512) != 0 || v.getAsString("web_url") != null
				? new DownloadTaskFromIntent((v.getAsInteger("flag") & 512) != 0, -1, null, null, null, 0L, 0L, false, null, 0, false)
				: new DownloadTask2(context, null, null);
		// Set after construction because the subclass constructor is given no context.
		task.mContext = context;
		task.readValues(v);
		return task;
	}

	/**
	 * Writes the row only when asked and when the task has an id.
	 */
	protected void save(boolean save) {
		if (save && mTaskId != -1)
			DownloadProvider.saveTask(this);
	}

	boolean ext(int bit) {
		// True when any bit of the mask is set, so a combined mask means any of its bits.
		return (mExtFlags & bit) != 0;
	}

	void setExt(int bit, boolean on) {
		// For EXT_AUTO_OPEN (0x20) with flags 0x1C, on gives 0x3C and off gives 0x1C again.
		if (on)
			mExtFlags |= bit;
		else
			mExtFlags &= ~bit;
	}

	void setExt(int bit, boolean on, boolean save) {
		// The bit changes first, then the optional save, so the stored row carries the new bit.
		setExt(bit, on);
		save(save);
	}

	// ---------- status ----------

	/** Sets the status, stores it and lets the download scheduler act on it (start, stop, delete). */
	@Override
	public void setStatus(byte status) {
		// Stopping states raise the cancel flag that the read loop in doRun polls, and WAITING
		// lowers it so the task can run again. Other states, such as FAILED or COMPLETED, leave
		// the flag as it is.
		mStatus = status;
		if (status == STATUS_CANCELED || status == STATUS_PAUSED || status == STATUS_PAUSED_WIFI || status == STATUS_ERROR
				|| status == STATUS_DELETED || status == STATUS_DELETED_FILE || status == STATUS_RESTART)
			mCanceled = true;
		else if (status == STATUS_WAITING)
			mCanceled = false;
		// Only stored tasks are reported to the provider manager.
		if (mTaskId != -1)
			com.tencent.downloadprovider.DownloadProviderManager.getInstance().onStatusChanged(this);
	}

	public void setStatusWithoutNotify(byte status) {
		// Status only: no cancel flag change, no save, no notification.
		mStatus = status;
	}

	/** A cancelled task waits again. */
	public void resumeCanceled() {
		// Any other status is left untouched.
		if (mStatus == STATUS_CANCELED)
			setStatus(STATUS_WAITING);
	}

	public boolean isStarted() {
		return mStatus == STATUS_STARTED || mStatus == STATUS_DOWNLOADING;
	}

	public boolean isPaused() {
		return mStatus == STATUS_PAUSED || mStatus == STATUS_PAUSED_WIFI || mStatus == STATUS_CANCELED;
	}

	public boolean isDeleted() {
		return isDeleted || mStatus == STATUS_DELETED || mStatus == STATUS_DELETED_FILE;
	}

	/** Forgets the bytes done, for a restart from byte 0. */
	public void resetProgress() {
		// The next doRun then sends no Range header, because the resume point is the smaller of
		// the file length and this count, and the file is truncated to 0 before writing.
		mDownloadedSize = 0L;
		mFailCode = -1;
	}

	public void handleFailure() {
		// Unlike fail, this goes through setStatus, so the provider manager hears of it, and it
		// records no detail text.
		mFailCode = 0;
		setStatus(STATUS_FAILED);
		fireTaskFailed();
	}

	// ---------- transfer ----------

	@Override
	public void doRun() {
		// A task without url or folder fails at once with code 1, before any event or save.
		if (TextUtils.isEmpty(mTaskUrl) || TextUtils.isEmpty(mFileFolderPath)) {
			fail(1, "no url or folder");
			return;
		}
		// Cleared for this run; a stop requested through setStatus after this point ends the read
		// loop.
		mCanceled = false;
		mHttpCode = -1;
		if (mTaskId != -1)
			DownloadEventHub.getInstance().notifyPrepareStart(this);
		mStartTime = System.currentTimeMillis();
		// Set directly, not through setStatus, so the provider manager is not notified of the
		// task's own progress states.
		mStatus = STATUS_STARTED;
		save(true);
		fireTaskStarted();
		HttpURLConnection conn = null;
		try {
			File folder = new File(mFileFolderPath);
			// The result is ignored; if the folder cannot be made, opening the file later throws
			// and the IOException handler fails the run.
			folder.mkdirs();
			File file = new File(folder, mFileName);
			// resume from what is both on disk and counted in the row
			long have = Math.min(file.exists() ? file.length() : 0L, mDownloadedSize);
			// connectTime covers opening, sending any POST body and waiting for the response code.
			long connectStart = System.currentTimeMillis();
			conn = (HttpURLConnection) new URL(mTaskUrl).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// Redirects are followed, so mRealUrl below is the url the body actually came from.
			conn.setInstanceFollowRedirects(true);
			if (!TextUtils.isEmpty(mReferer))
				conn.setRequestProperty("Referer", mReferer);
			// The cookie is sent only when both the flag and the text are set.
			if (mHasCookie && !TextUtils.isEmpty(mCookie))
				conn.setRequestProperty("Cookie", mCookie);
			// With 1000 bytes on disk and 800 in the row, the resume point is 800 and the request
			// asks for "bytes=800-"; a missing file gives 0 and no Range header.
			if (have > 0)
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			// POST is used only when the POST bit or flag is on and there is a body; otherwise the
			// default GET is sent.
			if (isPostRequest() && mPostData != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(mPostData.getBytes("UTF-8"));
				out.close();
				mSentFlow += mPostData.length();
			}
			// getResponseCode sends the request and waits for the status line and headers.
			mHttpCode = conn.getResponseCode();
			connectTime = System.currentTimeMillis() - connectStart;
			mRealUrl = conn.getURL().toString();
			// Any 4xx or 5xx ends the run: 416 (range not satisfiable) fails with code 3, any
			// other with code 2. The finally block still disconnects.
			if (mHttpCode >= 400) {
				fail(mHttpCode == 416 ? 3 : 2, "http " + mHttpCode);
				return;
			}
			long length = contentLength(conn);
			long oldTotal = mTotalSize;
			// A 206 keeps the resume point, and the total becomes resume point plus remaining
			// length, e.g. 800 + 200 = 1000; with no length the old total stays. Any other success
			// code means the body is the whole file, so the resume point drops to 0 and the total
			// is whatever length came back, possibly -1.
			if (mHttpCode == HttpURLConnection.HTTP_PARTIAL) {
				if (length >= 0)
					mTotalSize = have + length;
			} else {
				have = 0;
				mTotalSize = length;
			}
			mDownloadedSize = have;
			mSpeedBytes = 0;
			// Listeners hear of length changes only for stored tasks.
			if (oldTotal != mTotalSize && mTaskId != -1)
				DownloadEventHub.getInstance().notifyTaskLength(this, oldTotal, mTotalSize);
			mStatus = STATUS_DOWNLOADING;
			save(true);
			InputStream in = conn.getInputStream();
			// The file is opened only after a usable response, so an error status never touches
			// it.
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			try {
				// Cuts off anything past the resume point, or the whole file when a full body
				// replaces it, so no stale tail bytes survive.
				raf.setLength(have);
				raf.seek(have);
				byte[] buf = new byte[BUFFER_SIZE];
				long lastSave = System.currentTimeMillis();
				int n;
				while ((n = in.read(buf)) != -1) {
					// The stop check runs after each read returns, so the chunk just read is
					// dropped, and a stalled read can delay stopping until the 30-second read
					// timeout.
					if (mCanceled || (mStatus != STATUS_DOWNLOADING && mStatus != STATUS_STARTED))
						break;
					raf.write(buf, 0, n);
					mDownloadedSize += n;
					mSpeedBytes += n;
					mReceivedFlow += n;
					long now = System.currentTimeMillis();
					// Throttled save and progress event; costTime grows by the time between saves.
					if (now - lastSave >= SAVE_INTERVAL) {
						costTime += now - lastSave;
						lastSave = now;
						save(true);
						fireTaskProgress();
					}
				}
			} finally {
				// Both streams close even if a write throws; the IOException still reaches the
				// catch below.
				raf.close();
				in.close();
			}
			downloadTime = System.currentTimeMillis() - mStartTime;
			costTime += downloadTime % SAVE_INTERVAL;
			// A stop during the loop: the row keeps the bytes so far unless the task was deleted,
			// and neither a failed nor a completed event fires.
			if (mCanceled || (mStatus != STATUS_DOWNLOADING && mStatus != STATUS_STARTED)) {
				if (mTaskId != -1 && !isDeleted())
					DownloadProvider.saveTask(this);
				// Cancel listeners are told only when the task asked for it through
				// setNeedNotfiyCanceled.
				if (mNeedNotifyCanceled)
					DownloadEventHub.getInstance().notifyTaskCanceled(mTaskUrl);
				return;
			}
			// A body shorter than a known total fails with code 4, e.g. "short body 900/1000";
			// with an unknown total (0 or less), whatever arrived counts as complete.
			if (mTotalSize > 0 && mDownloadedSize < mTotalSize) {
				fail(4, "short body " + mDownloadedSize + "/" + mTotalSize);
				return;
			}
			// Makes the total exact, which also fills it in when the server sent no length.
			mTotalSize = mDownloadedSize;
			// Queued renames run before COMPLETED is saved, so the stored row names the final
			// file.
			applyOperations();
			mStatus = STATUS_COMPLETED;
			mFailCode = -1;
			save(true);
			fireTaskCompleted();
		} catch (IOException e) {
			// An IOException before any response code, such as a connect failure or timeout, gives
			// code 5, and one after it gives code 6; the exception text becomes the detail.
			fail(mHttpCode == -1 ? 5 : 6, String.valueOf(e));
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Parses the header as a long so lengths above the int range survive; a missing header or a
	 * bad number throws a RuntimeException and falls back to getContentLength, which returns -1
	 * when unknown.
	 */
	private static long contentLength(HttpURLConnection conn) {
		try {
			return Long.parseLong(conn.getHeaderField("Content-Length").trim());
		} catch (RuntimeException e) {
			return conn.getContentLength();
		}
	}

	void fail(int code, String detail) {
		// After a stop request, a late failure from the same run is ignored, so it cannot
		// overwrite a paused or deleted status; while STARTED or DOWNLOADING, the failure still
		// counts.
		if (mCanceled && mStatus != STATUS_STARTED && mStatus != STATUS_DOWNLOADING)
			return;
		mFailCode = code;
		mFailDetail = detail;
		// Set directly, so the provider manager is not notified; observers learn of it through
		// fireTaskFailed.
		mStatus = STATUS_FAILED;
		save(true);
		fireTaskFailed();
	}

	/** Applies the operations queued while the file was being written (1 = rename). */
	void applyOperations() {
		// Holds the Operations monitor, the same one its synchronized methods use, so nothing can
		// be added or cleared mid-loop.
		synchronized (operations) {
			for (String[] op : operations.list) {
				// Only type "1" with a non-empty value does anything; renames apply in queue
				// order, each starting from the current name.
				if ("1".equals(op[0]) && !TextUtils.isEmpty(op[1]))
					renameFile(op[1]);
			}
			// Every queued entry is dropped afterwards, including failed renames and unknown
			// types.
			operations.clear();
		}
	}

	// ---------- events: to own observers, and for stored tasks also to the hub ----------

	@Override
	public void fireTaskCreated() {
		// Own observers first, then the hub's shared observer for stored tasks; the other fire
		// methods below follow the same order.
		super.fireTaskCreated();
		if (mTaskId != -1)
			DownloadEventHub.getInstance().getTaskObserver().onTaskCreated(this);
	}

	@Override
	public void fireTaskStarted() {
		super.fireTaskStarted();
		if (mTaskId != -1)
			DownloadEventHub.getInstance().getTaskObserver().onTaskStarted(this);
	}

	@Override
	public void fireTaskProgress() {
		super.fireTaskProgress();
		if (mTaskId != -1)
			DownloadEventHub.getInstance().getTaskObserver().onTaskProgress(this);
	}

	@Override
	public void fireTaskCompleted() {
		super.fireTaskCompleted();
		if (mTaskId != -1)
			DownloadEventHub.getInstance().getTaskObserver().onTaskCompleted(this);
	}

	@Override
	public void fireTaskFailed() {
		super.fireTaskFailed();
		if (mTaskId != -1)
			DownloadEventHub.getInstance().getTaskObserver().onTaskFailed(this);
	}

	@Override
	public void fireExtEvent() {
		super.fireExtEvent();
		if (mTaskId != -1)
			DownloadEventHub.getInstance().getTaskObserver().onTaskExtEvent(this);
	}

	public List<TaskObserver> getObservers() {
		// Exposes the observer list inherited from Task.
		return observers();
	}

	// ---------- file ----------

	/** Renames the file on disk (when it exists) and the task. */
	public boolean renameFile(String newName) {
		// Missing file: only the task's name changes and the call succeeds. Existing file: the
		// name changes only if File.renameTo succeeds. The row is not saved here.
		if (TextUtils.isEmpty(newName))
			return false;
		File old = new File(mFileFolderPath, mFileName);
		boolean ok = !old.exists() || old.renameTo(new File(mFileFolderPath, newName));
		if (ok)
			mFileName = newName;
		return ok;
	}

	public boolean isFileExists() {
		// Both parts must be set; otherwise the answer is false without touching the disk.
		return mFileFolderPath != null && mFileName != null && new File(mFileFolderPath, mFileName).exists();
	}

	public boolean isDirectory() {
		return mFileFolderPath != null && mFileName != null && new File(mFileFolderPath, mFileName).isDirectory();
	}

	public String getFullFilePath() {
		// Joined with the platform separator, e.g. "/sdcard/Download" and "a.apk" give
		// "/sdcard/Download/a.apk".
		return mFileFolderPath + File.separator + mFileName;
	}

	public String getFilePath() {
		return getFullFilePath();
	}

	public void updateFilePath(String path, boolean save) {
		// Splits a full path, e.g. "/a/b/c.apk" into folder "/a/b" and name "c.apk".
		File f = new File(path);
		mFileFolderPath = f.getParent();
		mFileName = f.getName();
		save(save);
	}

	// ---------- getters ----------

	public int getTaskId() { return mTaskId; }
	/**
	 * Several getters below are alternative names for the same field, so callers using either name
	 * see one value.
	 */
	public int getId() { return mTaskId; }
	public void setTaskId(int id) { mTaskId = id; }
	public String getUrl() { return mTaskUrl; }
	public String getDownloadUrl() { return mTaskUrl; }
	/**
	 * Tasks with a source tag are keyed by it, the others by their url.
	 */
	public String getTaskKey() { return TextUtils.isEmpty(mSourceTag) ? mTaskUrl : mSourceTag; }
	public String getFileName() { return mFileName; }
	public String getFileFolderPath() { return mFileFolderPath; }
	public String getFileDir() { return mFileFolderPath; }
	public long getFileSize() { return mTotalSize; }
	public long getTotalSize() { return mTotalSize; }
	public long getDownloadedSize() { return mDownloadedSize; }
	public long getDownloadedBytes() { return mDownloadedSize; }
	public int getFlags() { return mFlags; }
	/**
	 * Every bit of the mask must be set, unlike ext, which needs only one.
	 */
	public boolean hasFlag(int flag) { return (mFlags & flag) == flag; }
	public long getCreateTime() { return mCreateTime; }
	public long getStartTime() { return mStartTime; }
	public long getCostTime() { return costTime; }
	public String getReferer() { return mReferer; }
	public String getSourceTag() { return mSourceTag; }
	public String getAnnotation() { return mSourceTag; }
	public String getPackageName() { return mPackageName; }
	public String getIconUrl() { return mIconUrl; }
	/**
	 * Without a stored path, a hidden file beside the download is used, e.g. ".a.apk.icon" in the
	 * same folder.
	 */
	public String getIconPath() { return mIconPath != null ? mIconPath : mFileFolderPath + File.separator + "." + mFileName + ".icon"; }
	public String getChannel() { return mChannel; }
	public String getChannelPkgName() { return mChannelPkgName; }
	public String getCustomValue() { return mExtraParam; }
	public String getExtraParam() { return mExtraParam; }
	public String getExtraData() { return mExtraData; }
	public String getWebUrl() { return mWebUrl; }
	public String getPostData() { return mPostData; }
	public String getUrlBeforeRedirect() { return mUrlBeforeRedirect; }
	public String getOriginalUrl() { return mOriginalUrl; }
	public String getVersionName() { return mVersionName; }
	/**
	 * Falls back to the file name when no display name is set.
	 */
	public String getDisplayName() { return TextUtils.isEmpty(mDisplayName) ? mFileName : mDisplayName; }
	public String getLabel() { return getDisplayName(); }
	public String getAppName() { return getDisplayName(); }
	public String getSubtitle() { return mSubtitle; }
	public int getPatchSize() { return mPatchSize; }
	public int getFailCode() { return mFailCode; }
	public String getFailDetail() { return mFailDetail; }
	public int getHttpCode() { return mHttpCode; }
	public String getRealUrl() { return mRealUrl; }
	public String getRetryUrl() { return mRetryUrl; }
	public int getSource() { return mSource; }
	public void setSource(int source) { mSource = source; }
	/**
	 * One connection per task, as doRun uses a single HttpURLConnection.
	 */
	public int getThreadCount() { return 1; }
	public boolean isSingleThread() { return true; }
	public int getPatchErrorCode() { return failReason; }
	public int getApkType() { return isApkDownload() ? 1 : 0; }
	public int getApkRunPos() { return 0; }
	public String getDownloaderRunPath(boolean full) { return full ? getFullFilePath() : mFileFolderPath; }
	public DownloadTask2 getTask() { return this; }
	/**
	 * Type from the name first: apk gives 1, else a video flag gives 2, else 0.
	 */
	public byte getFileType() { return (byte) (isApkDownload() ? 1 : isVideoTask() ? 2 : 0); }

	/** Percent done, 0 when the size is unknown. */
	public int getProgress() {
		// Integer percent, rounded down: 250 of 1000 bytes gives 25; multiplying before dividing
		// keeps the precision.
		return mTotalSize > 0 ? (int) (mDownloadedSize * 100 / mTotalSize) : 0;
	}

	public boolean hasPercentProgress() {
		return mTotalSize > 0;
	}

	/** The text for the fail code out of the given list; the last entry stands for unknown. */
	public String getErrorDescription(ArrayList<String> descriptions) {
		// The fail code is an index: with seven texts, code 2 picks the third, and -1 or 9 picks
		// the last.
		if (descriptions == null || descriptions.isEmpty())
			return "";
		if (mFailCode >= 0 && mFailCode < descriptions.size())
			return descriptions.get(mFailCode);
		return descriptions.get(descriptions.size() - 1);
	}

	// ---------- flags and switches ----------

	public boolean isHidden() { return ext(EXT_HIDDEN); }
	/**
	 * Setters with a save argument can store the row at once; those without it change memory only
	 * until the next save.
	 */
	public void setHidden(boolean hidden, boolean save) { setExt(EXT_HIDDEN, hidden, save); }
	public boolean isSilentTask() { return ext(EXT_SILENT); }
	public void setSilent(boolean silent) { setExt(EXT_SILENT, silent); }
	public boolean isShowInList() { return ext(EXT_SHOW_IN_LIST); }
	public void setShowInList(boolean show) { setExt(EXT_SHOW_IN_LIST, show); }
	public boolean needCompleteNotice() { return ext(EXT_COMPLETE_NOTICE); }
	public void setShowCompleteNotice(boolean show, boolean save) { setExt(EXT_COMPLETE_NOTICE, show, save); }
	/**
	 * Notifications show only for tasks that are not hidden, even when the bit is on.
	 */
	public boolean shouldShowNotification() { return ext(EXT_NOTIFICATION) && !isHidden(); }
	public boolean isNotifiable() { return ext(EXT_NOTIFICATION); }
	public boolean shouldKeepNotification() { return mStatus == STATUS_COMPLETED && ext(EXT_NOTIFICATION); }
	public void setNotificationEnabled(boolean on, boolean save) { setExt(EXT_NOTIFICATION, on, save); }
	public void enableNotification(boolean on) { setExt(EXT_NOTIFICATION, on); }
	public boolean isAutoOpen() { return ext(EXT_AUTO_OPEN); }
	public boolean shouldInstall() { return isAutoOpen(); }
	public void setAutoOpen(boolean on, boolean save) { setExt(EXT_AUTO_OPEN, on, save); }
	public void applyAutoOpen(boolean on) { setExt(EXT_AUTO_OPEN, on); }
	public boolean isReplaceExisting() { return ext(EXT_REPLACE); }
	public void setReplaceExisting(boolean on, boolean save) { setExt(EXT_REPLACE, on, save); }
	public void applyReplaceExisting(boolean on) { setExt(EXT_REPLACE, on); }
	public boolean isDirectDownload() { return ext(EXT_DIRECT); }
	public void setDirectDownload(boolean on, boolean save) { setExt(EXT_DIRECT, on, save); }
	public boolean isPluginTask() { return ext(EXT_PLUGIN); }
	public void setPluginTask(boolean on, boolean save) { setExt(EXT_PLUGIN, on, save); }
	/**
	 * POST counts when either the ext bit or flag bit 0x20000 is set.
	 */
	public boolean isPostRequest() { return ext(EXT_POST) || hasFlag(0x20000); }
	public void setPostRequest(boolean on, boolean save) { setExt(EXT_POST, on, save); }
	public boolean isInstalled() { return ext(EXT_INSTALLED); }
	public void setInstalled(boolean on, boolean save) { setExt(EXT_INSTALLED, on, save); }
	public boolean isPausedForWifi() { return ext(EXT_PAUSED_WIFI); }
	public void setPausedForWifi(boolean on, boolean save) { setExt(EXT_PAUSED_WIFI, on, save); }
	public boolean isNewTask() { return ext(EXT_NEW); }
	public void setNewTask(boolean on, boolean save) { setExt(EXT_NEW, on, save); }
	public boolean isForceNew() { return ext(EXT_FORCE_NEW); }
	public void setForceNew(boolean on, boolean save) { setExt(EXT_FORCE_NEW, on, save); }
	public boolean isSafeApk() { return ext(EXT_SAFE_APK); }
	public void setSafeApk(boolean on, boolean save) { setExt(EXT_SAFE_APK, on, save); }
	public boolean isHandled() { return mHandled; }
	public void setHandled(boolean handled) { mHandled = handled; }
	public boolean isIgnored() { return mIgnored; }
	public void setIgnored(boolean ignored) { mIgnored = ignored; }
	public void setNeedNotfiyCanceled(boolean on) { mNeedNotifyCanceled = on; }

	/**
	 * The top bit of the int flags; tested with != 0 because it makes the value negative.
	 */
	public boolean isWaitingWifi() { return (mFlags & 0x80000000) != 0; }
	public boolean isWifiReservationTask() { return (mFlags & 0x40000000) != 0; }
	public boolean isWifiOnly() { return isWifiReservationTask(); }
	public boolean isWifiTask() { return isWaitingWifi() || isWifiReservationTask(); }
	public boolean isMobileAllowed() { return hasFlag(0x4); }
	public boolean isBackgroundTask() { return hasFlag(0x20); }
	public boolean isVideoTask() { return hasFlag(DownloadScheduler.FLAG_VIDEO); }
	public boolean isVideoCacheTask() { return hasFlag(0x400000); }
	public boolean isIncrementalTask() { return hasFlag(0x100); }
	public boolean needPatchMerge() { return isIncrementalTask(); }
	public boolean isFromMarket() { return hasFlag(0x8000); }
	public boolean isInternalPatchTask() { return hasFlag(0x800); }
	public boolean isInternalTask() { return hasFlag(0x800) || hasFlag(0x1000); }
	public boolean isSaveFlow() { return hasFlag(0x200000); }
	/**
	 * Decided by file name alone, ignoring case.
	 */
	public boolean isApkDownload() { return mFileName != null && mFileName.toLowerCase().endsWith(".apk"); }
	/**
	 * Needs the apk name, the file on disk and a COMPLETED status.
	 */
	public boolean isApkInstallable() { return isApkDownload() && isFileExists() && mStatus == STATUS_COMPLETED; }
	public boolean shouldDownloadCompanionApp() { return hasFlag(0x2000000); }
	public boolean isStatSource2() { return mSource == 2; }
	public boolean isStatSource6() { return mSource == 6; }
	public boolean isStatSource9() { return mSource == 9; }
	public boolean isStatSource13() { return mSource == 13; }

	// ---------- the list window's names ----------

	public int getErrorCode() { return mFailCode; }
	/**
	 * Aliases over the same fields and methods as above.
	 */
	public int getProgressPercent() { return getProgress(); }
	public boolean isPercentProgress() { return hasPercentProgress(); }
	public long getWrittenSize() { return mDownloadedSize; }
	/** Bytes saved by compression on the way: none, the file comes as it is. */
	public long getSavedFlow() { return 0L; }
	public boolean isApk() { return isApkDownload(); }
	public boolean isDownloadSuccess() { return mStatus == STATUS_COMPLETED; }
	public boolean isFolderTask() { return isDirectory(); }
	public boolean isDeltaUpdate() { return isIncrementalTask(); }
	/**
	 * Sets or clears bit 0x100, the bit isIncrementalTask tests; nothing is saved.
	 */
	public void setDeltaUpdate(boolean on) { mFlags = on ? mFlags | 0x100 : mFlags & ~0x100; }
	public boolean isSupportResume() { return mHttpCode != 200 || mDownloadedSize == 0; }
	public boolean isReserveTask() { return isWifiReservationTask() || isWaitingWifi(); }
	public boolean isReservePending() { return isReserveTask() && mStatus != STATUS_COMPLETED && !isStarted(); }
	/** Tasks the engine runs itself, as opposed to ones held by another component. */
	public boolean isRemoteTask() { return mTaskId != -1; }
	public boolean isInternalStorage() {
		// A prefix test against the platform data directory path.
		return mFileFolderPath != null && mFileFolderPath.startsWith(android.os.Environment.getDataDirectory().getPath());
	}
	public void setAnnotation(String annotation, boolean save) { setSourceTag(annotation, save); }
	/**
	 * A cancelled task goes through resumeCanceled; paused and failed tasks go back to WAITING
	 * through setStatus, which also clears the cancel flag; other statuses are left alone.
	 */
	public void resume() { if (mStatus == STATUS_CANCELED) resumeCanceled(); else if (isPaused() || mStatus == STATUS_FAILED) setStatus(STATUS_WAITING); }

	/** Bytes per second since the transfer started. */
	public long getSpeed() {
		// mSpeedBytes counts from the response, but elapsed counts from the start of the run,
		// connecting included: 2,000,000 bytes after 4000 ms give 500000. Outside STARTED or
		// DOWNLOADING, or at 0 ms, the result is 0.
		long elapsed = System.currentTimeMillis() - mStartTime;
		return isStarted() && elapsed > 0 ? mSpeedBytes * 1000 / elapsed : 0;
	}

	// ---------- setters that may store the row ----------

	public void setFlags(int flags, boolean save) { mFlags = flags; save(save); }
	/**
	 * Each setter stores the row only when asked and only for stored tasks.
	 */
	public void setFileName(String name, boolean save) { mFileName = name; save(save); }
	public void setFileFolderPath(String folder, boolean save) { mFileFolderPath = folder; save(save); }
	public void setFileSize(long size, boolean save) { mTotalSize = size; save(save); }
	public void setTaskUrl(String url, boolean save) { mTaskUrl = url; save(save); }
	public void setCreateTime(long time, boolean save) { mCreateTime = time; save(save); }
	public void setSourceTag(String tag, boolean save) { mSourceTag = tag; save(save); }
	public void setPackageName(String name, boolean save) { mPackageName = name; save(save); }
	public void setVersionName(String name, boolean save) { mVersionName = name; save(save); }
	public void setPatchSize(int size, boolean save) { mPatchSize = size; save(save); }
	public void setIconPath(String path, boolean save) { mIconPath = path; save(save); }
	/**
	 * Memory only; the value reaches the row with the next save.
	 */
	public void setIconUrl(String url) { mIconUrl = url; }
	public void setChannel(String channel) { mChannel = channel; }
	public void setChannelPkgName(String name, boolean save) { mChannelPkgName = name; save(save); }
	public void setDivideSectionPos(String pos, boolean save) { divideSectionPos = pos; save(save); }
	public void setExtraParam(String param, boolean save) { mExtraParam = param; save(save); }
	public void setPostData(String data, boolean save) { mPostData = data; save(save); }
	public void setUrlBeforeRedirect(String url, boolean save) { mUrlBeforeRedirect = url; save(save); }
	public void setOriginalUrl(String url, boolean save) { mOriginalUrl = url; save(save); }
	public void setDisplayName(String name, boolean save) { mDisplayName = name; save(save); }
	public void setSubtitle(String subtitle) { mSubtitle = subtitle; }
	public void setRetryUrl(String url) { mRetryUrl = url; }

	// ---------- what the pre-download dialog hands on (kept in memory) ----------

	protected String mMimeType;
	/**
	 * These fields are not written by toValues, so a setter's save stores the row but not them,
	 * and readValues leaves them as they were.
	 */
	protected String mCookie;
	protected boolean mHasCookie;
	protected boolean mNeedConfirm;
	/**
	 * Default priority for tasks that never get one set.
	 */
	protected int mPriority = 1;
	protected String mMarketFrom;
	protected String mTbsSource;

	public String getMimeType() { return mMimeType; }
	public void setMimeType(String mimeType, boolean save) { mMimeType = mimeType; save(save); }
	public void setHasCookie(boolean has, boolean save) { mHasCookie = has; save(save); }
	public void setCookie(String cookie, boolean save) { mCookie = cookie; save(save); }
	public int getPriority() { return mPriority; }
	public void setPriority(int priority, boolean save) { mPriority = priority; save(save); }
	public boolean needConfirm() { return mNeedConfirm; }
	public void setNeedConfirm(boolean need) { mNeedConfirm = need; }
	public void setSourceUrl(String url) { sourceUrl = url; }
	public String getMarketFrom() { return mMarketFrom; }
	public void setMarketFrom(String from, boolean save) { mMarketFrom = from; save(save); }
	public String getTbsSource() { return mTbsSource; }
	public void setTbsSource(String source, boolean save) { mTbsSource = source; save(save); }

	/** Pending work on the file, stored in the download_operations column as "type:value;...". */
	public static class Operations
	{
		/**
		 * Each entry is {type as text, value}; a null value is kept as an empty string.
		 */
		final List<String[]> list = new ArrayList<String[]>();

		public synchronized void addOperation(int type, String value) {
			list.add(new String[] { String.valueOf(type), value == null ? "" : value });
		}

		public synchronized void clear() {
			list.clear();
		}

		public synchronized String serialize() {
			// addOperation(1, "a b;c.apk") serializes as "1:a%20b%3Bc.apk;"; Uri.encode escapes
			// ':' and ';', so values never clash with the separators.
			StringBuilder sb = new StringBuilder();
			for (String[] op : list)
				sb.append(op[0]).append(':').append(Uri.encode(op[1])).append(';');
			return sb.toString();
		}

		public synchronized void parse(String text) {
			// Clears first, so null or empty text leaves an empty queue.
			list.clear();
			if (TextUtils.isEmpty(text))
				return;
			for (String part : text.split(";")) {
				int i = part.indexOf(':');
				// Parts with no colon or an empty type are skipped; the text after the first colon
				// is decoded back.
				if (i > 0)
					list.add(new String[] { part.substring(0, i), Uri.decode(part.substring(i + 1)) });
			}
		}
	}
}
