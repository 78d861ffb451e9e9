package com.tencent.mtt.browser.download.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.utils.StringUtils;
import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.browser.danger.UnsafePageRegistry;
import com.tencent.mtt.browser.danger.UnsafePageRegistry.SecurityResult;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.download.flowctrl.FlowControl;
import com.tencent.mtt.browser.flowctrl.ReservationDownloader;
import com.tencent.mttkankan.R;

/**
 * The pre-download dialog: file name, size and the checks' prompt, with "download" (button 100)
 * and "cancel" (101). Style 3 hands an apk to the app market first. Once the task exists the
 * dialog follows its progress.
 */
public class DownloadCommonDialog extends AlertDialog implements TaskObserver, View.OnClickListener, UnsafePageRegistry.SecurityCallback
{
	public static final int STYLE_NORMAL = 0;
	public static final int STYLE_SAFE = 1;
	public static final int STYLE_RISK = 2;
	public static final int STYLE_MARKET = 3;

	final boolean showTaskConfig;
	final boolean showStars;
	final boolean fileEnabled;
	final boolean showNotification;
	final boolean checkWifi;
	int dialogStyle;
	String prompt;
	protected DownloadTask downloadInfo;
	String url;
	String fileName;
	SecurityResult securityResult;
	DownloadManager.TaskCancelCallback cancelCallback;
	protected boolean started = false;

	public DownloadCommonDialog(Context context, boolean showTaskConfig, boolean showStars, boolean fileEnabled,
			boolean showNotification, int dialogStyle, boolean checkWifi, String prompt) {
		super(context, null, ResourceUtils.getString(R.string.download), ResourceUtils.getString(R.string.cancel));
		this.showTaskConfig = showTaskConfig;
		this.showStars = showStars;
		this.fileEnabled = fileEnabled;
		this.showNotification = showNotification;
		this.dialogStyle = dialogStyle;
		this.checkWifi = checkWifi;
		this.prompt = prompt;
	}

	// ---------- the checks' rules ----------

	/** P1: the file is known and nothing risky was found: the safe dialog. */
	public static int checkP1(DownloadTask task) {
		return task != null && task.hasSoftInfo && task.safeLevel == 0 ? STYLE_SAFE : STYLE_NORMAL;
	}

	/** P2: a risk was found (safeLevel set): the dialog with the security prompt. */
	public static int checkP2(DownloadTask task) {
		return task != null && task.safeLevel != 0 ? STYLE_RISK : STYLE_NORMAL;
	}

	/** 1 the url's file is downloaded and still there, 2 it is downloading, 3 it stopped unfinished, 0 unknown. */
	public static int getDownloadState(DownloadTask task) {
		String url = task == null ? null : TextUtils.isEmpty(task.url) ? task.name : task.url;
		DownloadTask2 known = TextUtils.isEmpty(url) ? null : DownloadProvider.getTaskByUrl(url);
		if (known == null)
			return 0;
		byte status = known.getStatus();
		if (status == DownloadTask2.STATUS_COMPLETED)
			return known.isFileExists() ? 1 : 0;
		return status == DownloadTask2.STATUS_WAITING || status == DownloadTask2.STATUS_STARTED || status == DownloadTask2.STATUS_DOWNLOADING ? 2 : 3;
	}

	/** A download that came from the market's own pages is never sent back to it. */
	public static boolean isRefererAllowed(String referer) {
		return TextUtils.isEmpty(referer) || !referer.startsWith("tmast://");
	}

	/** 1 when the apk can go to the installed market, 3 when only a market install could take it, else 0. */
	public static int checkYybDownload(DownloadTask task) {
		if (!ReservationDownloader.canDispatchToMarket(task))
			return 0;
		String url = TextUtils.isEmpty(task.url) ? task.name : task.url;
		return ReservationDownloader.buildDispatchIntent(url, task.packageName, task.targetMarketPackage, task) != null ? 1 : 3;
	}

	// ---------- the dialog ----------

	public void prepare() {
		setButtonClickListener(this);
	}

