/*
 * Turns download events, delivered as Android Messages keyed by msg.what, into user-facing
 * actions: confirmation and warning dialogs, toasts, status-bar notifications, and install or open
 * of finished files. One instance is shared through getInstance, and setManagers must run before
 * any message that reads the stored DownloadManager or DownloadEventListener (what 1, 2, 25, 26
 * and 32). Each dialog flow builds an AlertDialog with DialogBuilder, sets its message, attaches a
 * click listener keyed on view ids 100 and 101, and shows it. Those listeners then call back into
 * a DownloadManager (start, pause, delete, restart), into the event listener, or into a
 * caller-supplied callback. Other messages use DownloadManager.getDefaultInstance() instead of the
 * stored manager.
 */
package com.tencent.mtt.browser.download;

import MTT.TipsMsg;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.BrowserConfig;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.report.DownloadStat;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.DownloadStarter;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.browser.danger.InstallStateManager;
import com.tencent.mtt.browser.download.dialog.DownloadCommonDialog;
import com.tencent.mtt.browser.download.dialog.DownloadDialogManager;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.browser.push.service.NotificationFactory;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.browser.video.manager.VideoManager;
import com.tencent.mtt.external.market.inhost.QQMarketManager;
import com.tencent.mtt.external.reader.image.ImageViewerWindow2;
import com.tencent.mttkankan.R;

import java.io.File;
import java.util.ArrayList;

public class DownloadTaskHandler extends DownloadHandlerBase
{
    /**
     * Lazily created by the synchronized getInstance and never reset, so every caller shares the
     * same handler and the managers stored in it.
     */
    private static DownloadTaskHandler instance = null;
    /**
     * isDialogShowing reports on this dialog; a null value counts as not showing.
     */
    Dialog dialog;
    /**
     * Stored by setManagers; handleMessage cases 2 and 26 and the two SD-card dialogs call methods
     * on it, so it must be non-null before those messages arrive.
     */
    DownloadEventListener listener;
    /**
     * Stored by setManagers; read by case 1 to resolve file names and passed on by cases 25 and
     * 32, whereas cases 2, 3, 5, 16 and 27 fetch DownloadManager.getDefaultInstance() on their
     * own.
     */
    DownloadManager taskManager;
    
    /**
     * Hands a finished download either to the APK installer or to DownloadStarter's generic
     * opener. A null context or task ends the call with nothing done. The task id, turned into a
     * string, serves as the cookie on both paths.
     */
    private static void installOrOpenTask(Context context, DownloadTask2 task) {
    	if (context == null || task == null) {
    		return;
    	}
    	
    	// For example, a task id of 42 gives the cookie "42".
    	String scookie = task.getId() + "";
    	
    	// The installer is tried only for installable APKs. Any Throwable it raises, including an
    	// Error, falls through to the same opener call used for other files, so the user still
    	// gets something.
    	if (task.isApkInstallable()) {
    		try {
    			QQMarketManager.getInstance().getInstaller().installApk(task, scookie, context);
    		} catch (Throwable e) {
    			DownloadStarter.startDownload(task.getFileDir(), task.getFileName(), scookie, 11, null);
    		}
    	} else {
    		DownloadStarter.startDownload(task.getFileDir(), task.getFileName(), scookie, 11, null);
    	}
    }
    
