/*
 * Turns each task event the download manager reports into one stat event named EVENT with three
 * fields: Action (cancel, delete, length or prepare), Url and Ext. Every callback goes through
 * report, which writes an empty string for a null url or extra, so the map never holds a null
 * value.
 */
package com.tencent.mtt.browser.download.business;

import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;

import java.util.HashMap;

/** Reports the download engine's task events (cancel, delete, size change, start) as stat events. */
public class DownloadTaskEventReporter implements DownloadManager.TaskEventListener
{
	static final String EVENT = "MTT_DOWNLOAD_TASK_EVENT";
	final DownloadManager manager;

	public DownloadTaskEventReporter(DownloadManager manager) {
		this.manager = manager;
	}

	void report(String action, String url, String extra) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Action", action);
		map.put("Url", url == null ? "" : url);
		map.put("Ext", extra == null ? "" : extra);
		StatManager.getInstance().reportEvent(EVENT, map);
	}

	@Override
	public void notifyTaskCanceled(String url) {
		report("cancel", url, null);
	}

	@Override
	public void notifyTaskDeleted(DownloadTask request) {
		// Ext tells whether the deleted task had finished, as "completed" or "unfinished".
		report("delete", request.url, request.isCompleted ? "completed" : "unfinished");
	}

	@Override
	public void notifyTaskLength(DownloadTask2 task, long oldLength, long newLength) {
		// Ext holds the size change as old->new; for example, 0 and 5242880 give "0->5242880".
		report("length", task.getTaskUrl(), oldLength + "->" + newLength);
	}

	@Override
	public void notifyTaskPrepareStart(DownloadTask2 task) {
		report("prepare", task.getTaskUrl(), null);
	}
}