	public void setDownloadInfo(DownloadTask info) {
		this.downloadInfo = info;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setCancelCallback(DownloadManager.TaskCancelCallback callback) {
		this.cancelCallback = callback;
	}

	public void setSecurityResult(SecurityResult result, boolean refresh) {
		this.securityResult = result;
		if (refresh)
			refresh();
	}

	/** The security check of the download answered: its verdict is shown. */
	public void onSecurityResult(SecurityResult result, boolean fromCache) {
		setSecurityResult(result, true);
	}

	public void onDetach() {
	}

	/** A late md5 answer fills what the request still lacks. */
	public void onMd5Result(FlowControl.Md5Result result) {
		if (result != null && result.code != -1 && result.data != null && downloadInfo != null) {
			if (TextUtils.isEmpty(downloadInfo.packageName))
				downloadInfo.packageName = result.data.packageName;
			if (TextUtils.isEmpty(downloadInfo.md5))
				downloadInfo.md5 = result.data.md5;
			downloadInfo.hasSoftInfo = result.data.finished == 1;
		}
		refresh();
	}

	/** Shows the name, the size and the prompt as they are now. */
	public void refresh() {
		StringBuilder sb = new StringBuilder();
		String name = downloadInfo == null ? null : TextUtils.isEmpty(downloadInfo.fileName) ? downloadInfo.label : downloadInfo.fileName;
		sb.append(TextUtils.isEmpty(name) ? url : name);
		long size = downloadInfo == null ? 0 : Math.max(downloadInfo.fileSize, downloadInfo.totalSize);
		// The callers hand the size text they worked out in the file-name slot.
		sb.append('\n').append(!TextUtils.isEmpty(fileName) ? fileName : size > 0 ? StringUtils.getSizeString(size) : ResourceUtils.getString(R.string.download_file_size_unknown_des));
		if (!TextUtils.isEmpty(prompt))
			sb.append('\n').append(prompt);
		setMessage(sb.toString());
	}

	@Override
	public void show() {
		refresh();
		super.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == 100)
			startDownload();
		else if (v.getId() == 101)
			cancelDownload();
		dismiss();
	}

	/** Style 3 offers the apk to the market first; otherwise, or when that fails, the browser downloads it. */
	protected void startDownload() {
		if (downloadInfo == null || started)
			return;
		started = true;
		if (TextUtils.isEmpty(downloadInfo.url))
			downloadInfo.url = !TextUtils.isEmpty(url) ? url : downloadInfo.name;
		if (dialogStyle == STYLE_MARKET && ReservationDownloader.dispatchToMarket(downloadInfo))
			return;
		downloadInfo.showUi = false;
		downloadInfo.needNotification = showNotification || downloadInfo.needNotification;
		DownloadTask2 task = DownloadManager.getDefaultInstance().startDownloadTask(downloadInfo);
		if (downloadInfo.listener != null)
			downloadInfo.listener.onTaskCreated(task);
	}

	void cancelDownload() {
		if (cancelCallback != null)
			cancelCallback.onTaskCanceled(downloadInfo == null ? -1 : downloadInfo.taskId);
		if (downloadInfo != null && downloadInfo.listener != null)
			downloadInfo.listener.onTaskCancelled(downloadInfo);
	}

	// ---------- following the task ----------

	void showProgress(Task task) {
		if (task instanceof DownloadTask2) {
			final DownloadTask2 t = (DownloadTask2) task;
			getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					prompt = t.hasPercentProgress() ? t.getProgress() + "%" : StringUtils.getSizeString(t.getDownloadedSize());
					refresh();
				}
			});
		}
	}

	@Override
	public void onTaskCreated(Task task) {
	}

	@Override
	public void onTaskStarted(Task task) {
		showProgress(task);
	}

	@Override
	public void onTaskProgress(Task task) {
		showProgress(task);
	}

	@Override
	public void onTaskCompleted(Task task) {
		showProgress(task);
	}

	@Override
	public void onTaskFailed(Task task) {
		showProgress(task);
	}

	@Override
	public void onTaskExtEvent(Task task) {
	}
}
