/*
 * A Task that copies a local book into the cache file named by its book id. The source is either a
 * plain file, or one archive entry when the path holds a ':'. doRun records start and end times,
 * sets the status to started and then to completed or failed, and fires the observer events.
 * DoneObserver folds completion and failure into a single onTaskDone call. The copy is written to
 * a temporary file and renamed into place, so readers of the cache never see a half-written book.
 */
package com.tencent.mtt.external.novel.base.core;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.external.archiver.ArchiverFactory;
import com.tencent.mtt.external.archiver.IMttArchiver;
import com.tencent.mtt.external.novel.base.chapter.ChapterHost;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a local book (a file, or an entry of a ZIP archive named "archive:entry") into the
 * module's cache folder, where the chapter division and the readers read it.
 */
public class ChapterTask extends Task {
	/** Hears once that a task has ended, completed or failed. */
	public static abstract class DoneObserver implements TaskObserver {
		public abstract void onTaskDone(Task task);

		public void onTaskCreated(Task task) {
		}

		public void onTaskStarted(Task task) {
		}

		public void onTaskProgress(Task task) {
		}

		public void onTaskCompleted(Task task) {
			onTaskDone(task);
		}

		public void onTaskFailed(Task task) {
			onTaskDone(task);
		}

		public void onTaskExtEvent(Task task) {
		}
	}

	public final String filePath;
	public final String reason;
	final ChapterHost host;
	private long startTime;
	private long endTime;

	public ChapterTask(String filePath, String reason, ChapterHost host) {
		this.filePath = filePath;
		this.reason = reason;
		this.host = host;
	}

	/** When the task last started copying; 0 before it ran. */
	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	/**
	 * Returns null when the host's storage gives no cache folder; doRun then fails the task
	 * without copying.
	 */
	public File getCacheFile() {
		File dir = host.storage.getCacheDir();
		return dir == null ? null : NovelFileUtils.getCacheFile(dir, NovelFileUtils.getBookId(filePath));
	}

	@Override
	public void doRun() {
		startTime = System.currentTimeMillis();
		mStatus = STATUS_STARTED;
		fireTaskStarted();
		boolean ok = false;
		File cache = getCacheFile();
		// A task canceled before it runs, or one with no cache folder, ends as failed.
		if (!mCanceled && cache != null) {
			try {
				copy(cache);
				ok = true;
			} catch (IOException e) {
				LogUtils.t("ChapterTask", "cache " + filePath + " failed: " + e);
				// Any existing cache copy of the book is deleted too, so a failed run leaves no
				// cache file to read.
				cache.delete();
			}
		}
		endTime = System.currentTimeMillis();
		mStatus = ok ? STATUS_COMPLETED : STATUS_FAILED;
		fireObserverEvent();
	}

	private void copy(File cache) throws IOException {
		InputStream in;
		long sourceTime;
		// The part before the first ':' names the archive, and its modification time stands for
		// the entry's time.
		if (filePath.indexOf(':') >= 0) {
			IMttArchiver entry = ArchiverFactory.createArchiver(AppContext.getContext(), filePath);
			if (entry == null || entry.openFile() != IMttArchiver.OPEN_OK)
				throw new IOException("cannot open " + filePath);
			in = entry.openStream();
			sourceTime = new File(filePath.substring(0, filePath.indexOf(':'))).lastModified();
		} else {
			File source = new File(filePath);
			if (!source.isFile())
				throw new IOException("no file " + filePath);
			// A plain file is skipped when the cache has the same length and is not older. For
			// example, a 2 MB source changed at time t and a 2 MB cache stamped at t or later
			// counts as current. Archive entries are copied again on every run.
			if (cache.isFile() && cache.length() == source.length() && cache.lastModified() >= source.lastModified())
				return;
			in = new FileInputStream(source);
			sourceTime = source.lastModified();
		}
		cache.getParentFile().mkdirs();
		File tmp = new File(cache.getPath() + ".tmp");
		OutputStream out;
		try {
			out = new FileOutputStream(tmp);
		} catch (IOException e) {
			// Closing here keeps the input stream from staying open when the temporary file cannot
			// be created.
			in.close();
			throw e;
		}
		try {
			byte[] buf = new byte[64 * 1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				// Cancel is checked once per 64 KB block; a cancel mid-copy throws, so the rename
				// never happens and the task fails.
				if (mCanceled)
					throw new IOException("canceled");
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
		if (!tmp.renameTo(cache))
			throw new IOException("cannot write " + cache);
		// Stamping the cache with at least the source time lets the next run's length-and-time
		// check treat it as current, even when the source time is ahead of the clock.
		cache.setLastModified(Math.max(sourceTime, System.currentTimeMillis()));
	}
}
