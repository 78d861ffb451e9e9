/*
 * Coordinates what happens when a download is requested: depending on downloadMode it either shows
 * a dialog at once, or waits for an md5 lookup, a security check and a timer before picking one
 * dialog. Each lookup writes what it learns into the shared DownloadTask and then calls
 * checkDownloadResult. That method turns the task into a dialog style through
 * DownloadCommonDialog.checkP1, checkP2 and stored preferences. The timer requests a common dialog
 * if none has been requested in time. showDialogAfterDelay sets dialogBlocked and posts showDialog
 * to the main thread, which stores the new dialog in timerDialog and clears currentTask, so later
 * results are forwarded to that dialog instead of choosing a new one.
 */
package com.tencent.mtt.browser.download.dialog;

import MTT.SoftAnalyseInfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.boot.browser.BrowserFlags;
import com.tencent.mtt.browser.danger.UnsafePageRegistry;
import com.tencent.mtt.browser.danger.UnsafePageRegistry.SecurityCallback;
import com.tencent.mtt.browser.danger.UnsafePageRegistry.SecurityResult;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.flowctrl.FlowControl;
import com.tencent.mtt.browser.flowctrl.ReservationDownloader;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mttkankan.R;

/**
 * Acts as the SecurityCallback for the timer-driven path, so UnsafePageRegistry answers arrive at
 * onSecurityResult(result, fromCache); in mode 1 the dialog itself is passed as the callback
 * instead.
 */
public class DownloadDialogManager implements SecurityCallback{
    /**
     * Chosen by startDownload: 1 shows a common dialog at once, 2 shows a safe dialog at once, and
     * any other value runs the timer and both lookups before deciding.
     */
    int downloadMode;

    public static String STAT_ARNX30 = "ARNX30";
    public static String STAT_ARNX31 = "ARNX31";
    public static String STAT_ARNX32 = "ARNX32";
    public static String STAT_ARNX33 = "ARNX33";
    public static String STAT_ARNX34 = "ARNX34";
    public static String STAT_ARNX40 = "ARNX40";
    public static String STAT_ARNX41 = "ARNX41";
    public static String STAT_ARNX42 = "ARNX42";
    public static String STAT_ARNX43 = "ARNX43";
    public static String STAT_ARNX44 = "ARNX44";
    public static String STAT_ARNX50 = "ARNX50";
    public static String STAT_ARNX51 = "ARNX51";
    public static String STAT_ARNX52 = "ARNX52";

    /**
     * Snapshot of the startDownload arguments for one request; checkDownloadResult rewrites
     * dialogStyle and prompt in place, and showDialog reads the result to build the dialog.
     */
    public class TaskParams {
        public DownloadTask task;
        public String url;
        public String fileName;
        public boolean showTaskConfig;
        public boolean showNotification;
        public int dialogStyle;
        public boolean checkWifi;
        public String prompt;
        public boolean showStars;
    }

    /**
     * Set by startDownload for modes other than 1; showDialog clears it after creating a dialog,
     * and checkDownloadResult returns early while it is null.
     */
    TaskParams currentTask;
    boolean downloadStarted;
    /**
     * Holds the shown DownloadSafeDialog or DownloadCommonDialog, or null until showDialog creates
     * one; typed Object so either kind fits, and readers test it with instanceof before use.
     */
    Object timerDialog = null;
    DownloadSafeDialog safeDialog = null;
    /**
     * Outcome codes for the timer's statistics: 0 means no classified result yet, 1 means
     * checkDownloadResult got STYLE_SAFE from checkP1, 2 means it did not; the timer reads both,
     * reports one of nine events and resets them to 0.
     */
    int md5Code=0, securityCode=0;

    public DownloadTask downloadInfo = null;
    Context context = null;
    /**
     * Cancel callback handed to every common dialog created here.
     */
    DownloadManager.TaskCancelCallback listener = null;

