/*
 * Drives the full-package upgrade UI: forceUpdate posts to a main-looper handler that shows either
 * a restart dialog for a ready local package or an upgrade dialog. The upgrade dialog's download
 * button reuses a task with the same name or starts a new one, then shows a progress dialog and
 * registers an observer. The observer posts progress and failure events back to the handler, which
 * updates the progress dialog or shows a restart prompt. A finished task whose file still exists
 * skips straight to the restart dialog, and the exit button closes the app.
 */
package com.tencent.mtt.browser.update;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.update.dialog.DownloadDialog;
import com.tencent.mtt.browser.update.dialog.UpgradeDialogs;
import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.external.ResourceIds;
import com.tencent.mtt.uifw2.base.ui.widget.ClickableView;

import java.io.File;

public class UpdateManager
{
	private static UpdateManager instance = null;
	DownloadDialog dialogHelper = new DownloadDialog();
	UpgradeDialogs updateDialog = new UpgradeDialogs();
	UpdateTaskFactory taskFactory = UpdateTaskFactory.getInstance();
	
	/**
	 * Message codes for handler; each case casts msg.obj to the type its sender posts, a
	 * DownloadTask2 or a File.
	 */
	final int msgInstallFile = 1000;
	final int msgProgress    = 1001;
	final int msgFailed      = 1002;
	final int msgForceUpdate = 1003;
	final int msgDownloaded  = 1004;
	
	public static UpdateManager getInstance()
	{
	    	if (instance == null)
	    		instance = new UpdateManager();
	    	
	    	return instance;
	}
	
	/**
	 * Callable from any thread, because the dialog work happens on the main looper through
	 * msgForceUpdate.
	 */
	public void forceUpdate()
	{
		LogUtils.t("ZHUPGRADE", "强制更新");
		handler.sendEmptyMessage(msgForceUpdate);
	}
	
	void showUpdate()
	{
		if (UpgradeManager.getInstance().isLocalPackageReady())
		{
			updateDialog.showRestartDialog(UpgradeManager.getInstance().installPath, ResourceUtils.getString(ResourceIds.restart_dialog_title), ResourceUtils.getString(ResourceIds.restart_dialog_text), true);			
		}
		else
		{
			updateDialog.showUpgradeDialog(new View.OnClickListener(){
				public void onClick(View v)
				{
					// Only ids 100 and 101 have actions, and any other clicked view is ignored.
					switch (((ClickableView)v).getId())
					{
					case 100:
						startDownloadTask();
						break;
					case 101:					
						BrowserEngine2.getInstance().exitApp();
						break;
					}
				}			
			});			
		}
	}
	
	
	
	void startDownloadTask()
	{
		// Without an available SD card no task is created; the install prompt is shown instead.
		if (ConfigUtils2.isSdcardAvailable())
		{
			DownloadTask uteDTask = UpdateTaskFactory.getInstance().createTask(UpgradeManager.getInstance().upgradeRsp);
			uteDTask.retryCount |= 4;
			uteDTask.autoStart = true;
			uteDTask.hidden = false;
			
			// Any existing task is found by the name of the task the factory just built, so a
			// repeated click reuses it.
			DownloadTask2 dTask = DownloadProvider.findTask(uteDTask.name);
			if ( dTask != null)
			{
				// With status 3 and the file still present, msgDownloaded is posted and the method
				// returns before an observer or progress dialog is set up. With the file missing,
				// the task is restarted, and any other status pauses it.
				if (dTask.getStatus() == 3)
				{
					File file = new File(dTask.getFileFolderPath(), dTask.getFileName());
					if ( file.exists())
					{
						handler.sendMessage(handler.obtainMessage(msgDownloaded, file));
						return;
					}
					else
					{    
						DownloadManager.getDefaultInstance().restartTask(dTask.getTaskId());
					}
				}
				else
					DownloadManager.getDefaultInstance().pauseTask(dTask.getTaskId());
			}
			else
				dTask = DownloadManager.getDefaultInstance().startDownloadTask( uteDTask );
			
			// Registered on every path that reaches here, so progress and failure events drive the
			// dialog below.
			DownloadManager.getDefaultInstance().addObserverForUrl(uteDTask.name,  new DownloadTaskObserver2());
			// A final copy for the cancel listener: a click cancels the task and exits only when a
			// task is present, and otherwise does nothing.
			final DownloadTask2 existing = dTask;
			dialogHelper.showDownloadProgress(dTask, new View.OnClickListener(){
				public void onClick(View v)
				{
					if ( existing != null)
					{
						DownloadManager.getDefaultInstance().cancelTask(existing.getTaskId());
						BrowserEngine2.getInstance().exitApp();
					}
				}});
		}
		else
		    // 弹出提示框，提示安装到SD卡
		    dialogHelper.showInstallPrompt();
	}
	
	class DownloadTaskObserver2 implements TaskObserver
	{
		public void onTaskCompleted(Task task)
		{
		}

		public void onTaskCreated(Task task)
		{
		}

		public void onTaskExtEvent(Task task)
		{
		}

		/**
		 * handleFailure runs on every failure, but the restart prompt is posted only when the
		 * status is not 6.
		 */
		public void onTaskFailed(Task task)
		{
			DownloadTask2 dTask = (DownloadTask2) task;
			dTask.handleFailure();
			if (task.getStatus() != 6)			
				handler.sendMessage(handler.obtainMessage(msgFailed, task));			
		}

		public void onTaskProgress(Task task)
		{
			// Each progress event becomes a separate main-thread message carrying the task.
			handler.sendMessage(handler.obtainMessage(msgProgress, task));
		}

		public void onTaskStarted(Task task)
		{
		}
	}
	
	Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case msgInstallFile:
				DownloadTask2 dTask = (DownloadTask2)msg.obj;
				File file = new File(dTask.getFileFolderPath(), dTask.getFileName());
				updateDialog.showRestartDialog(file.getAbsolutePath(), ResourceUtils.getString(ResourceIds.restart_dialog_title), ResourceUtils.getString(ResourceIds.restart_dialog_text), true);			
				break;
			case msgProgress:
				DownloadTask2 dTask1 = (DownloadTask2)msg.obj;
				// Progress is read from the task when the message is handled, not when it is
				// posted.
				dialogHelper.setProgress(dTask1.getProgress());
				break;
			case msgFailed:
				dialogHelper.showRestartPrompt();				
				break;
			case msgForceUpdate:
				showUpdate();
				break;
			case msgDownloaded:
				File file1 = (File)msg.obj;
				updateDialog.showRestartDialog(file1.getAbsolutePath(), ResourceUtils.getString(ResourceIds.restart_dialog_title), ResourceUtils.getString(ResourceIds.restart_dialog_text), true);		
				break;
			default:
				break;
			}
		}
	};	
	public UpdateManager()
	{
	}
}