    /**
     * Asks the user to confirm before a DownloadTask becomes a real task. Only on confirmation
     * does startTaskInternal run; the outcome goes back through task.listener. Nothing is shown if
     * builder.create returns null.
     */
    private static void showStartDownloadDialog(final DownloadManager manager, final DownloadTask task)
    {
    	// The size is read once here and used only in the maxRetries 99 branch, where it is
    	// formatted into the message text.
    	long _filesize = task.totalSize;
        String message = "";
        String positive = "";
        
        // maxRetries 99 selects the save-data message and a download button. Any other value takes
        // the video-cache wording, including the 0 and 1 that handleMessage case 1 assigns.
        if (task.maxRetries != 99) 
        {
            message = ResourceUtils.getString(R.string.video_download_confirm_msg);            
            positive = ResourceUtils.getString(R.string.video_cp_cache_ok_bnt);
        } 
        else
        {
            message = ResourceUtils.getString(R.string.save_flow_note_without_wifi, StringUtils
									            .getSaveFlowSizeString(_filesize));
            positive = ResourceUtils.getString(R.string.download);
        }
        
        DialogBuilder builder = new DialogBuilder();
        // The click listener below acts on view ids 100 and 101; clicks with any other id fall to
        // default and leave the dialog open.
        builder.addPositiveButton(positive, 1);
        builder.addNegativeButton(ResourceUtils.getString(R.string.cancel), 3);
        
        final AlertDialog dialog = builder.create();
        if (dialog != null)
        {
            dialog.setMessage(message);
            
            dialog.setButtonClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Id 100 creates the task through the manager and reports it through
                    // onTaskCreated. That call happens even when startTaskInternal returns null,
                    // so listeners must accept null. Id 101 reports the original, uncreated task
                    // as cancelled.
                    switch (v.getId())
                    {
                        case  100 :
                            DownloadTask2 createdTask = manager.startTaskInternal(task);
                            // Copying the subtitle and reporting the creation stat both happen
                            // only when a task was created and carries a non-empty subtitle, so
                            // tasks without a subtitle are not reported here.
                            if (createdTask != null && !TextUtils.isEmpty(task.subtitle)) 
                            {
                                createdTask.setSubtitle(task.subtitle);
                                DownloadStat.reportTaskCreated(createdTask.getSource(), createdTask.getFileName(), createdTask.getFileDir());
                            }
                            if (task.listener != null)                    
                                task.listener.onTaskCreated(createdTask);                    
    
                            dialog.dismiss();
                            
                            break;
                        case  101 :
                        {
                            if (task.listener != null)                    
                                task.listener.onTaskCancelled(task);  

                            dialog.dismiss();
                            
                            break;
                        }
                        default :
                            break;
                    }
                }
            });
            dialog.show();
        }    
    } 
    
    /**
     * Batch version of the start confirmation. Confirming hands the filtered list to
     * callback.onTasksReady; cancelling calls onTasksDone. A null callback still lets either
     * button dismiss the dialog.
     */
    private static void showBatchConfirmDialog(final DownloadManager manager, final ArrayList<DownloadTask2> list, final DownloadManager.TaskListCallback callback) 
    {
        String message = "";
        String positive = "";
        
        message = ResourceUtils.getString(R.string.video_download_confirm_msg);
            
        positive = ResourceUtils.getString(R.string.video_cp_cache_ok_bnt);
        
        DialogBuilder builder = new DialogBuilder();
        builder.addPositiveButton(positive, 1);
        builder.addNegativeButton(ResourceUtils.getString(R.string.cancel), 3);
        
        final AlertDialog dialog = builder.create();
        if (dialog != null)
        {
            dialog.setMessage(message);
            
            dialog.setButtonClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    switch (v.getId())
                    {
                        case  100 :
                            // The callback receives the list returned by filterAddedTasks, not the
                            // list passed in, so it may hold fewer entries.
                            ArrayList<DownloadTask2> cList = manager.filterAddedTasks(list);
                            if (callback != null) {
                                callback.onTasksReady(cList);
                            }
                            dialog.dismiss();
                            break;
                        case  101 :
                        {
                            if (callback != null) {
                                callback.onTasksDone();
                            }
                            dialog.dismiss();
                           
                            break;
                        }
                        default :
                            break;
                    }
                }
            });
            dialog.show();
        }
    }    
    
    /**
     * After a download completes, checks whether the file is an APK whose package name starts with
     * a fixed theme prefix. If so, copies it into a themes folder on external storage and
     * broadcasts the package name with state "success". Any exception is swallowed, so a failed
     * parse or copy produces no broadcast and does not disturb the completion flow in case 11.
     */
    private void copyThemeToLauncher(DownloadTask2 task) 
    {
        String PATH_QLAUNCHER_THEMES = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/qlauncher_themes/";
        // A null task, or a file name that ConfigUtils2 rejects, skips the whole step.
        if (task != null && ConfigUtils2.isValidFileName(task.getFileName())) {
            try {
                String srcFileName = task.getFileDir() + "/" +  task.getFileName(); 
                if (!TextUtils.isEmpty(srcFileName)) {
                    // getPackageArchiveInfo parses the file as an APK and yields null for other
                    // files, so non-APK downloads stop at the following check.
                    PackageInfo mPackageInfo = AppContext.getContext().getPackageManager().getPackageArchiveInfo(srcFileName, PackageManager.GET_ACTIVITIES); 
                    if (mPackageInfo != null && !TextUtils.isEmpty(mPackageInfo.packageName) && mPackageInfo.packageName.startsWith("com.tencent.qlauncher.theme")) {
                        File fl = new File(PATH_QLAUNCHER_THEMES);
                        // Creates the folder, including any missing parents, before the copy so
                        // the copy has a destination.
                        FileUtils.forceMkdir(fl);
                        srcFileName = task.getFileDir() + "/" + task.getFileName();
                        String dstFileName = PATH_QLAUNCHER_THEMES + "/" + task.getFileName();
                        FileUtils.copyFile(srcFileName, dstFileName);

                        // The broadcast is sent only after copyFile returns; an exception from the
                        // copy jumps to the catch and no broadcast goes out.
                        Intent intent = new Intent("com.android.qlauncher.lite.action.THEME_DOWNLOAD_COMPLETE");
                        intent.putExtra("theme_packageName", mPackageInfo.packageName);
                        intent.putExtra("theme_downloadState", "success");
                        AppContext.getContext().sendBroadcast(intent);      
                      }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Tells the user which storage the download setting points at and offers to change it.
     * Download key 0 picks the internal-storage text; any other value picks the external text. The
     * switch hint is then appended. Id 100 opens function window 104 with a bundle naming the
     * nested setting views. Id 101 dismisses and calls listener.onTaskChanged(null), which clears
     * the task that case 26 passed in before showing this dialog.
     */
    private static void showSdcardSwitchDialog(final DownloadEventListener listener) 
    {
        DialogBuilder builder = new DialogBuilder();
        builder.addPositiveButton(ResourceUtils.getString(R.string.video_switch_message), 1);
        builder.addNegativeButton(ResourceUtils.getString(R.string.cancel), 3);
        
        final AlertDialog dialog = builder.create();
        if (dialog != null) 
        {        	
            String message = "";            
            
            if(SettingManager.getInstance().getDownloadKey() == 0)
                message = ResourceUtils.getString(R.string.setting_download_internal_sdcard);
            else 
                message = ResourceUtils.getString(R.string.setting_download_external_sdcard);
             
            message = message + ResourceUtils.getString(R.string.download_switch_sdcard);
            
            dialog.setMessage(message);
            dialog.setButtonClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case 100 :
                            {
	                            // The same three bundle keys and values are used by
	                            // showExternalSdcardDialog, so both dialogs land on the same
	                            // settings screen.
	                            Bundle arg = new Bundle();
	                            arg.putInt("ViewID", 1);
	                            arg.putInt("showSecondView", 44);
                            	arg.putInt("showthirdview", 25);
	                            FunctionWindowManager.getInstance().showWindow(104, arg);
	                            dialog.dismiss();
                            }
                            break;
                        case 101 :
                            dialog.dismiss();
                            listener.onTaskChanged(null);
                            break;
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Synchronized so that two threads calling at the same time cannot create two handlers. The
     * instance starts with no managers until setManagers runs.
     */
    public static synchronized DownloadTaskHandler getInstance()
    {
        if (instance == null)
        {
            instance = new DownloadTaskHandler();
        }
        return instance;
    }

    /**
     * Shown when storage runs out for a task. If a specific package is installed, the dialog
     * offers a clean-space button and adds a sentence to the message. Otherwise it has a single
     * acknowledgement button. Id 100 calls InstallStateManager.open; id 101 only dismisses.
     */
    private static void showFreeSpaceDialog(DownloadTask2 task)
    {
    	PackageInfo packageInfo = PackageUtils.getInstalledPackageInfo("com.tencent.qqpimsecure", AppContext.getContext());
    	DialogBuilder builder = new DialogBuilder();
    	
    	if(packageInfo != null) {
    		builder.addPositiveButton(ResourceUtils.getString(R.string.clean_space_button), 1);
            builder.addNegativeButton(ResourceUtils.getString(R.string.cancel), 3);
        } else {
        	// Without the package there is only one button, registered with id 1 as a negative
        	// button.
        	builder.addNegativeButton(ResourceUtils.getString(R.string.ok), 1);
        }

        final AlertDialog dialog = builder.create();
        if(packageInfo != null) {
            dialog.setMessage(ResourceUtils.getString(R.string.download_space_nomore_please_free)+ResourceUtils.getString(R.string.download_space_nomore_please_free_guanjia_installed));
        } else {
            dialog.setMessage(ResourceUtils.getString(R.string.download_space_nomore_please_free));
        }

        dialog.setButtonClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case  100 :
                    	InstallStateManager.open();
                        dialog.dismiss();
                        break;
                    case  101 :
                        dialog.dismiss();
                        break;
                    default :
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Same flow as showSdcardSwitchDialog but with one fixed message for the external-card case.
     * Id 100 opens the same settings window; id 101 clears the pending task through
     * listener.onTaskChanged(null).
     */
    private static void showExternalSdcardDialog(final DownloadEventListener listener)
    {
        DialogBuilder builder = new DialogBuilder();
        builder.addPositiveButton(ResourceUtils.getString(R.string.video_switch_message), 1);
        builder.addNegativeButton(ResourceUtils.getString(R.string.cancel), 3);
        final AlertDialog dialog = builder.create();
        dialog.setMessage(ResourceUtils.getString(R.string.download_switch_44_external_sdcard));
        dialog.setButtonClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case  100 :
                    {
                        Bundle arg = new Bundle();
                        arg.putInt("ViewID", 1);
                        arg.putInt("showSecondView", 44);
                        arg.putInt("showthirdview", 25);
                        FunctionWindowManager.getInstance().showWindow(104, arg);
                        dialog.dismiss();
                    }
                    break;
                    case  101 :
                        dialog.dismiss();
                        listener.onTaskChanged(null);
                        break;
                    default :
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Public so that case 8 and outside callers can post the resume reminder. It builds a TipsMsg
     * with the download title, the resume text and a source tag, and passes it to the message
     * sender with three zero arguments.
     */
    public static void showResumeNotification()
    {
        TipsMsg msg = new TipsMsg();
        msg.notifyTitle = ResourceUtils.getString(R.string.download);
        msg.notifyText = ResourceUtils.getString(R.string.download_resume_task_msg);
        msg.b = 1;
        msg.sourceTag = "downoad_resume_push_msg";
        BrowserEngine3.getInstance().getMessageSender().sendTips(0, 0  , 0, msg);
    }
    
    /**
     * Posts a status-bar notification saying the named file ran out of space. Tapping it opens the
     * browser's own package on a fixed internal URI. The task's icon is badged with the pause
     * image.
     */
    private static void showSpaceFullNotification(DownloadTask2 task)
    {
    	String text = ResourceUtils.getString(R.string.download_space_full_tips, task.getFileName());
    	String clickString = ResourceUtils.getString(R.string.download_space_full_tips_to_free);
    	
    	Intent intent = new Intent("com.tencent.QQBrowser.action.VIEW_IN_FUNC_WND");
        intent.setPackage("com.tencent.mttkankan");
        intent.setData(Uri.parse("qb://rubbishclean"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_ONE_SHOT means the PendingIntent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(AppContext.getContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        
    	// When no icon can be loaded, the notification is built with a null large icon and no
    	// badge.
    	Bitmap largeIcon = DownloadNotifier.loadNotificationIcon(task);
    	if(largeIcon != null) {
	        Canvas canvas = new Canvas(largeIcon);
	        Bitmap pauseIcon = ResourceUtils.getBitmap(R.drawable.common_icon_download_pause);
	        // The badge is drawn at the bottom-right corner: for a 96x96 icon and a 32x32 badge it
	        // is placed at (64, 64).
	        canvas.drawBitmap(pauseIcon, largeIcon.getWidth() - pauseIcon.getWidth(), largeIcon.getHeight() - pauseIcon.getHeight(), null);
	    }
    	
    	Notification notification = NotificationFactory.createNotification(null, R.drawable.common_notification_ticker_icon, 
    			largeIcon, text, 
    			text, clickString, pendingIntent, false, false, null, null, null, null);
        
        // Each notification gets a fresh id from NotificationHelper, so repeated space-full events
        // do not replace one another.
        NotificationManager notificationManager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try{
            // Any exception from notify is dropped, so a failed post is silent.
            notificationManager.notify(NotificationHelper.getNotificationId(), notification);
        }catch (Exception e) {
            return;
        }
    }
    
    /**
     * Synchronized like getInstance. It replaces both references together, so later messages use
     * the latest pair.
     */
    @Override
    public synchronized void setManagers(DownloadManager taskManager, DownloadEventListener listener)
    {
        this.taskManager = taskManager;
        this.listener = listener;
    }

    @Override
    public boolean isDialogShowing()
    {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Dispatches on msg.what. Each case casts msg.obj to the type it expects, so a sender using
     * the wrong object type causes a ClassCastException. Unknown what values are ignored.
     */
    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            // New-download prompt. It runs only while a current activity exists; otherwise the
            // event is dropped without a dialog or callback.
            case 1 :

                QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
                if (activity != null)
                {
                    // msg.obj must be a TaskEventMessage carrying the pending task and the cancel
                    // callback that DownloadDialogManager receives.
                    DownloadEventListener.TaskEventMessage message = (DownloadEventListener.TaskEventMessage) msg.obj;
                    DownloadTask eventTask = message.task;

                    String name = eventTask.label;
                    long size = eventTask.totalSize;   
                    // A size of 0 is shown as the unknown-size text rather than a formatted zero.
                    String filesize = StringUtils.getSizeString(size);                    
                    if(size == 0)
                        filesize = ResourceUtils.getString(R.string.download_file_size_unknown_des);

                    DownloadManager.TaskCancelCallback callback = message.callback;

                    // Any of the three URL checks marks the download as a software special case
                    // and reports stat N105 once.
                    boolean isSoftwareSpecial = false;
                    if (DownloadStarter.isSpecialUrl(name, eventTask.filePath) || DownloadStarter.isAppStoreUrl(name, null, eventTask.filePath) || DownloadStarter.isMarketUrl(name))
                    {
                        StatManager.getInstance().report("N105");
                        isSoftwareSpecial = true;
                    }

                    // For special URLs, the label is re-resolved by the scheduler, skipped when
                    // deleteOnFail is set. maxRetries is set and an unknown size is turned into
                    // -1. Then label and verified are updated.
                    if (DownloadStarter.isSpecialUrl(name, eventTask.filePath))
                    {
                        if(!eventTask.deleteOnFail)
                          name = taskManager.getScheduler().resolveFileName(eventTask.label, eventTask.name, eventTask.pageUrl, 99, eventTask.filePath);
                        
                        // The comparison ignores case: a resolved name "clip.M3U8" takes this
                        // branch, gets maxRetries 1, and always gets size -1, so its size text is
                        // recomputed from -1.
                        if(name.toLowerCase().endsWith(".m3u8")) {
                            eventTask.maxRetries = 1;
                            eventTask.totalSize = -1L;
                            filesize = StringUtils.getSizeString(eventTask.totalSize);
                        } else {                 
                            // Other special URLs get maxRetries 0. Their size becomes -1 only when
                            // it was 0; a known size is kept.
                            eventTask.maxRetries = 0;
                            if(eventTask.totalSize == 0){                                
                                eventTask.totalSize = -1L;
                                filesize = StringUtils.getSizeString(eventTask.totalSize);
                            }                
                        }                
                        
                        eventTask.label = name;
                        eventTask.verified = false;                        
                    }
                    if (eventTask.label != null && eventTask.label.equals("com.tencent.android.qqdownloader"))
                    {
                        eventTask.label = name;
                    }
                    // Read from settings and compared only against 3 below.
                    int yybButtonType = AppSettings.getInstance().getYybButtonShow();
                    
                    // fileStatus ends as 1 for an invalid name, 2 for a valid name whose download
                    // state is 1, and 0 otherwise. downloadState stays 0 unless the name is valid.
                    int fileStatus = 0;
                    int downloadState = 0;
                    // 判断是否文件名合法，合法则检测文件
                    if (ConfigUtils2.isValidFileName(name))
                    {
                        eventTask.verified = false;
                        // getDownloadState runs after verified is cleared, so it sees the task as
                        // unverified.
                        downloadState = DownloadCommonDialog.getDownloadState(eventTask);
                        if(downloadState == 1)
                            fileStatus = 2;
                    }
                    else
                    {
                        fileStatus = 1;
                    }
                    
                    if(downloadState == 3 && yybButtonType != 3){
                        eventTask.verified = false;
                    }                  
                    
                    boolean isReStart = false;
                    // Only a failedCount of exactly 1 marks the prompt as a restart; 0 or 2 do
                    // not.
                    if(eventTask.failedCount==1){
                        isReStart = true;
                    }
                    DownloadDialogManager downloadDialogManager = new DownloadDialogManager();
                    // The two calls differ only in the third argument, false for mode 5 and true
                    // otherwise; every other argument is the same.
                    if(eventTask.mode == 5){
                        downloadDialogManager.startDownload(activity,
                                isSoftwareSpecial, 
                                false, 
                                false, 
                                downloadState, 
                                isReStart, 
                                "",
                                fileStatus, 
                                eventTask,
                                filesize,                                     
                                callback);
                    }else{
                        downloadDialogManager.startDownload(activity,
                                isSoftwareSpecial,
                                true,
                                false,
                                downloadState,
                                isReStart,
                                "",
                                fileStatus,
                                eventTask,
                                filesize,                                     
                                callback);
                    }
                }
                break;
            // Re-download prompt. msg.obj is the file name, arg1 the task id, arg2 a flag word
            // whose bit 0x00040000 picks where to navigate after the restart.
            case 2 :
                String _name = (String) msg.obj;
                int _id = msg.arg1;

                DialogBuilder _builder = new DialogBuilder();
                _builder.addPositiveButton(ResourceUtils.getString(R.string.download_re_download),
                        1);
                _builder.addNegativeButton(ResourceUtils.getString(R.string.cancel), 3);
                final AlertDialog _dialog = _builder.create();
                _dialog.addMessageText(ResourceUtils.getString(R.string.download_restart_dialog_message), 
                                   ResourceUtils.getColor( R.color.theme_dialog_text_normal ),
                                   ResourceUtils.getDimension( R.dimen.textsize_18 ));
            
                // Copied into finals because the anonymous listener runs after handleMessage
                // returns, when the Message may already have been recycled by the Looper.
                final int taskId = _id;
                final String taskFileName = _name;
                final int from = msg.arg2;

                _dialog.setButtonClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        switch (v.getId())
                        {

                            case  100 :
                                // The provider row is rewritten with this id and file name before
                                // restartTask, so the restart reads the updated record.
                                ContentValues values = new ContentValues();
                                values.put("id", taskId);
                                values.put("filename", taskFileName);
                                DownloadProvider.update(values, true);

                                //重新启动任务
                                DownloadManager taskManager;
                                // The default manager is fetched while holding the BrowserEngine2
                                // instance lock; cases 16 and 27 take the same lock for the same
                                // lookup.
                                synchronized (BrowserEngine2.getInstance())
                                {
                                    taskManager = DownloadManager.getDefaultInstance();
                                }
                                DownloadTask2 restartedTask = taskManager.restartTask(taskId);                    
                                // The stored listener is told about the restarted task, so
                                // setManagers must have run before this dialog is confirmed.
                                listener.onTaskUpdated(restartedTask);                            
                                // For example, arg2 0x00040001 has the bit set and goes to the
                                // video page when a video plugin is loaded; without the plugin
                                // only a toast appears. An arg2 of 0 opens window 102 unless it is
                                // already showing.
                                if ((from & 0x00040000) != 0){                        
                                    if(VideoManager.getInstance().getVideoPlugin()!=null){                       
                                    	Bundle arg = new Bundle();
                                    	arg.putByte("PAGE_TYPE", ((byte) 2));
                                        FunctionWindowManager.getInstance().showWindow(121, arg);
                                    }else{
                                        TipsToast.showResourceTip(R.string.video_loadingdex_failed, 0);
                                    }
                                }
                                else 
                                {
                                    if (!FunctionWindowManager.getInstance().isWindowShowing(102))
                                    {
                                        FunctionWindowManager.getInstance().showWindow(102);
                                    }
                                }
                                _dialog.dismiss();				
                                break;
                            case  101 :
                                _dialog.dismiss();
                                break;
                            default :
                                break;
                        }
                    }
                });
                _dialog.show();
                break;
            case 5 :
                // msg.obj must be a non-null DownloadTask2; its id is paused on the default
                // manager, not the stored one.
                DownloadTask2 taskToPause = (DownloadTask2) msg.obj;
                DownloadManager.getDefaultInstance().pauseTask(taskToPause.getId());

                break;
            case 3 :
          		// After the toast, the task whose id is in arg1 is restarted.
          		TipsToast.showResourceTip(R.string.download_file_not_exist, 0);
                DownloadManager defaultManager = DownloadManager.getDefaultInstance();                    
                defaultManager.restartTask(msg.arg1);
                break;
            case 4 :
                // Only a toast; nothing is changed.
                TipsToast.showResourceTip(R.string.download_task_started_already, 0);
                break;
            case 7 :
                // Plain informational dialog with no click listener, so the OK button has no side
                // effect beyond what AlertDialog does by default.
                DialogBuilder builder = new DialogBuilder();
                builder.setTitle(R.string.prompt);
                builder.setMessage(R.string.no_space_on_sdcard);
                builder.setPositiveButton(R.string.ok);
                builder.create().show();
                break;
            case 6 :
                // Same pattern as case 7, without a title.
                DialogBuilder noSdcardBuilder = new DialogBuilder();
                noSdcardBuilder.setMessage(R.string.file_picker_sdcard_not_exist);
                noSdcardBuilder.setPositiveButton(R.string.ok);
                noSdcardBuilder.create().show();
                break;
            case 8 :
                showResumeNotification();
                break;
            case 9 :
                // msg.obj is the running task whose progress notification is posted.
                DownloadNotifier.showDownloadingNotification((DownloadTask2) msg.obj);
                break;
            case 10 :
                DownloadTask2 dt = (DownloadTask2) msg.obj;
                // A null task is skipped here, unlike case 9.
                if(dt!=null) {
                    DownloadNotifier.cancelNotification(dt);
                }
                break;
            case 11 :
            	// Completion handling: success notification, theme copy, then an optional
            	// auto-install or .qbs import.
            	final DownloadTask2 completedTask = (DownloadTask2) msg.obj;
            	            	
                // Uses return instead of break: a cancelled task that did not complete skips every
                // later step, including the notification.
                if (completedTask.isCanceled() && completedTask.getStatus() != DownloadTask2.STATUS_COMPLETED)
                    return;
                
                // The success notification is built on the IO pool while this thread continues, so
                // it can appear before or after the install starts.
                BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                	@Override
                	public void doRun() {
                	    DownloadNotifier.showSuccessNotification(completedTask);                
                	}
                });

                String fileName = completedTask.getFileName();                
                // The theme copy runs on this thread for every completed task, even ignored ones
                // or ones with an empty file name; copyThemeToLauncher does its own checks.
                copyThemeToLauncher(completedTask);
                if (!completedTask.isIgnored() && !TextUtils.isEmpty(fileName))
                {
                    // The name is lowercased once so that "App.APK" and "app.apk" take the same
                    // branch.
                    String lowerName = fileName.toLowerCase();
                    if (lowerName.endsWith(".apk") && BrowserConfig.getInstallMode() == -1)
                    {
                        int flags = completedTask.getFlags();
                        // Auto-install needs bit 0 of the flags clear: flags 2 gives 2 & 1 = 0 and
                        // proceeds, flags 3 gives 1 and is skipped.
                        if ((flags & 0x00000001) != 1)
                        {
                        	// 自动安装APK
                            if(completedTask.shouldInstall()) {
                                // activity is declared in case 1 and shares the switch'lowerName scope, so
                                // here it is only reassigned. Putting braces around case 1 would
                                // stop this line from compiling.
                                activity = FunctionWindowManager.getInstance().getCurrentActivity();
                                // With no current activity there is nothing to install from, and
                                // the APK is left as is.
                                if (activity != null)                                
                                    installOrOpenTask(activity, completedTask);                                
                            }
                        }
                    }
                    else if (lowerName.endsWith(".qbs") && BrowserConfig.getInstallMode() == -1)
                    {

                        // .qbs files are passed, with their referer, to the settings helper. Like
                        // APKs, this happens only when the install mode is -1.
                        BrowserSettingHelper.getInstance().handleQbs(completedTask.getFileDir(), completedTask.getFileName(), completedTask.getReferer(), true);
                    }
                }

                break;
            case 16 :
            {
                // msg.obj is a task key; the matching record is loaded from DownloadProvider
                // rather than taken from the message.
                String taskKey = (String) msg.obj;
                DownloadManager manager;
                synchronized (BrowserEngine2.getInstance())
                {
                    manager = DownloadManager.getDefaultInstance();
                }
                final DownloadTask2 oldTask = DownloadProvider.getTask(taskKey);
                // A task already marked handled stops here, so the dialog below never repeats for
                // it.
                if (oldTask != null && oldTask.isHandled())
                    break;

                // These defaults mean a missing record never opens the dialog, since unfinished
                // stays false.
                boolean unfinished = false;
                int oldTaskId = -1;
                String oldTaskUrl = "";
                if (oldTask != null)
                {
                    unfinished = oldTask.getStatus() != DownloadTask2.STATUS_COMPLETED;
                    oldTaskId = oldTask.getId();
                    oldTask.getFileName();
                    oldTaskUrl = oldTask.getTaskUrl();
                }

                // 未完成的任务：询问是继续下载还是取消
                if (unfinished && oldTaskId >= 0 && !StringUtils.isEmpty(oldTaskUrl))
                {
                    // The task is stopped before the dialog appears, so both choices act on a
                    // stopped task.
                    manager.stopTask(oldTaskId);
                    if (!oldTask.isHandled())
                    {
                        DialogBuilder continueBuilder = new DialogBuilder();
                        continueBuilder.setTitle((String) null);
                        continueBuilder.setPositiveButton(R.string.browser_update_continue_download);
                        continueBuilder.setNegativeButton(R.string.cancel);
                        final int cancelTaskId = oldTaskId;
                        continueBuilder.setButtonClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                int id = v.getId();
                                // Id 100 pauses the task by its own id; id 101 deletes it by the
                                // copied id, passing true.
                                if (id == 100)
                                    manager.pauseTask(oldTask.getId());
                                else if (id == 101)
                                    manager.deleteTask(cancelTaskId, true);
                            }
                        });
                        continueBuilder.setMessage(R.string.batch_download_dager_info_warning);
                        AlertDialog continueDialog = continueBuilder.create();
                        // The title color is set on the created dialog, after create, because
                        // DialogBuilder is given only the null title.
                        continueDialog.setTitleColor(ResourceUtils.getColor(R.color.dialog_title_red_text));
                        continueDialog.show();
                    }
                }
                break;
            }
            case 17 :
                // Only a toast; the cancellation itself happens elsewhere.
                TipsToast.showResourceTip(R.string.download_task_cancelling, 0);
                break;
            case 21 :
                // arg1 and arg2 are forwarded unchanged with the failed task.
                DownloadNotifier.showFailedNotification(msg.arg1, msg.arg2, (DownloadTask2) msg.obj);
                break;

            // Asks what to do with a task whose file changed unexpectedly. Id 100 pauses the task
            // and reports ATNR3; id 101 deletes it, passing true. ATNR2 is reported each time the
            // dialog is shown.
            case 27 :
                DialogBuilder builer = new DialogBuilder();
                builer.addPositiveButton(ResourceUtils.getString(R.string.download), 2);
                builer.addNegativeButton(ResourceUtils.getString(R.string.cancel), 3);
                final AlertDialog mDialog = builer.create();
                if (mDialog != null) 
                {        	
                    mDialog.setMessage(ResourceUtils.getString(R.string.download_file_abnormal_changed));
                    // changedTask is captured by the listener without a final modifier, which
                    // compiles only because it is never reassigned.
                    DownloadTask2 changedTask = (DownloadTask2) msg.obj;
                    mDialog.setButtonClickListener(new View.OnClickListener() 
                    {
                        @Override
                        public void onClick(View v) 
                        {
                            switch (v.getId()) {
                                case 100 :
                                {
                                     DownloadManager downloadManager;
                                     synchronized (BrowserEngine2.getInstance())
                                     {
                                         downloadManager = DownloadManager.getDefaultInstance();
                                     }
                                     downloadManager.pauseTask(changedTask.getId());
                                     StatManager.getInstance().report("ATNR3");
                                     break;
                                }
                                case 101 :
                                {
                                    DownloadManager downloadManager;
                                    synchronized (BrowserEngine2.getInstance())
                                    {
                                        downloadManager = DownloadManager.getDefaultInstance();
                                    }
                                    downloadManager.deleteTask(changedTask.getId(), true);
                                    break;
                                }
                            }
                        }
                    });
                    mDialog.show();
                    StatManager.getInstance().report("ATNR2");
                }            
                break;

            // "Added to task list" tip. msg.obj may be either task type, and both instanceof
            // blocks are checked in turn. A break inside them leaves the whole switch, so no tip
            // is shown.
            case 31 :
            {
                if (msg.obj != null)
                {
                	boolean showWifiTasks = false;
                	 
                	if (msg.obj instanceof DownloadTask2)
                    {
                       DownloadTask2 addedTask = (DownloadTask2) msg.obj;
                       
                       // Paused or non-notifiable DownloadTask2 entries get no tip; Wi-Fi tasks
                       // switch to the Wi-Fi wording.
                       if(addedTask.isPaused() || !addedTask.isNotifiable()) {
                           break;
                       }
                       
                       if(addedTask.isWifiTask()) {
                           showWifiTasks = true;
                       }                      
                    }
                	
                	if (msg.obj instanceof DownloadTask)
                    {
                        DownloadTask addedTask = (DownloadTask) msg.obj;
                        
                        // For DownloadTask, bit 0x20 in retryCount or a non-resumable task
                        // suppresses the tip. Bit 0x80000000 is the sign bit, so any negative
                        // retryCount selects the Wi-Fi wording.
                        if((addedTask.retryCount & 0x20) != 0)
                            break;
                        
                        if (!addedTask.resumable) 
                            break;                       
                        
                        if((addedTask.retryCount & 0x80000000) != 0)
                            showWifiTasks = true;
                    }
                	
                    // An object of any other type still reaches here and shows the default text
                    // with its image hint.
                    if(showWifiTasks)    
                        com.tencent.mtt.base.ui.notification.NotificationHelper.showTextTip(ResourceUtils.getString(R.string.notify_wifitask_add_to_task_list), "");
                    else 
                        com.tencent.mtt.base.ui.notification.NotificationHelper.showTextTip(ResourceUtils.getString(R.string.notify_add_to_task_list), ResourceUtils.getString(R.string.notify_check_img));
                }
            }
            break;
            case 32 :
            {
                // Passes the stored taskManager, so the batch filter uses the manager from
                // setManagers.
                DownloadEventListener.TaskListMessage message = (DownloadEventListener.TaskListMessage) msg.obj;
                if (message != null) {
                    showBatchConfirmDialog(taskManager, message.tasks, message.callback);
                }
                break;
            }
            case 18:
            {
            	// msg.obj must be a Bundle with "url" and "refer" strings, which are handed to the
            	// image viewer.
            	final Bundle bundle = (Bundle)msg.obj;
            	final String url = bundle.getString("url");
            	String referUrl = bundle.getString("refer");
            	msg.obj = bundle;
        		ImageViewerWindow2.showImageUrl(url, referUrl);
        	    break;
            }
            case 23:
                // Fixed informational dialog with a single OK button.
                DialogBuilder build = new DialogBuilder();
                build.setMessage(R.string.download_xunlei_bad_bt_file);
                build.setPositiveButton(R.string.ok);
                build.create().show();
                break;
            case 24 :
                // Opens function window 119 with no arguments.
                FunctionWindowManager.getInstance().showWindow(119);
                break;
            case 25:
            	// A null task is ignored; otherwise the start confirmation uses the stored
            	// manager.
            	DownloadTask taskToStart = (DownloadTask) msg.obj;
            	if(taskToStart != null)                    	
            		showStartDownloadDialog(taskManager, taskToStart);
            	
            	break;
            case 26:
            	/**
            	 * 切换SD卡
            	 */
            	DownloadTask switchedTask = (DownloadTask) msg.obj;
            	// In both branches the listener receives the task first. Cancelling either dialog
            	// later calls onTaskChanged(null). arg1 equal to 1 picks the fixed external-card
            	// dialog; any other value picks the dialog whose message follows the current
            	// setting.
            	if(switchedTask != null) {
            		if(msg.arg1 == 1) { /*外置空间*/
            			listener.onTaskChanged(switchedTask);
			            showExternalSdcardDialog(listener);
            		} else {
            			listener.onTaskChanged(switchedTask);
                    	showSdcardSwitchDialog(listener);
                    }
            	}
            	break;
            case 29:
            	// A null task is ignored; otherwise the free-space dialog is shown.
            	DownloadTask2 taskFree = (DownloadTask2) msg.obj;
            	if(taskFree != null)                    	
            		showFreeSpaceDialog(taskFree);
            	
            	break;   
            case 30:
            	// A null task is ignored; otherwise the space-full notification is posted for that
            	// file.
            	DownloadTask2 spaceFullTask = (DownloadTask2) msg.obj;
            	if(spaceFullTask != null)                    	
            		showSpaceFullNotification(spaceFullTask);
            	
            	break;    
            // Message codes without a case, such as 12 to 15, are dropped silently.
            default :
                break;
        }
    }
}
