/*
 * Runs an incremental upgrade: it builds a local r1 archive on a worker thread, downloads a patch
 * through the download manager, and merges them into a new APK. startIncrUpdate runs the merge as
 * a chain (apply patch into r2, check r2's MD5, compress r2 into r2.apk, zip-align into the target
 * path) and stops at the first step that returns false. Results reach a main-looper handler:
 * success stores the target path and deletes r1, and failure marks the r1 result false and
 * notifies the callback. The upgradeRsp held by UpgradeManager is shared state, and
 * parseAnnotation rebuilds it from a comma-separated annotation when it is absent. resumeUpdate
 * and handleDownloadState use that state and the upgrade prefs to choose between a full upgrade,
 * building r1, merging, or queuing the patch download.
 */
package com.tencent.mtt.browser.update;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.boot.browser.BrowserFlags;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.flowctrl.FlowCtrlScheduler;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.update.dialog.DialogHolder;
import com.tencent.mtt.browser.update.model.UpgradeRsp;
import com.tencent.mtt.browser.update.tools.IncrPatchTools;
import com.tencent.downloadprovider.DownloadProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class IncrementalUpdateManager
{
    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    static IncrementalUpdateManager instance;
    /**
     * Message codes handled by handler: msgError leads to onFailed, and msgSuccess leads to the
     * success bookkeeping.
     */
    private final int msgSuccess = 100;
    private final int msgError = 101;    
    final int incrRequestCode = 2001;
    final int maxRetries = 3;
    
    
    AppSettings settings = AppSettings.getInstance();
    IncrPatchTools patchTool = new IncrPatchTools();
    UpdateCallback callback = null;
    
    /**
     * Set in the constructor; when createDir returns null, qar1Path, qar2Path and apkPath are
     * never assigned and stay null.
     */
    File updateDir = null; //升级时的资源存储路径
    String apkPath;
    // 生成跟custom区别的r1
    String qar1Path;
    // 生成跟custom和mtt.apk共同区别的r2
    String qar2Path;
    // mtt新版apk生成路径
    String targetFilePath;
    
    int lastStatus = -1;
    /**
     * Comma-separated "baseApkMd5,patchId,targetMd5,fullApkUrl", the same order that
     * startIncrDownload attaches to the patch download.
     */
    String annotation;
    boolean running = false;

    DialogHolder progressUi = new DialogHolder();
    
    public interface UpdateCallback
    {
        public void onSuccess(String fileName);
            	
        public void onFailure();
    }
    
    
    /**
     * Builds every working path under <files>/.incrupdate: r1 goes to android_r1.qar, r2 goes to
     * android_r2.qar, and the compressed r2 goes to r2.apk.
     */
    IncrementalUpdateManager()
    {
        annotation = "";
        
        //升级资源路径为 files，不占用custom/cache
        updateDir = FileUtils.createDir(ConfigUtils2.getFilesDir(), ".incrupdate");

        if(updateDir != null)
        {
            qar1Path = updateDir.getAbsolutePath() + File.separator + "android_r1.qar";
            qar2Path = updateDir.getAbsolutePath() + File.separator + "android_r2.qar";
            apkPath = updateDir.getAbsolutePath() + File.separator + "r2.apk";
            LogUtils.t("ZHUPGRADE", "QAR_R1 : " + qar1Path);
        }

    }
    
    /**
     * Bound to the main looper, so the outcome side effects run on the main thread whatever thread
     * calls startIncrUpdate.
     */
    Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case msgError:
                    onFailed();
                    break;
                case msgSuccess:
                    {
                        // 统计成功
                        StatManager.getInstance().report("BONU3");
                        

                        // Persists where the merged APK was written, then deletes r1, which serves
                        // only as an input to applyPatch.
                        UpgradePrefs.getInstance().setIncrementalQarPath(targetFilePath);

                        // 清空r1
                        new File(qar1Path).delete();

                        break;
                    }
            }
        }
    };
    
    public static IncrementalUpdateManager getInstance()
    {
        if (instance == null)
            instance = new IncrementalUpdateManager();
        
        return instance;
    }
    
    public void clearCallback()
    {
        callback = null;
    }

    public boolean isQar1Exists()
    {
        return new File(qar1Path).exists();
    }
    
    /**
     * The apkPath parameter shadows the field: applyPatch gets the caller's APK, while compress
     * and zipAlign use this.apkPath, the r2.apk work file. A failure at any stage is reported only
     * by posting msgError, never by throwing.
     */
    public void startIncrUpdate(final int status, String annotation, final String apkPath, UpdateCallback updateCallback)
    {
        lastStatus = status;
        callback = updateCallback;
        
        this.annotation = annotation;
        
        // When no response is held, the annotation must parse into exactly four fields; otherwise
        // the update fails at once.
        if (UpgradeManager.getInstance().upgradeRsp == null && !parseAnnotation())
        {
            handler.sendEmptyMessage(msgError);
        }
        else
        {        
            // The target is the last path segment of fullApkUrl inside the save dir chosen for
            // that name. For example, a URL ending in /b/x.apk gives <saveDir("x.apk")>/x.apk.
            targetFilePath = (ConfigUtils2.getSaveDir(UpgradeManager.getInstance().upgradeRsp.fullApkUrl.substring(UpgradeManager.getInstance().upgradeRsp.fullApkUrl.lastIndexOf("/") + 1, UpgradeManager.getInstance().upgradeRsp.fullApkUrl.length()))) + File.separator + 
                                UpgradeManager.getInstance().upgradeRsp.fullApkUrl.substring(UpgradeManager.getInstance().upgradeRsp.fullApkUrl.lastIndexOf("/") + 1, UpgradeManager.getInstance().upgradeRsp.fullApkUrl.length());

            // 统计服务器查询成功
            StatManager.getInstance().report(UpgradeManager.STAT_KEY_16);
            
            // Requires r1 to exist and the given APK's MD5 to match baseApkMd5 from the response.
            if (!checkIncrAbility(apkPath))
            {
            	// 统计不满足升级条件
                StatManager.getInstance().report(UpgradeManager.STAT_KEY_17);
                handler.sendEmptyMessage(msgError);
                
                LogUtils.t("ZHUPGRADE", "no IncrAbility");
            }
            else
            {
            	LogUtils.t("ZHUPGRADE", "开始合包");
                boolean result = true;
                // Records that a merge started before any patch work begins.
                UpgradePrefs.getInstance().setIncrementalMerge( true );//合并开始
                
                if (result)
                {
                    // Each following stage runs only if the previous stage returned true, so the
                    // first false skips the rest and ends in msgError.
                    result = patchTool.applyPatch(qar1Path, qar2Path, apkPath);
                    if (result)
                    {
                    	StatManager.getInstance().report(UpgradeManager.STAT_KEY_18);
                    	 LogUtils.t("ZHUPGRADE", "合包， patch完成");
                    }
                        
                }
                    
                if (result)
                {
                    result = patchTool.checkMd5(qar2Path, UpgradeManager.getInstance().upgradeRsp.targetMd5);
                    if (result)
                    {
                    	StatManager.getInstance().report(UpgradeManager.STAT_KEY_19);
                    	 LogUtils.t("ZHUPGRADE", "合包， md5完成");
                    }
                        
                }

                if (result)
                {
                    result = patchTool.compress(this.apkPath, qar2Path);
                    if (result)
                    {
                    	StatManager.getInstance().report(UpgradeManager.STAT_KEY_20);
                    	 LogUtils.t("ZHUPGRADE", "合包， 压缩完成");
                    }
                }
                    
                if (result)
                {
                    result = patchTool.zipAlign(this.apkPath, targetFilePath);
                    if (result)
                    {
                    	StatManager.getInstance().report(UpgradeManager.STAT_KEY_21);
                    	LogUtils.t("ZHUPGRADE", "合包， zipalign完成, " + targetFilePath);
                    }
                }
                    
                if (result)
                {
                	// onSuccess runs synchronously on the calling thread, receives only the file
                	// name, and requires a non-null callback. The msgSuccess bookkeeping follows
                	// later on the main thread.
                	this.callback.onSuccess((UpgradeManager.getInstance().upgradeRsp.fullApkUrl.substring(UpgradeManager.getInstance().upgradeRsp.fullApkUrl.lastIndexOf("/") + 1, UpgradeManager.getInstance().upgradeRsp.fullApkUrl.length())));
                    handler.sendEmptyMessage(msgSuccess);
                }
                else
                    handler.sendEmptyMessage(msgError);
            }
        }
    }
    
    public void setAnnotation(String value)
    {
        annotation = value;
    }
    
    /**
     * If a download task for fullApkUrl exists, the incremental state is cleared and a full
     * upgrade restarts. Otherwise the flag that createQar1 sets decides between building r1 and
     * re-checking the download state.
     */
    public void resumeUpdate()
    {
    	DownloadTask2 dTask = DownloadProvider.findTask(UpgradeManager.getInstance().upgradeRsp.fullApkUrl);
		if (dTask != null)
		{
            // 中断重新开始升级
            StatManager.getInstance().report(UpgradeManager.STAT_KEY_12);
            clearTasks();
            AutoUpdateManager.getInstance().start();
		}
		else
		{
			 if (hasEnoughSpace())
	            {
	                createQar1();
	            } else
	            {
	                // 判断是否真的下载完成
	                handleDownloadState();
	            }       
		}
    }
    
    boolean checkIncrAbility(String apkPath)
    {
        // checkMd5 is also evaluated inside this log line, so the base APK is hashed twice per
        // call.
        LogUtils.t("ZHUPGRADE", "IncrAbility" + isQar1Exists() + "|" + patchTool.checkMd5(apkPath, UpgradeManager.getInstance().upgradeRsp.baseApkMd5));
        return (isQar1Exists() && patchTool.checkMd5(apkPath, UpgradeManager.getInstance().upgradeRsp.baseApkMd5));
    }
    
    // 检查升级文件是否下载完毕
    void handleDownloadState(){
            
        // qar2已经生成，但失败了，或已经成功了，直接启动windows升级
         if (!UpgradePrefs.getInstance().isIncrementalQarResult() || UpgradePrefs.getInstance().isMergeFailed() || UpgradePrefs.getInstance().isMergeSucceeded()){
           
            // 统计失败点
            StatManager.getInstance().report("BONU4");
            // Reached when r1 was never marked as built successfully, or when a merge is already
            // recorded as failed or succeeded; the full upgrade starts instead.
            AutoUpdateManager.getInstance().start();
           
         }
         else
         {
            // The patch task is looked up by patchId, the name startIncrDownload gives it.
            DownloadTask2 dTask = DownloadProvider.findTask(UpgradeManager.getInstance().upgradeRsp.patchId);
            // 还是要再检查下载是否完成
            if (dTask != null && dTask.getStatus() == 3){
                UpgradeManager.getInstance().mergeIncrementalPatch(dTask);
            }else{
                FlowCtrlScheduler.getInstance().postRequest((byte) 2,UpgradeManager.getInstance().upgradeRsp.patchId);
            }
         }
    }
    
    /**
     * Marks the background download as started in the prefs, then builds a hidden-false,
     * non-auto-start task named by patchId. lastModified carries fullApkSize minus patchSize; for
     * example, 40,000,000 and 8,000,000 give 32,000,000.
     */
    public void startIncrDownload()
    {
    	UpgradePrefs.getInstance().setIncrementalDownload( true );//已经钩起后台下载
    	
        LogUtils.t("ZHUPGRADE", "开始下载增量包");
        
        UpgradeRsp response = UpgradeManager.getInstance().upgradeRsp;
        
        DownloadTask dTask = new DownloadTask();
        dTask.name = response.patchId;
        ArrayList<String> urls = new ArrayList<String>();
        urls.add(response.patchUrl);
        dTask.urls = urls;
        dTask.extension = ConfigUtils2.getDownloadDir().getAbsolutePath();
        dTask.retryCount |= 0x20;
        dTask.retryCount |= 0x80000000;
        dTask.retryCount |= 0x800;
        dTask.autoStart = false;
        dTask.hidden = false;
        dTask.totalSize = response.patchSize;
        dTask.deleted = true;
        dTask.extension = ConfigUtils2.getDownloadDir().getAbsolutePath();
        dTask.label = response.fullApkUrl.substring(response.fullApkUrl.lastIndexOf("/") + 1, response.fullApkUrl.length());
        dTask.lastModified = response.fullApkSize - response.patchSize;
        // 开始下载增量包
        StatManager.getInstance().report(UpgradeManager.STAT_KEY_15);
        
        DownloadTask2 download = DownloadManager.getDefaultInstance().startDownloadTask(dTask);
		if (download != null) {
			download.setNeedNotfiyCanceled(true);
			 /**通知下载中心增量升级下载完成需要处理的任务**/
			download.setAnnotation(response.baseApkMd5 + "," +
						response.patchId + "," +
						response.targetMd5 + ","+
						response.fullApkUrl,true);
	        StatManager.getInstance().report("AWNS001");
		}
    }
    
    /**
     * Each file delete has its own try so that one failed delete does not stop the rest. The outer
     * catch absorbs everything else, including a null upgradeRsp.
     */
    public void clearTasks()
    {
        // 清除掉临时文件
        try
        {
            LogUtils.t("ZHUPGRADE", "清除增量下载任务");
            FlowCtrlScheduler.getInstance().postRemoveTasks((byte) 2);            
            UpgradeRsp response = UpgradeManager.getInstance().upgradeRsp;
            DownloadManager.getDefaultInstance().deleteTaskByUrl(response.patchId, true);
            
            // TODO:统一做安全删除
            try
            {
                // Removes the full APK, named by the last segment of fullApkUrl, from the apk dir.
                FileUtils.delete(new File(ConfigUtils2.getApkDir().getAbsolutePath() + File.separator + response.fullApkUrl.substring(response.fullApkUrl.lastIndexOf("/") + 1, response.fullApkUrl.length())));
            } catch (IOException e)
            {
            }
            
            try
            {
                FileUtils.delete(new File(qar1Path));
            } catch (IOException e)
            {
            }
            
            try
            {
                FileUtils.delete(new File(qar2Path));
            } catch (IOException e)
            {
            }
            
            try
            {
                FileUtils.delete(new File(apkPath));
            } catch (IOException e)
            {
            }
          
        } catch (Exception e)
        {
        }
    }
    
    /**
     * Copied from patchTool in onFailed; stays -1 until the first failure.
     */
    int errorCode = -1;
    public int getErrorCode()
    {
        return errorCode;
    }
    
    
    /**
     * Returns true only for a non-empty annotation that splits into exactly four fields. It
     * replaces UpgradeManager's response with a new one holding only those fields, so "a,b,c,d"
     * gives base MD5 a, patch id b, target MD5 c and URL d. Trailing empty strings are dropped by
     * split, so "a,b,c," gives three fields and returns false.
     */
    boolean parseAnnotation()
    {
        try
        {
            if (!TextUtils.isEmpty(annotation))
            {
                LogUtils.t("ZHUPGRADE", "tryParserAnnotation -> annotation != null");
                String[] data = annotation.split(",");
                if (data == null)
                    LogUtils.t("ZHUPGRADE", "tryParserAnnotation -> split data != null");
                else if (data.length != 4)
                    LogUtils.t("ZHUPGRADE", "tryParserAnnotation -> lengt != 4");
                else
                {
                    UpgradeManager.getInstance().upgradeRsp = new UpgradeRsp();
                    UpgradeManager.getInstance().upgradeRsp.baseApkMd5 = data[0];
                    UpgradeManager.getInstance().upgradeRsp.patchId = data[1];
                    UpgradeManager.getInstance().upgradeRsp.targetMd5 = data[2];
                    UpgradeManager.getInstance().upgradeRsp.fullApkUrl = data[3];
                    return true;
                }
            }
        } catch (Exception e)
        {
        }
        
        return false;
    }
    
    /**
     * Runs on the main thread through msgError and needs a non-null callback. Setting the r1
     * result to false makes a later handleDownloadState choose the full upgrade.
     */
    public void onFailed()
    {
    	UpgradePrefs.getInstance().setIncrementalQarResult( false );
    	
    	this.errorCode = patchTool.errorCode;
    	callback.onFailure();

        patchTool.writeLog( updateDir + File.separator + "incrError.txt");
        
        // 增量合包失败
        StatManager.getInstance().report("BONU4");
       
        
    }
    
    /**
     * 生成差量补丁所需的文件
     * */
    
    public void createQar1()
    {
        // r1 is built on the "create_qar_thread" worker so the caller does not block.
        Thread workThread = new Thread(new Runnable()
        {
            public void run()
            {
                // 开始检测相关资源
                StatManager.getInstance().report(UpgradeManager.STAT_KEY_13);
                
                LogUtils.t("ZHUPGRADE", "开始计算 QAR1");
                
                {
	                // The flag is set before createQar runs, so hasEnoughSpace reports true
	                // afterwards even if building r1 fails.
	                BrowserFlags.setFlag(16384);
	                
	                // Only success writes the r1 result, and a failed build leaves the previous
	                // stored value in place.
	                boolean result = patchTool.createQar(qar1Path);
	                
	                if (result)
	                	UpgradePrefs.getInstance().setIncrementalQarResult(true);
	                
	                // 暂时生成log
	                patchTool.writeLog(updateDir + File.separator + "createQar.txt");
                }
                    
                LogUtils.t("ZHUPGRADE", "QAR1 计算完毕");
                StatManager.getInstance().report(UpgradeManager.STAT_KEY_14);
                // Runs on this worker thread and picks the next step from the prefs just written.
                handleDownloadState();
            }
        }, "create_qar_thread");
        workThread.start();
    }
    
    public boolean hasEnoughSpace()
    {
        // True once createQar1 has started, because this checks the flag that createQar1 sets.
        return BrowserFlags.hasFlag(16384);
    }
}
