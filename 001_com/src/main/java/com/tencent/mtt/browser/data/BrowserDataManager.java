package com.tencent.mtt.browser.data;

import android.webkit.WebViewDatabase;

import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.browser.history.HistoryManager;

import java.io.File;
import java.util.ArrayList;

/** Clears what the browser keeps of the user's browsing: history, finished downloads' records, saved passwords. */
public class BrowserDataManager {
	private static BrowserDataManager sInstance;

	public static synchronized BrowserDataManager getInstance() {
		if (sInstance == null) {
			sInstance = new BrowserDataManager();
		}
		return sInstance;
	}

	public void clearHistory() {
		HistoryManager.getInstance().clearHistory();
	}

	/** The records of finished downloads go; their files and the running downloads stay. */
	public void clearDownloadRecords() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (DownloadTask2 task : DownloadProvider.getAllTasks()) {
			if (task.getStatus() == DownloadTask2.STATUS_COMPLETED) {
				ids.add(task.getTaskId());
			}
		}
		if (!ids.isEmpty()) {
			DownloadProvider.deleteTasks(ids, false, new ArrayList<File>(), new ArrayList<String>());
		}
	}

	/** The web engine's saved passwords; withHttpAuth also the sites' http log-ins. */
	public void clearPasswords(boolean withHttpAuth) {
		BrowserEngine3.getInstance().clearPasswords();
		if (withHttpAuth) {
			WebViewDatabase.getInstance(AppContext.getContext()).clearHttpAuthUsernamePassword();
		}
	}
}