    /**
     * Set by the md5 callback and onSecurityResult; a non-safe classification is shown only once
     * both are true.
     */
    boolean  md5Done = false;
    boolean  securityDone = false;

    /**
     * Latest security answer, handed to whichever dialog showDialog creates.
     */
    public SecurityResult securityResult;

    boolean pending = false;
	/**
	 * Set as soon as a dialog is requested, before it exists on the main thread; the timer and
	 * both callbacks test it so that no second dialog is requested.
	 */
	boolean dialogBlocked = false;
    /**
     * Lets showDialog act only once: the first call sets it and later calls do nothing.
     */
    boolean safeDialogShown = false;
    /**
     * Set from the first security answer whose key maps to stored info; while it is non-null,
     * onSecurityResult ignores further answers.
     */
    SoftAnalyseInfo softAnalyseInfo = null;

    /**
     * Receives the md5 lookup. It is ignored while a dialog is claimed but not yet shown. md5Done is set
     * even when the result is null or has code -1, so a failed lookup still counts as done for the
     * wait at the end of checkDownloadResult.
     */
    public class Md5Callback implements FlowControl.Md5Listener {
        /**
         * Runs on whatever thread FlowControl answers on. A usable result (non-null, code not -1)
         * overwrites the task's fields directly in the shared downloadInfo, except iconUrl and
         * sourceUrl, which are only filled while still empty.
         */
        @Override
        public void onMd5Result(final FlowControl.Md5Result result) {
            LogUtils.t("ZAYTAG","md5 come back.");
            DownloadTask t = downloadInfo;
            if (currentTask == null && timerDialog == null)
                return;
            if (dialogBlocked && timerDialog == null)
                return;

            LogUtils.t("ZAYTAG","md5 come back, and will check.");
            md5Done = true;

            if ((result != null) && (result.code != -1)) {
                t.priority = result.data.priority;
                t.description = result.data.description;
                t.packageName = result.data.packageName;
                t.title = result.data.title;
                t.md5 = result.data.md5;
                t.downloadedBytes = result.data.downloadedBytes;

                t.status = result.data.status;
                t.flags = result.data.flag;

                if (TextUtils.isEmpty(t.iconUrl) && !TextUtils.isEmpty(result.data.iconUrl)){
                    t.iconUrl =result.data.iconUrl;
                }

                if (TextUtils.isEmpty(t.sourceUrl) && !TextUtils.isEmpty(result.data.sourceUrl)){
                    t.sourceUrl =result.data.sourceUrl;
                }

                t.setFileName(result.data.fileName);

                // Here hasSoftInfo comes only from finished == 1; checkDownloadResult uses it to
                // choose among styles 5, 6 and 7.
                t.hasSoftInfo = (result.data.finished == 1);

                if(!TextUtils.isEmpty(result.data.title))
                {
                    StatManager.getInstance().recordEvent("md5_check_success");
                }
            }

            LogUtils.t("ZAYTAG","md5, icon url is "+t.iconUrl);

            // With no dialog yet, checkDownloadResult classifies the task now. Once a dialog
            // exists, the result only updates it, and only if it is a common dialog.
            if (timerDialog == null) {
                LogUtils.t("ZAYTAG","md5 come back, mTimerDialog is null.");
                checkDownloadResult(downloadInfo, false, "FROM_MD5");
            } else {
                LogUtils.t("ZAYTAG","md5 come back, mTimerDialog is not null.");
                // The lookup answers on its own thread; the shown dialog is refreshed on the main one.
                final Object dlg = timerDialog;
                if (dlg instanceof DownloadCommonDialog)
                    BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                        @Override
                        public void run() {
                            ((DownloadCommonDialog) dlg).onMd5Result(result);
                        }
                    });
            }
        }
    }
	
	/**
	 * Entry point. Task, context and callback are stored in fields first because every path,
	 * including callbacks that fire later, reads them from there rather than from the arguments.
	 */
	public void startDownload(Context context, boolean showTaskConfig,
            boolean showToast, boolean showNotification, int dialogStyle,
            boolean checkWifi, String prompt, int downloadMode,
            DownloadTask task, String fileName,
            DownloadManager.TaskCancelCallback callback) {
        this.downloadMode = downloadMode;
        this.downloadInfo = task;
        this.context = context;
        listener = callback;
        if (this.downloadMode == 1) {
            showCommonDialog(context, showTaskConfig, showToast, showNotification, dialogStyle, checkWifi, prompt, task, fileName);
        } else {
            // Cleared so that an answer kept from an earlier request is not handed to this
            // request's dialog.
            securityResult = null;
            
            LogUtils.t("ZAYTAG", "start download : " + task.url);
            currentTask = new TaskParams();
            currentTask.task = task;
            currentTask.url = task.url;
            currentTask.fileName = fileName;
            currentTask.showTaskConfig = showTaskConfig;
            currentTask.showNotification = showNotification;
            currentTask.dialogStyle = dialogStyle;
            currentTask.checkWifi = checkWifi;
            currentTask.prompt = prompt;

            // Stars are hidden for tasks with actionType 5; the mode-1 path computes the same
            // value inline.
            currentTask.showStars = task.actionType != 5;
            // Mode 2 skips both lookups and the timer; if there is no top activity, nothing is
            // shown.
            if (this.downloadMode == 2) {
                QbActivityBase activity = FunctionWindowManager.getInstance().getTopActivity();
                if (activity != null) {
                    DownloadSafeDialog dlg = new DownloadSafeDialog(activity,downloadInfo.iconUrl);
                    dlg.setDownloadInfo(downloadInfo);
                    dlg.setUrl(!TextUtils.isEmpty(currentTask.task.displayUrl)
                            ? currentTask.task.displayUrl : currentTask.url);
                    dlg.setFileName(currentTask.fileName);
                    dlg.setTask(currentTask);
                    dlg.showImmediately = true;

                    dlg.show();
                }
            } else {
                // Reset before the timer and lookups start, so a dialog left from a previous
                // request does not absorb this request's results.
                downloadStarted = false;
                timerDialog = null;
    
                LogUtils.t("ZAYTAG", "send timer.");
    
                // The timer, the md5 lookup and the security check run at the same time; whichever
                // first reaches showDialogAfterDelay decides the dialog, and the rest then find
                // dialogBlocked set or timerDialog non-null.
                startTimer(currentTask);
    
                LogUtils.t("ZAYTAG", "send md5.");
    
                FlowControl.getInstance().checkMd5(task, new Md5Callback());
    
                UnsafePageRegistry registry = UnsafePageRegistry
                        .getInstance();
                // security check type: 5 when intercepting without the market app installed, else 2
                int scheckType = 1;
                // scheckType stays 1 unless the URL is special with STYLE_NORMAL, or equals the
                // package-name string checked below. In that case it becomes 2 when flag 67108864
                // is unset or that package is installed, else 5; for example, flag set and package
                // absent gives 5.
                if ((UrlUtils.isSpecialUrl(currentTask.url)
                        && currentTask.dialogStyle == DownloadCommonDialog.STYLE_NORMAL)
                        || (currentTask.url != null && currentTask.url
                                .equals("com.tencent.android.qqdownloader"))) 
                {
                    PackageInfo pi = PackageUtils.getInstalledPackageInfo(
                            "com.tencent.android.qqdownloader", AppContext
                                    .getInstance());
                    if (!BrowserFlags.hasFlag(67108864)
                            || pi != null) {
                        scheckType = 2;
                    } else {
                        scheckType = 5;
                    }
                }
    
                LogUtils.t("ZAYTAG", "send security.");
                // This manager is the callback, so the answer comes back through onSecurityResult.
                registry.checkSecurity(task.downloadUrl, task.pageUrl, currentTask.url,
                        scheckType, this, false);
            }
        }
    }
	
    /**
     * Mode-1 path: the common dialog is shown before any check, and the dialog itself is the
     * security callback, so currentTask, timerDialog and the outcome codes are not touched.
     * Nothing happens when context is null.
     */
    void showCommonDialog(Context context, boolean showTaskConfig,
            boolean showToast, boolean showNotification, int dialogStyle,
            boolean checkWifi, String prompt,
            DownloadTask task, String fileName) {
        if (context != null) {
            boolean fileEnabled = true;
            // Disables the file option when the page URL contains the host string tested here;
            // showDialog applies the same test.
            if (!TextUtils.isEmpty(task.pageUrl) && task.pageUrl.contains("pan.baidu.com")) {
                fileEnabled = false;
            }
            DownloadCommonDialog dlg = new DownloadCommonDialog(context, showTaskConfig,
                    task.actionType != 5,
                    fileEnabled, showNotification, dialogStyle, checkWifi, prompt);
            dlg.prepare();
            dlg.setDownloadInfo(task);
            dlg.setUrl(task.url);
            dlg.setFileName(fileName);
            dlg.setCancelCallback(listener);
            dlg.show();
            UnsafePageRegistry registry = UnsafePageRegistry
                    .getInstance();
            // security check type: 5 when intercepting without the market app installed, else 2
            int scheckType = 1;
            // Same scheckType choice as in startDownload, here based on the task's own URL and the
            // dialogStyle argument.
            if ((UrlUtils.isSpecialUrl(task.url) 
                    && dialogStyle == DownloadCommonDialog.STYLE_NORMAL)
                    || (task.url != null && task.url
                            .equals("com.tencent.android.qqdownloader"))) 
            {
                PackageInfo pi = PackageUtils.getInstalledPackageInfo(
                        "com.tencent.android.qqdownloader", AppContext
                                .getInstance());
                if (!BrowserFlags.hasFlag(67108864)
                        || pi != null) {
                    scheckType = 2;
                } else {
                    scheckType = 5;
                }
            }
            registry.checkSecurity(task.downloadUrl, task.pageUrl, task.url,
                    scheckType, dlg, false);
    
            // With attachObserver set, the dialog observes the DownloadManager task built from
            // this request; only fetching the default instance is done under the engine lock.
            if (task.attachObserver) {
                DownloadManager dm = null;
                synchronized (BrowserEngine.getLock()) {
                    dm = DownloadManager.getDefaultInstance();
                }
    
                dm.createTaskFromRequest(task).addObserver(dlg);
            }
        }
    }

    /**
     * Fires once on the main thread after the key_download_dlg_p3_timeout setting, 1000 ms by
     * default.
     */
    void startTimer(TaskParams task) {
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                LogUtils.t("ZAYTAG","timer come back.");

                // Reports which of the nine md5/security outcome pairs held when the timer fired.
                // For example, md5Code 1 with securityCode 0 (md5 classified safe, no security
                // outcome yet) reports ARNT82.
                if (md5Code == 1 && securityCode == 1) {
                    LogUtils.t("ZAYTAG","DOWNLOAD_P1_MD5SUCSECSUC");
                    StatManager.getInstance().statEvent(
                            "ARNT80");
                } else if (md5Code == 1 && securityCode == 2) {
                    LogUtils.t("ZAYTAG","DOWNLOAD_P1_MD5SUCSECFAIL");
                    StatManager.getInstance().statEvent(
                            "ARNT81");
                } else if (md5Code == 1 && securityCode == 0) {
                    LogUtils.t("ZAYTAG","DOWNLOAD_P1_MD5SUCSECOUT");
                    StatManager.getInstance().statEvent(
                            "ARNT82");
                } else if (md5Code == 2 && securityCode == 1) {
                    LogUtils.t("ZAYTAG","DOWNLOAD_P1_MD5FAILSECSUC");
                    StatManager.getInstance().statEvent(
                            "ARNT83");
                } else if (md5Code == 2 && securityCode == 2) {
                    LogUtils.t("ZAYTAG","DOWNLOAD_P1_MD5FAILSECFAIL");
                    StatManager.getInstance().statEvent(
                            "ARNT84");
                } else if (md5Code == 2 && securityCode == 0) {
                    LogUtils.t("ZAYTAG","DOWNLOAD_P1_MD5FAILSECOUT");
                    StatManager.getInstance().statEvent(
                            "ARNT85");
                } else if (md5Code == 0 && securityCode == 1) {
                    LogUtils.t("ZAYTAG","DOWNLOAD_P1_MD5OUTSECSUC");
                    StatManager.getInstance().statEvent(
                            "ARNT86");
                } else if (md5Code == 0 && securityCode == 2) {
                    LogUtils.t("ZAYTAG","DOWNLOAD_P1_MD5OUTSECFAIL");
                    StatManager.getInstance().statEvent(
                            "ARNT87");
                } else if (md5Code == 0 && securityCode == 0) {
                    LogUtils.t("ZAYTAG","DOWNLOAD_P1_MD5OUTSECOUT");
                    StatManager.getInstance().statEvent(
                            "ARNT88");
                }

                // Reset right after reporting, so a later request starts from 0.
                md5Code = 0;
                securityCode = 0;

                // If a dialog was already requested, the timeout neither requests a second one nor
                // schedules the refresh.
                if (dialogBlocked)
                    return;
                LogUtils.t("ZAYTAG","timer come back, and will check.");
                // A timeout shows a common dialog with whatever dialogStyle currentTask holds at
                // that moment.
                checkDownloadResult(downloadInfo, true, "FROM_TIMER");

                Handler h = new Handler(
                        Looper.getMainLooper());
                // 500 ms later, timerDialog is refreshed if it is a common dialog; a safe dialog
                // or null is left alone.
                h.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (timerDialog instanceof DownloadCommonDialog) {
                            ((DownloadCommonDialog)timerDialog)
                                    .refresh();
                        }
                    }
                }, 500);
            }
        }, AppSettings.getInstance().getLong(
                "key_download_dlg_p3_timeout",
                1000L));
    }

    /**
     * Reads currentTask once into a local, so the null check and the later writes use the same
     * object even if showDialog clears the field in between.
     */
    public void checkDownloadResult(DownloadTask task, boolean timeout, String fromWhere) {
        TaskParams currentTask = this.currentTask;
        if (currentTask == null)
            return;
        
        // Timeout path: requests the common dialog without classifying, and leaves md5Code and
        // securityCode unchanged.
        if (timeout) {
            LogUtils.t("ZAYTAG","checkCanShowBrowserDlg, time out.");
            showDialogAfterDelay(false, currentTask);
            return;
        }
        // P1: when checkP1 returns STYLE_SAFE, the safe dialog is requested at once without
        // waiting for the other lookup. fromWhere records which lookup got here, for the timer
        // statistics.
        currentTask.dialogStyle = DownloadCommonDialog.checkP1(task);
        if (currentTask.dialogStyle == DownloadCommonDialog.STYLE_SAFE) {
            if (fromWhere.equals("FROM_MD5"))
                md5Code = 1;
            if (fromWhere.equals("FROM_SEC"))
                securityCode = 1;
            LogUtils.t("ZAYTAG","P1 OK." + fromWhere);
            showDialogAfterDelay(true, currentTask);
        } else {
            LogUtils.t("ZAYTAG","P1 not OK." + fromWhere);
            if (fromWhere.equals("FROM_MD5"))
                md5Code = 2;
            if (fromWhere.equals("FROM_SEC"))
                securityCode = 2;
            // P2: a non-normal style from checkP2 is kept and only the prompt is chosen; safeLevel
            // 1 or 2 selects download_guanjia_fornosafe, any other value selects
            // download_guanjia_forpaysafe.
            currentTask.dialogStyle = DownloadCommonDialog.checkP2(task);
            if (currentTask.dialogStyle != DownloadCommonDialog.STYLE_NORMAL) {
                LogUtils.t("ZAYTAG","P2, OK.");
                if (task.safeLevel != 1 && task.safeLevel != 2) {
                    currentTask.prompt = ResourceUtils
                            .getString(R.string.download_guanjia_forpaysafe);
                } else {
                    currentTask.prompt = ResourceUtils
                            .getString(R.string.download_guanjia_fornosafe);
                }
            } else {
// 开始P3, 获取用户配置
                AppSettings setting = AppSettings.getInstance();
                // 获取用户配置
                int dialogStyle = setting
                        .getPreferenceDownKey(
                                "DIALOGSTYLE",
                                1);
    
                // Preference defaults are DIALOGSTYLE 1, TOYYB 0 and TOYYBACTIVE 0. DIALOGSTYLE
                // values 1, 2 and 3 map to styles 5, 6 and 7; any other value leaves the
                // STYLE_NORMAL from checkP2.
                int toyyb = setting.getPreferenceDownKey("TOYYB", 0);
                int toyybactive = setting.getPreferenceDownKey(
                        "TOYYBACTIVE", 0);
    
                LogUtils.t("ZAYTAG","P2, not OK");
                LogUtils.t("ZAYTAG","dialogStyle : " + dialogStyle + ", toyybnew : " + toyyb + ", toyybactive : "
                        + toyybactive);
    
                // Branches on ReservationDownloader.isYybNewerThan520. On the true side, the
                // mapped styles need soft info with flag bit 8 clear; for example, flags 12 gives
                // 12 & 8 = 8, so the task falls to the TOYYBACTIVE test instead.
                if (ReservationDownloader.isYybNewerThan520()) {
                    if (task.hasSoftInfo
                            && (task.flags & 8) == 0) {
                        switch (dialogStyle) {
                            case 1:
                                LogUtils.t("ZAYTAG","dialog 1");
                                currentTask.dialogStyle = 5;
                                break;
                            case 2:
                                LogUtils.t("ZAYTAG","dialog 2");
                                currentTask.dialogStyle = 6;
                                break;
                            case 3:
                                LogUtils.t("ZAYTAG","dialog 3");
                                currentTask.dialogStyle = 7;
                                break;
                        }
    
                    } else {
                        // TOYYBACTIVE 0 gives STYLE_MARKET when canDispatchToMarket accepts the
                        // task, else STYLE_NORMAL; any other value forces style 7.
                        if (toyybactive == 0) {
                            LogUtils.t("ZAYTAG","dialog 4");
                            currentTask.dialogStyle = ReservationDownloader.canDispatchToMarket(task)
                                    ? DownloadCommonDialog.STYLE_MARKET
                                    : DownloadCommonDialog.STYLE_NORMAL;
                        } else {
                            LogUtils.t("ZAYTAG","dialog 5");
                            currentTask.dialogStyle = 7;
                        }
                    }
    
                } else {
    
                    // On the other side, TOYYB 0 uses the same market-or-normal choice; otherwise
                    // soft info maps DIALOGSTYLE as above, and a task without soft info gets style
                    // 7.
                    if (toyyb == 0) {
                        LogUtils.t("ZAYTAG","dialog 6");
                        currentTask.dialogStyle = ReservationDownloader.canDispatchToMarket(task)
                                ? DownloadCommonDialog.STYLE_MARKET
                                : DownloadCommonDialog.STYLE_NORMAL;
                    } else {
                        if (task.hasSoftInfo) {
                            switch (dialogStyle) {
                                case 1:
                                    LogUtils.t("ZAYTAG","dialog 7");
                                    currentTask.dialogStyle = 5;
                                    break;
                                case 2:
                                    LogUtils.t("ZAYTAG","dialog 8");
                                    currentTask.dialogStyle = 6;
                                    break;
                                case 3:
                                    LogUtils.t("ZAYTAG","dialog 9");
                                    currentTask.dialogStyle = 7;
                                    break;
                            }
                        } else {
                            LogUtils.t("ZAYTAG","dialog 10");
                            currentTask.dialogStyle = 7;
                        }
                    }
                }
            }

            // P2 and P3 results wait until both lookups have answered, so the first answer does
            // not show a dialog that the second would change. Style 5 is shown as a safe dialog
            // and every other style as a common one.
            if (securityDone && md5Done) {
                if (currentTask.dialogStyle == 5) {
                    showDialogAfterDelay(true, currentTask);
                } else {
                    showDialogAfterDelay(false, currentTask);
                }
            }
        }
    }

    /**
     * Merges a security answer into downloadInfo and routes it like the md5 callback, behind the
     * same two guards. The merge runs only while downloadUrl is non-empty and no SoftAnalyseInfo
     * has been stored; otherwise the call returns without setting securityDone.
     */
    void onSecurityResult(SecurityResult result) {
        LogUtils.t("ZAYTAG","security come back.");
        if (currentTask == null && timerDialog == null)
            return;
        
        if (dialogBlocked && timerDialog == null)
            return;
        
        DownloadTask t = downloadInfo;
        if (!TextUtils.isEmpty(t.downloadUrl)){
            if (softAnalyseInfo == null) {
                LogUtils.t("ZAYTAG","security come back, and will check.");
                securityDone = true;
                // A null result still sets securityDone, so checkDownloadResult is not left
                // waiting on this lookup.
                if (result != null) {
                    securityResult = result;
                    //获取一个存储这个softanyle信息的key
                    SoftAnalyseInfo info = UnsafePageRegistry.getInstance().getSoftAnalyseInfo(result.key);
                    if(info != null)
                    {
                        softAnalyseInfo = info;
                    }
                    // Task fields change only when the result has a title. description, userAgent,
                    // sourceUrl and iconUrl are filled only if empty; packageName and md5 are
                    // replaced only by non-empty values; status, flags and downloadedBytes are
                    // replaced unconditionally.
                    if (!TextUtils.isEmpty(result.title)) {
                        t.title = result.title;
                        
                        if (TextUtils.isEmpty(t.description) && !TextUtils.isEmpty(result.description)){
                            t.description=result.description;
                        }
                        if (TextUtils.isEmpty(t.userAgent) && !TextUtils.isEmpty(result.userAgent)){
                            t.userAgent=result.userAgent;
                        }
                        if (TextUtils.isEmpty(t.sourceUrl) && !TextUtils.isEmpty(result.sourceUrl)){
                            t.sourceUrl=result.sourceUrl;
                        }
    
                        t.status = result.status;
                        t.flags = result.flag;
    
                        if (!TextUtils.isEmpty(result.packageName)){
                            t.packageName=result.packageName;
                        }
                        
                        if (!TextUtils.isEmpty(result.md5)){
                            t.md5=result.md5;
                        }
    
                        t.downloadedBytes=result.downloadedBytes;
    
                        if (TextUtils.isEmpty(t.iconUrl) && !TextUtils.isEmpty(result.iconUrl)){
                            t.iconUrl=result.iconUrl;
                        }
    
                        t.setFileName(result.fileName);
                        // Unlike the md5 path, which uses finished == 1, any titled security
                        // result marks soft info as present.
                        t.hasSoftInfo = true;
                    }
                }
    
                LogUtils.t("ZAYTAG","security, icon url is "+t.iconUrl);
    
                // Once a dialog exists, the answer goes to it: a safe dialog gets its field set
                // directly, and a common dialog gets setSecurityResult(result, true). timerDialog
                // is only assigned null or one of these two types, so the final cast holds.
                if (timerDialog == null) {
                    LogUtils.t("ZAYTAG","security come back, mTimerDialog is null.");
                    checkDownloadResult(downloadInfo, false, "FROM_SEC");
                } else if (timerDialog instanceof DownloadSafeDialog) {
                    LogUtils.t("ZAYTAG","security come back, mTimerDialog is not null 1.");
                    ((DownloadSafeDialog)timerDialog).securityResult = result;
                } else {
                    LogUtils.t("ZAYTAG","security come back, mTimerDialog is not null 2.");
                    ((DownloadCommonDialog)timerDialog).setSecurityResult(result, true);
                }
            }
        }
    }

    /**
     * Sets dialogBlocked on the calling thread before posting, so from that moment the timer and
     * both callbacks stop requesting dialogs, even though showDialog runs later on the main
     * thread. The only delay is that hop to the main thread.
     */
    void showDialogAfterDelay(boolean safe, final TaskParams task) {
        dialogBlocked = true;
        final boolean safe1 = safe;
        BrowserExecutorSupplier.forMainThreadTasks().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        showDialog(safe1, task);
                    }
                });
    }

    /**
     * Shows either dialog on the top activity, carrying the stored securityResult and
     * downloadInfo, and records it in timerDialog so that later results are forwarded there.
     */
    public void showDialog(boolean safe, final TaskParams task) {
        if(!safeDialogShown)
        {
            safeDialogShown = true;
            dialogBlocked = true;
            QbActivityBase activity = FunctionWindowManager
                    .getInstance().getTopActivity();
            if (activity != null) {
                // safe is true for a STYLE_SAFE result from checkP1 or for a P3 style 5; timeouts
                // and all other styles pass false.
                if (safe) {
                    LogUtils.t("ZAYTAG","show safe dialog");
                    DownloadSafeDialog dlg = new DownloadSafeDialog(
                            activity,task.task.iconUrl);
                    dlg.securityResult = securityResult;
                    dlg.setDownloadInfo(downloadInfo);
                    dlg.setUrl(!TextUtils.isEmpty(task.task.displayUrl)
                            ? task.task.displayUrl : task.url);
                    dlg.setFileName(task.fileName);
                    dlg.setTask(task);
                    dlg.show();
                    timerDialog = dlg;
                } else {
                    LogUtils.t("ZAYTAG","show common dialog, " + task.dialogStyle);
                    boolean fileEnabled = true;
                    // Same file-option test as showCommonDialog, applied to downloadInfo.pageUrl.
                    if (!TextUtils.isEmpty(downloadInfo.pageUrl)
                            && downloadInfo.pageUrl.contains("pan.baidu.com")) {
                        fileEnabled = false;
                    }
                    DownloadCommonDialog dlg = new DownloadCommonDialog(
                            activity, task.showTaskConfig, task.showStars,
                            fileEnabled, task.showNotification, task.dialogStyle,
                            task.checkWifi, task.prompt);
                    dlg.prepare();
                    dlg.setDownloadInfo(downloadInfo);
                    dlg.setUrl(task.url);
                    dlg.setFileName(task.fileName);
                    dlg.setCancelCallback(listener);
                     
                    // The security answer known so far is passed at creation; later answers reach
                    // the dialog through onSecurityResult.
                    dlg.setSecurityResult(securityResult, true);
    
                    dlg.show();
                    timerDialog = dlg;
                    
                    // Same observer attachment as in showCommonDialog.
                    if (downloadInfo.attachObserver) {
                        DownloadManager dm = null;
                        synchronized (BrowserEngine.getLock()) {
                            dm = DownloadManager.getDefaultInstance();
                        }
                
                        dm.createTaskFromRequest(downloadInfo).addObserver(dlg);
                    }
                }
                // Clearing currentTask makes every later checkDownloadResult call return at its null
                // check. Later results reach the user only through timerDialog.
                currentTask = null;
            }
        }
    }

	@Override
	public void onSecurityResult(SecurityResult result, boolean fromCache) {
		onSecurityResult(result);
	}

	@Override
	public void onDetach() {
	}
}
