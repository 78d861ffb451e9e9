package com.tencent.mtt.browser.market;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.base.utils.DownloadStarter;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask2;

import java.util.HashMap;

/**
 * Apps the user chose to download outside the market, that are to be opened when their download
 * ends: openType 1 installs the apk, 2 opens the market app on its page, 5 opens the market's
 * install page (the market app is missing).
 */
public class MarketDownloadManager implements TaskObserver {
	public static final int STATE_PENDING = 0;
	public static final int STATE_STARTED = 1;
	public static final int STATE_COMPLETED = 2;

	/** Hears what becomes of a download the chooser handed on. */
	public interface DownloadCallback {
		void onDownloadStateChanged(String url, String packageName, int state);
	}

	static class PendingTask {
		String url;
		String packageName;
		int openType;
		Object owner;
	}

	private static MarketDownloadManager sInstance;
	private final HashMap<String, PendingTask> pending = new HashMap<String, PendingTask>();

	public static synchronized MarketDownloadManager getInstance() {
		if (sInstance == null) {
			sInstance = new MarketDownloadManager();
		}
		return sInstance;
	}

	/** Remembers the download of url; replace drops an earlier entry's owner for this one. */
	public void addPendingTask(String url, String packageName, int openType, Object owner, boolean replace) {
		if (TextUtils.isEmpty(url))
			return;
		synchronized (pending) {
			if (pending.containsKey(url) && !replace)
				return;
			PendingTask p = new PendingTask();
			p.url = url;
			p.packageName = packageName;
			p.openType = openType;
			p.owner = owner;
			pending.put(url, p);
		}
		DownloadManager.getDefaultInstance().addObserverForUrl(url, this);
	}

	public boolean hasPendingTask(String url) {
		synchronized (pending) {
			return url != null && pending.containsKey(url);
		}
	}

	void open(PendingTask p, DownloadTask2 task) {
		Context context = AppContext.getContext();
		if (p.openType == 2 || p.openType == 5) {
			String uri = p.openType == 2 ? "tmast://appdetails?pname=" + p.packageName : "tmast://download?pname=" + p.packageName;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
				return;
			} catch (RuntimeException e) {
				// no market app: install the file itself
			}
		}
		DownloadStarter.installApk(task.getFullFilePath());
	}

	@Override
	public void onTaskCompleted(Task task) {
		if (!(task instanceof DownloadTask2))
			return;
		DownloadTask2 t = (DownloadTask2) task;
		PendingTask p;
		synchronized (pending) {
			p = pending.remove(t.getTaskUrl());
		}
		if (p != null) {
			DownloadManager.getDefaultInstance().removeObserverForUrl(p.url, this);
			open(p, t);
		}
	}

	@Override
	public void onTaskFailed(Task task) {
	}

	@Override
	public void onTaskCreated(Task task) {
	}

	@Override
	public void onTaskStarted(Task task) {
	}

	@Override
	public void onTaskProgress(Task task) {
	}

	@Override
	public void onTaskExtEvent(Task task) {
	}
}
