/*
 * Turns download requests (from intents, pages, plugins, markets and batches) into stored tasks
 * through DownloadProvider, first deciding whether a metered network or low storage needs a
 * dialog. It then reacts to task lifecycle events by updating notifications, uploading statistics
 * and forwarding each event to registered observers. A request usually passes from
 * startDownloadTask to startTaskInternal, then through buildTaskFromRequest and renameAndAddTask
 * into addTask. Task callbacks come back through onTaskStarted, onTaskProgress, onTaskCompleted
 * and onTaskFailed. startDownloadTask runs initDownloader itself when needed, but pauseTask,
 * cancelTask, restartTask and markTaskFailed do nothing until it has run. Connectivity and package
 * broadcasts are handled on background executors, and shared flags such as batchNotify and
 * limitNonWifi are read across those threads.
 */
package com.tencent.mtt.browser.download;

import MTT.ApkInfoReportReq;
import MTT.DistReqHeader;

import android.annotation.SuppressLint;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;

import com.tencent.common.download.DownloadServiceProxy;
import com.tencent.common.http.Apn;
import com.tencent.common.http.Requester;
import com.tencent.common.http.RequesterFactory;
import com.tencent.common.imagecache.ImageCacheManager;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.ReflectionUtils;
import com.tencent.common.utils.SignatureUtil;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.downloadprovider.DownloadProviderManager;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.AppEnv;
import com.tencent.mtt.BrowserConfig;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.icon.IconCache;
import com.tencent.mtt.base.http.MttRequest;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.BottomSheetDialog2;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.base.ui.dialog.ItemSelectListener;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.DownloadDbHelper;
import com.tencent.mtt.base.utils.DownloadStarter;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.boot.browser.AppLifecycleListener;
import com.tencent.mtt.boot.browser.BrowserLifecycle;
import com.tencent.mtt.browser.crash.CrashReporter;
import com.tencent.mtt.browser.download.business.ApkInfoReportConfig;
import com.tencent.mtt.browser.flowctrl.AppDownloadStatManager;
import com.tencent.mtt.browser.download.business.DownloadTaskEventReporter;
import com.tencent.mtt.browser.flowctrl.ReservationDownloader;
import com.tencent.mtt.browser.engine.BroadcastListener;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.browser.plugin.PluginDirs;
import com.tencent.mtt.browser.security.SoftAnalyseManager;
import com.tencent.mtt.browser.danger.InstallStateManager;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.browser.setting.prefs.GeneralPrefs;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.browser.update.IncrementalUpdateManager;
import com.tencent.mtt.browser.update.UpgradeManager;
import com.tencent.mtt.browser.video.manager.VideoManager;
import com.tencent.mtt.browser.x5.stat.report.NetStatReporter;
import com.tencent.mtt.external.market.inhost.IQQMarketInterface;
import com.tencent.mtt.external.market.inhost.MarketAppStore;
import com.tencent.mtt.external.market.inhost.QQMarketManager;
import com.tencent.mtt.external.reader.ReaderManager;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mttkankan.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton reached through getDefaultInstance or getInstance. The constructor registers it with
 * BrowserEngine for broadcasts, and initDownloader registers it with DownloadEventHub as task
 * observer and listener and with DownloadDbHelper as that helper's listener.
 */
public class DownloadManager
  implements TaskObserver, DownloadDbHelper.Listener, BrowserLifecycle, DownloadEventHub.TaskListener, BroadcastListener
{
  // results of pauseAllForNetwork()
  static int PAUSED_MOBILE = 1;
  static int PAUSED_NONE = 2;
  static int PAUSED_WIFI_ONLY = 3;
  /**
   * Created lazily by getDefaultInstance; volatile so that its double-checked creation publishes a
   * fully built object to other threads.
   */
  private static volatile DownloadManager sInstance;
  static DownloadManager self = null;
  /**
   * The continue-on-mobile dialog from showNoWifiDialog while it is up. It is kept so a second one
   * is not stacked and so the wifi branch of the connectivity handler can dismiss it; any button
   * click sets it back to null.
   */
  AlertDialog permissionDialog;
  /**
   * When set, a PACKAGE_ADDED broadcast for ReservationDownloader's dispatch package hands this
   * task to ReservationDownloader.dispatchToMarket; nothing in this class clears it afterwards.
   */
  public DownloadTask reservedTask = null;
  /**
   * Runs on the short-task looper. Message 1 saves a task to the provider under the task's lock,
   * and message 2, posted by sendTaskMessage, runs renameAndSyncTask; onTaskCompleted also posts
   * work to it.
   */
  Handler handler = null;
  /**
   * stateLock guards initialized, networkLock serializes the connectivity handling, and statLock
   * serializes reportTaskStat so the shared statNames map is filled by one call at a time.
   */
  final Object stateLock = new Object();
  final Object networkLock = new Object();
  final Object statLock = new Object();
  /**
   * One-shot switch. createAndStartTask sets it from its notify argument, and the next completion
   * handled in onTaskCompleted or updateTaskNotification reads it and resets it to true, so false
   * suppresses exactly one completion notice. The failure paths read it without resetting it.
   */
  boolean batchNotify = true;
  boolean initialized = false;
  /**
   * Master switch for the metered-network checks. When false, startDownloadTask, pauseTask and
   * processBatchTasks skip their mobile-network dialogs and toasts, whatever the user setting
   * says.
   */
  public boolean limitNonWifi = true;
  /**
   * Set on each connectivity broadcast and not cleared anywhere in this class; reportTaskStat
   * records it under key A46.
   */
  boolean networkChanged = false;
  Context context = null;
  /**
   * Mirrors the persisted key_apk_has_downloaded preference, so onTaskStarted writes that
   * preference only once.
   */
  boolean apkHasDownloaded = false;
  /**
   * Maps the short stat keys (B1, A46 and so on) to readable names. It is read only by the
   * statMap's toString in reportTaskStat, for log output.
   */
  HashMap<String, String> statNames = new HashMap<>();
  DownloadEventListener notifier;
  /**
   * TaskEventListeners told about cancel, delete, length and prepare-start events. Every access
   * synchronizes on the list itself.
   */
  List<TaskEventListener> listeners;
  DownloadScheduler scheduler;

  @SuppressLint({"UseSparseArrays"})
  private DownloadManager() {
    BrowserSettingHelper.getInstance();
    this.context = AppContext.getContext();
    this.notifier = new DownloadEventListener(this, DownloadTaskHandler.getInstance());
    this.listeners = new LinkedList<>();
    this.scheduler = new DownloadScheduler(this);

    BrowserEngine.getInstance().addBroadcastListener(this);
    // Default observers receive a task's events only when no observer is registered for that
    // task's exact URL; see ObserverDispatcher.
    addObserver(new ReservationDownloader());
    addObserver(AppDownloadStatManager.getInstance());
    addEventListener(new DownloadTaskEventReporter(this));

    if (this.handler == null)
      this.handler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
          // Messages without a task object are ignored. Returning false lets the Handler's own
          // handleMessage run after this callback.
          DownloadTask2 task = (DownloadTask2)message.obj;
          if (task != null) {
            switch (message.what) {
            case 1:
              // Locks the task so the save does not interleave with other code holding the same
              // monitor, such as createAndStartTask while it adds observers.
              synchronized (task) {
                DownloadProvider.saveTask(task);
              }
              break;
            case 2:
              DownloadManager.this.renameAndSyncTask(task, false, true);
              break;
            default:
              break;
            }
          }
          return false;
        }
      });
  }

  /**
   * Returns the same object as getDefaultInstance; the extra class lock only serializes the
   * callers.
   */
  public static DownloadManager getInstance()
  {
    synchronized (DownloadManager.class) {
      return getDefaultInstance();
    }
  }

  /**
   * Calls PackageManager.getInstallerPackageName through reflection for the package named in the
   * intent; any failure or empty result gives null. onBroadcastReceiver then tries to parse the
   * returned name as a download task id.
   */
  public static String getInstallerPackageName(Intent intent) {
    PackageManager packageManager = AppContext.getContext().getPackageManager();
    String packageName = getPackageNameFromIntent(intent);
    String installer = "";
    try {
      Object result = ReflectionUtils.invokeInstance(packageManager, "getInstallerPackageName", new Class[] { String.class }, new Object[] { packageName });
      if (result != null)
        installer = (String)result;
      else
        installer = "";
    }
    catch (Exception e) {
    }

    return TextUtils.isEmpty(installer) ? null : installer;
  }

  public static DownloadManager getDefaultInstance() {
    if (sInstance == null) {
      synchronized (DownloadManager.class) {
        if (sInstance == null) {
          sInstance = new DownloadManager();
        }
      }
    }
    return sInstance;
  }

  /**
   * Strips the "package:" prefix from the data string, so "package:com.example.app" gives
   * "com.example.app". A missing data string throws inside the try and yields null.
   */
  public static String getPackageNameFromIntent(Intent intent) {
    String packageName = null;
    try {
      packageName = intent.getDataString().substring("package:".length());
    } catch (Exception e) {
    }
    return packageName;
  }

  /**
   * Builds a DownloadTask from a download intent's extras and hands it to startDownloadTask. An
   * intent without a "method" extra is ignored, and URLs that UrlUtils2 calls special are opened
   * through DownloadStarter instead of downloaded. fromWhere is fixed to 4, which keeps the
   * request out of the fromWhere 1, 3 or 6 branch of startDownloadTask's network check.
   */
  public static void handleDownloadIntent(Intent intent)
  {
    String method = intent.getStringExtra("method");
    if (TextUtils.isEmpty(method)) {
      return;
    }

    // Precondition: once a method extra is present, the intent must also carry data, since
    // getData() is used without a check.
    String url = intent.getData().toString();
    if (UrlUtils2.isSpecialDownloadUrl(url)) {
      DownloadStarter.openUrl(url, 3);
      return;
    }

    byte[] postData = intent.getByteArrayExtra("postData");
    String contentDisposition = intent.getStringExtra("contentDisposition");
    String mimeType = intent.getStringExtra("mimetype");
    long contentLength = intent.getLongExtra("contentLength", 0L);
    String referer = intent.getStringExtra("referer");
    String urlBeforeRedirect = intent.getStringExtra("urlBeforeRedirect");
    String fileName = UrlUtils.guessFileName(url, contentDisposition, mimeType);

    DownloadTask request = new DownloadTask();
    request.url = url;
    request.fileName = fileName;
    request.fileSize = contentLength;
    request.referer = referer;
    request.mimeType = mimeType;
    request.fromWhere = 4;
    request.webUrl = url;
    request.urlBeforeRedirect = urlBeforeRedirect;

    // POST requests set flag 0x20000, the same bit that createTaskFromRequest turns into
    // setPostRequest(true). The body is decoded with the platform charset and kept as postData.
    if (!TextUtils.isEmpty(method) && method.equalsIgnoreCase("post")) {
      request.flags |= 0x20000;
      if ((postData != null) && (postData.length > 0)) {
        request.postData = new String(postData);
      }
    }

    DownloadManager manager;
    // Fetches the manager under BrowserEngine's lock, as checkMarketApk and DownloadManagerLoader
    // also do.
    synchronized (BrowserEngine.getLock()) {
      manager = getDefaultInstance();
    }
    manager.startDownloadTask(request);
  }

  /**
   * Returns null when the task is null or either its folder or its name is empty; the returned
   * file may not exist on disk.
   */
  public static File getDownloadedFile(DownloadTask2 task) {
    File file = null;
    if (task != null) {
      String folder = task.getFileFolderPath();
      String fileName = task.getFileName();
      if ((!TextUtils.isEmpty(folder)) && (!TextUtils.isEmpty(fileName)))
        file = new File(folder, fileName);
    }
    return file;
  }

  /**
   * Joins the prefix, the downloadYYB setting and the button-show value with underscores; for
   * example prefix "x", setting 1 and button value v give "x_1_v".
   */
  public static String buildStatKey(String prefix) {
    return prefix + "_" + AppSettings.getInstance().getInt("downloadYYB", 0) + "_"
        + AppSettings.getInstance().getYybButtonShow();
  }

  /**
   * Opens the file when DownloadStarter says it can, preferring invalidFilePath and otherwise
   * folder plus name, and returns 0. Otherwise it schedules the plugin-stopped dialog 200 ms later
   * on the main thread and returns -1. If the file is openable but both path forms are empty, it
   * also reaches the dialog.
   */
  public int removeStaleDownload(String invalidFilePath, String taskPath, String taskName)
  {
    int ret = 0;

    if (DownloadStarter.canOpenFile(invalidFilePath, AppContext.getContext())) {
      if (!TextUtils.isEmpty(invalidFilePath)) {
        DownloadStarter.openFile(invalidFilePath);
        return ret;
      }

      if ((!TextUtils.isEmpty(taskPath)) && (!TextUtils.isEmpty(taskName))) {
        DownloadStarter.openFile(taskPath + "/" + taskName);
        return ret;
      }
    }

    final String pluginDir = PluginDirs.getInternalPluginDir(getContext()) + File.separator + "com.xunlei.downloadplatforms.qqbrower" + File.separator;

    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        // Picks the "old" message when the plugin folder exists on disk and the "new" one
        // otherwise.
        String message = TextUtils.isEmpty(pluginDir) ? ResourceUtils.getString(R.string.xunlei_plugin_stop_new)
            : new File(pluginDir).exists() ? ResourceUtils.getString(R.string.xunlei_plugin_stop_old)
            : ResourceUtils.getString(R.string.xunlei_plugin_stop_new);
        DialogBuilder builder = new DialogBuilder();
        builder.setPositiveButton(ResourceUtils.getString(R.string.ok), 1);
        builder.setMessage(message);
        final AlertDialog dialog = builder.create();
        dialog.setOnButtonClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The dialog's positive button arrives as view id 100, as in showNoWifiDialog; other
            // ids leave the dialog open.
            switch (view.getId()) {
            case 100:
              dialog.dismiss();
              break;
            default:
              break;
            }
          }
        });
        dialog.show();
      }
    }
    , 200L);

    return -1;
  }

  /**
   * Counts active tasks with the given hidden state, skipping silent ones, whose flags share a bit
   * with flagMask, tested as a positive AND result.
   */
  public int countTasksByState(boolean hidden, int flagMask) {
    int count = 0;
    List<DownloadTask2> tasks = getTasksByFlag(hidden);
    if (tasks != null)
      for (DownloadTask2 task : tasks)
        if ((task != null) && (task.isHidden() == hidden) && (!task.isSilentTask()) && ((task.getFlags() & flagMask) > 0))
          count++;
    return count;
  }

  /**
   * Main entry for a download request. Requests with neither url nor webUrl, or whose url is only
   * whitespace, are rejected with a toast. The downloader is then initialized if needed, and URLs
   * UrlUtils2.isThunderUrl accepts are refused with a dialog. After that it either shows a
   * mobile-network confirmation or starts the task through startTaskInternal. It returns null
   * whenever a dialog is shown instead, so callers learn of a later task only through taskCallback
   * or the notifier's dialog flow.
   */
  public DownloadTask2 startDownloadTask(DownloadTask request)
  {
    DownloadTask2 task = null;
    if ((request == null) || ((TextUtils.isEmpty(request.url)) && (TextUtils.isEmpty(request.webUrl))))
    {
      LogUtils.t("DLTAG", "startDownloadTask url or webUrl is null");
      TipsToast.show(ResourceUtils.getString(R.string.download_address_empty), 0);
      return task;
    }

    if ((!TextUtils.isEmpty(request.url)) && (TextUtils.isEmpty(request.url.trim()))) {
      LogUtils.t("DLTAG", "startDownloadTask url or webUrl is null");
      TipsToast.show(ResourceUtils.getString(R.string.download_address_empty), 0);
      return task;
    }

    if (!isInitialized()) {
      initDownloader();
    }
    // Such URLs are not downloaded; the user sees the same plugin-stopped dialog as in
    // removeStaleDownload, and null is returned.
    if (UrlUtils2.isThunderUrl(request.url)) {
      final String dir = PluginDirs.getInternalPluginDir(getContext()) + File.separator + "com.xunlei.downloadplatforms.qqbrower" + File.separator;

      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          String message = TextUtils.isEmpty(dir)
              ? ResourceUtils.getString(R.string.xunlei_plugin_stop_new)
              : new File(dir).exists() ? ResourceUtils.getString(R.string.xunlei_plugin_stop_old)
              : ResourceUtils.getString(R.string.xunlei_plugin_stop_new);
          DialogBuilder builder = new DialogBuilder();
          builder.setPositiveButton(ResourceUtils.getString(R.string.ok), 1);
          builder.setMessage(message);
          final AlertDialog dialog = builder.create();
          dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              switch (view.getId()) {
              case 100:
                dialog.dismiss();
                break;
              default:
                break;
              }
            }
          });
          dialog.show();
        }
      }
      , 200L);

      return task;
    }

    SettingManager.getInstance();
    // First metered-network path. It applies only when all of these hold: flag 0x40000000 is
    // clear; the request comes from source 1, 3 or 6; needNetworkConfirm is set; limitNonWifi and
    // the Key4DownloadLimitNonwifi setting (default true) are on; and Apn.isCharge() reports a
    // charged network.
    if ((this.limitNonWifi) && ((request.flags & 0x40000000) == 0)
        && (SettingManager.getInstance().getBoolean("Key4DownloadLimitNonwifi", true))
        && (Apn.isCharge()) && ((request.fromWhere == 1) || (request.fromWhere == 3) || (request.fromWhere == 6)) && (request.needNetworkConfirm))
    {
      LogUtils.t("DLTAG", "startDownloadTask show 2g3g Dialog");
      // Source 3 is not asked: it gets a toast and starts at once. Every other matching source
      // gets the mobile-network dialog and no task.
      if (request.fromWhere == 3) {
        TipsToast.showResource(R.string.download_apn_changed_note, 1);
        task = startTaskInternal(request);
        // The icon URL is stored on the task and also in IconCache, keyed by file name and folder.
        if ((task != null) && (!TextUtils.isEmpty(request.iconUrl))) {
          task.setIconUrl(request.iconUrl);
          IconCache.saveIconUrl(task.getIconUrl(), task.getFileName(), task.getFileFolderPath());
        }
        if (request.taskCallback != null)
          request.taskCallback.onTaskCreated(task);
      }
      else {
        getNotifier().showMobileNetworkDialog(request);
      }
    } else {
      boolean showDialog = false;
      // Second metered path, for all other requests. The dialog is needed only when
      // needNetworkConfirm is set, the task manager is used, no UI was requested, it is not a
      // plugin task, and flags 0x20 and 0x40000000 are clear. For example, a plugin request on
      // mobile data skips the dialog and starts directly.
      if (this.limitNonWifi && SettingManager.getInstance().getBoolean("Key4DownloadLimitNonwifi", true) && Apn.isCharge()) {
        boolean needConfirm = true;
        if (!request.needNetworkConfirm) {
          needConfirm = false;
        }
        if (!request.useTaskManager) {
          needConfirm = false;
        }
        if (request.showUi) {
          needConfirm = false;
        }
        if (request.isPluginTask) {
          needConfirm = false;
        }
        if ((request.flags & 0x20) != 0) {
          needConfirm = false;
        }
        if ((request.flags & 0x40000000) == 0)
          showDialog = needConfirm;
      }
      if (showDialog) {
        LogUtils.t("DLTAG", "startDownloadTask real show 2g3g Dialog");
        getNotifier().showMobileNetworkDialog(request);
      } else {
        task = startTaskInternal(request);
        if ((task != null) && (!TextUtils.isEmpty(request.iconUrl))) {
          task.setIconUrl(request.iconUrl);
          IconCache.saveIconUrl(task.getIconUrl(), task.getFileName(), task.getFileFolderPath());
        }
        // onTaskCreated is called even when startTaskInternal returned null, for example after a
        // storage refusal that has already sent onTaskCancelled.
        if (request.taskCallback != null)
          request.taskCallback.onTaskCreated(task);
      }
    }
    return task;
  }

  /**
   * Same as the three-argument form with keepState false, so a hidden task may be made visible.
   */
  public DownloadTask2 startOrResumeTask(DownloadTask request, boolean rename)
  {
    return startOrResumeTask(request, rename, false);
  }

  /**
   * Starts nothing itself. For an active task with the same URL (case-insensitive) it optionally
   * renames the file, copies divideSectionPos and channelPkgName, and clears the new-task mark,
   * refreshing the notification when the task is not started and visible. It then returns the
   * provider's task for the URL, or null. A hidden, non-silent task is made visible unless
   * keepState or request.keepHidden is set.
   */
  public DownloadTask2 startOrResumeTask(DownloadTask request, boolean rename, boolean keepState)
  {
    String url = request.url;
    if (TextUtils.isEmpty(url)) {
      return null;
    }

    List<DownloadTask2> tasks = DownloadProvider.getActiveTasks();
    if (tasks != null) {
      for (DownloadTask2 running : tasks) {
        if (url.equalsIgnoreCase(running.getTaskUrl())) {
          if (rename) {
            renameTaskFile(request.url, request.fileName);
          }

          running.setDivideSectionPos(request.divideSectionPos, true);
          running.setChannelPkgName(request.channelPkgName, true);
          running.setNewTask(false, true);
          if ((!running.isStarted()) && (!running.isHidden())) {
            updateTaskNotification(running);
          }
          break;
        }
      }
    }

    // Separate provider lookup, so silent tasks also get the rename and new-task handling.
    DownloadTask2 task = DownloadProvider.getTaskByUrl(url);
    if ((task != null) && (task.isSilentTask())) {
      if (rename) {
        renameTaskFile(request.url, request.fileName);
      }

      task.setNewTask(false, true);
      if ((!task.isStarted()) && (!task.isHidden())) {
        updateTaskNotification(task);
      }
    }

    if ((!keepState) && (task != null) && (!request.keepHidden) && (!task.isSilentTask()) && (task.isHidden())) {
      task.setHidden(false, true);
    }

    return task;
  }

  @Override
  public DownloadTask2 copyTask(DownloadTask2 task)
  {
    // Rebuilds the task as a DownloadTaskFromIntent from its getters; whether flag 512 is set
    // becomes the first constructor argument.
    return new DownloadTaskFromIntent(task.hasFlag(512), task.getTaskId(), task.getStatus(), task.getTaskUrl(), task.getFileName(), task.getFileFolderPath(), task.getDownloadedBytes(), task.getFileSize(), task.getStartTime(), task.getReferer(), task.getFlags(), false, task.getCostTime(), task.getPackageName());
  }

  /**
   * Path for requests with useTaskManager false. The task is not inserted through the provider
   * here; it runs on its own minimum-priority thread and reports to the given observer and to this
   * manager. The notify value becomes batchNotify, which the next completion consumes.
   */
  DownloadTask2 createAndStartTask(String url, TaskObserver observer, String folder, String fileName, boolean notify)
  {
    this.batchNotify = notify;
    DownloadTask2 task = new DownloadTask2(this.context, url, folder);
    // Observers are added under the task's lock, the same monitor the handler takes when saving.
    synchronized (task) {
      task.addObserver(observer);
      task.addObserver(this);
    }

    task.setShowCompleteNotice(false, false);
    task.setFileName(fileName, false);

    Thread thread = new Thread(task, "download_startTask2");
    thread.setPriority(Thread.MIN_PRIORITY);
    thread.start();

    return task;
  }

  /**
   * Splits a batch into tasks to insert and tasks already known, and returns all of them in input
   * order. A task with id -1 whose URL is already added is replaced by the existing task. An
   * unknown one gets a free file name, a create time and an ADD_BATCH stat. Tasks that already
   * have an id pass through. The input list is modified: only the unknown tasks stay in it, and
   * they are then inserted in one batch.
   */
  public ArrayList<DownloadTask2> filterAddedTasks(ArrayList<DownloadTask2> tasks)
  {
    int index = 0;
    ArrayList<DownloadTask2> result = null;
    if ((tasks != null) && (!tasks.isEmpty())) {
      result = new ArrayList<>();
      Iterator<DownloadTask2> iterator = tasks.iterator();
      while (iterator.hasNext()) {
        final DownloadTask2 task = iterator.next();
        if ((task != null) && (task.getTaskId() == -1)) {
          DownloadTask2 existing = findExistingTask(task);
          if (existing != null) {
            result.add(existing);
            iterator.remove();
            continue;
          }
          result.add(task);
          task.setFileName(FileUtils.renameFileIfExist(task.getFileFolderPath(), task.getFileName()), false);
          task.setCreateTime(System.currentTimeMillis(), false);

          if (!TextUtils.isEmpty(task.getIconUrl())) {
            IconCache.saveIconUrl(task.getIconUrl(), task.getFileName(), task.getFileFolderPath());
          }

          AppEnv.getInstance().post(new Runnable()
          {
            @Override
            public void run() {
              DownloadTask2 copy = new DownloadTask2(task);
              DownloadManager.this.reportTaskStat(DownloadEvent.ADD_BATCH, copy, -1, true, -1, -1, -1L, -1L);
            }
          });
          continue;
        }
        result.add(task);
        iterator.remove();
      }
      // Insert results come back in insertion order, and the unknown tasks appear in the result
      // list in the same order, so a running index pairs them. For example, input [A new, B id 5,
      // C duplicate of D] leaves [A] to insert and returns [A, B, D], and results[0] gives A its
      // id.
      ContentProviderResult[] results = DownloadProvider.insertTasks(tasks);
      for (DownloadTask2 task : result) {
        if ((task != null) && (task.getTaskId() == -1) && ((task != null) && (results != null) && (results[index] != null))) {
          task.setTaskId(DownloadDbHelper.parseId(results[index].uri));
          index++;
        }
      }
    }

    return result;
  }

  /**
   * Returns a fresh list of the provider's active tasks whose hidden state equals the argument;
   * the result is never null.
   */
  public List<DownloadTask2> getTasksByFlag(boolean hidden)
  {
    List<DownloadTask2> result = new LinkedList<>();
    List<DownloadTask2> tasks = DownloadProvider.getActiveTasks();
    if (tasks != null) {
      for (DownloadTask2 task : tasks) {
        if (task.isHidden() == hidden) {
          result.add(task);
        }
      }
    }
    return result;
  }

  /**
   * Moves a task that is paused, wifi-paused or failed back to WAITING, after clearing its
   * paused-for-wifi mark; tasks in other states keep their status. addTask, startPluginTask,
   * resumeTask and resumePausedByNoWifi use it as their resume step. It requires initialization
   * and an id other than -1.
   */
  public void pauseTask(int taskId)
  {
    if ((taskId != -1) && (this.initialized)) {
      DownloadTask2 task = DownloadProvider.getTaskById(taskId);
      if (task != null) {
        task.setPausedForWifi(false, false);
        if ((task.getStatus() == DownloadTask2.STATUS_PAUSED_WIFI) || (task.getStatus() == DownloadTask2.STATUS_FAILED) || (task.getStatus() == DownloadTask2.STATUS_PAUSED)) {
          task.setStatus(DownloadTask2.STATUS_WAITING);
          SettingManager.getInstance();
          // Visible tasks resumed on a charged network get a network toast while the non-wifi
          // limit and its setting are on.
          if ((!task.isHidden()) && (this.limitNonWifi)
              && (SettingManager.getInstance().getBoolean("Key4DownloadLimitNonwifi", true)) && (Apn.isCharge()))
            TipsToast.showResource(R.string.download_apn_changed_note, 1);
        }
      }
    }
  }

  /**
   * Records the archive's package name and sets the installed mark. The package counts as
   * installed only when it is installed, its installed versionCode equals the archive's (this
   * check is skipped when the archive's is 0 or less), and SignatureUtil.checkSignature returns
   * non-zero. For example, archive versionCode 12 against installed 11 gives not installed, and
   * equal versions with a check result of 0 also give not installed. A null packageInfo changes
   * nothing.
   */
  void applyPackageInfo(PackageInfo packageInfo, Context context, DownloadTask2 task)
  {
    if (packageInfo != null) {
      task.setPackageName(packageInfo.packageName, false);
      int versionCode = packageInfo.versionCode;
      PackageManager packageManager = context.getPackageManager();
      boolean installed = false;
      PackageInfo installedInfo;
      try {
        installedInfo = packageManager.getPackageInfo(packageInfo.packageName, 0);
        installed = true;
      } catch (Exception e) {
        installedInfo = null;
      }
      if ((installed) && (versionCode > 0) && (versionCode != installedInfo.versionCode))
        installed = false;
      task.setInstalled(!installed || SignatureUtil.checkSignature(packageInfo, context) != 0 ? installed : false, true);
    }
  }

  /**
   * Registers under the registry's default key, so the observer hears a task's events only when
   * that task's URL has no observer list of its own.
   */
  public void addObserver(TaskObserver observer) {
    ObserverRegistry.getInstance().addDefaultObserver(observer);
  }

  /**
   * Does nothing while the notifier already shows a dialog. Otherwise, on the AppEnv thread, an
   * ordinary file with no sdcard gets the storage-unavailable message. Any other request takes a
   * missing name or size from an existing task with the same URL, is made non-hidden, and goes to
   * the download dialog.
   */
  void startTaskWithCallback(final DownloadTask request, TaskCancelCallback callback) {
    if (!this.notifier.isDialogShowing())
      AppEnv.getInstance().post(new Runnable() {
        @Override
        public void run() {
          if ((!DownloadStarter.isSpecialFileType(request.fileName, request.mimeType)) && (!ConfigUtils2.hasSdcard())) {
            DownloadManager.this.notifier.showStorageUnavailable();
          } else {
            DownloadTask2 task = DownloadProvider.getTaskByUrl(request.url);
            if (task != null) {
              if (TextUtils.isEmpty(request.fileName)) {
                request.fileName = task.getFileName();
              }
              if (request.fileSize <= 0L) {
                request.fileSize = task.getFileSize();
              }
            }
            request.keepHidden = false;
            DownloadManager.this.notifier.showDownloadDialog(request);
          }
        }
      });
  }

  /**
   * Adding a listener that is already registered changes nothing.
   */
  public void addEventListener(TaskEventListener listener)
  {
    synchronized (this.listeners) {
      if (!this.listeners.contains(listener))
        this.listeners.add(listener);
    }
  }

  public void removeEventListener(TaskEventListener listener)
  {
    synchronized (this.listeners) {
      this.listeners.remove(listener);
    }
  }

  /**
   * Builds one statistics record for a task event and uploads it as MTT_UPLOAD_DOWNLOAD; internal
   * tasks are skipped. Callers pass a new DownloadTask2 built from the live task, usually posting
   * the call to another thread. Keys are short codes, and statNames holds their readable names for
   * the map's toString. The strategy fields B32 to B35 are added only when lastStrategy and
   * lastStrategyResult are both not -1.
   */
  public void reportTaskStat(DownloadEvent event, DownloadTask2 task, int failCode, boolean networkOk, int lastStrategy, int lastStrategyResult, long originLength, long newLength)
  {
    if (task.isInternalTask())
      return;
    synchronized (this.statLock) {
      // Anonymous map whose toString prints readable names instead of raw keys, one entry per line
      // separated by CR LF.
      HashMap<String, String> statMap = new HashMap<String, String>() {
        @Override
        public String toString() {
          StringBuilder sb = new StringBuilder(size() * 28);
          Iterator<Map.Entry<String, String>> iterator = entrySet().iterator();
          while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            Object key = entry.getKey();
            if (key != this)
              sb.append(DownloadManager.this.statNames.get(key));
            else {
              sb.append("(this Map)");
            }
            sb.append('=');

            Object value = entry.getValue();
            if (value != this)
              sb.append(value);
            else {
              sb.append("(this Map)");
            }
            if (iterator.hasNext())
              sb.append("\r\n");
          }

          return sb.toString();
        }
      };
      this.statNames.put("B1", "f_src_url");
      String url = task.getTaskUrl();
      if (!TextUtils.isEmpty(url)) {
        statMap.put("B1", url);
      }
      this.statNames.put("B3", "f_http_code");
      int httpCode = task.getHttpCode();
      if (httpCode == -1)
        statMap.put("B3", "-1");
      else {
        statMap.put("B3", Integer.toString(httpCode));
      }

      this.statNames.put("B5", "f_multi_thread_flag");
      String sThreadState = task.getThreadCount() > 1 ? "1" : "0";
      statMap.put("B5", task.isSingleThread() ? "0" : sThreadState);

      this.statNames.put("B6", "f_patch_update_flag");
      // The patch error column is filled only for completion or failure events with failCode 12,
      // which gives the task's patch error, or 13, which gives IncrementalUpdateManager's error
      // code. Everything else gets an empty string; for example, FAIL with failCode 13 reports the
      // update manager's code.
      if (((event != DownloadEvent.COMPLETE_BROKEN) && (event != DownloadEvent.COMPLETE_OK) && (event != DownloadEvent.FAIL)) || ((failCode != 12) && (failCode != 13))) {
        statMap.put("B6", "");
      } else if (failCode == 12) {
        statMap.put("B6", Integer.toString(task.getPatchErrorCode()));
      } else if (failCode == 13) {
        statMap.put("B6", Integer.toString(IncrementalUpdateManager.getInstance().getErrorCode()));
      } else {
        statMap.put("B6", "");
      }
      // Cancel column: 1 for CANCEL, 0 for the two delete events, and 2 for any other event.
      this.statNames.put("B7", "f_download_cancel");
      if (event == DownloadEvent.CANCEL)
        statMap.put("B7", "1");
      else if ((event != DownloadEvent.DELETE) && (event != DownloadEvent.DELETE_BATCH))
        statMap.put("B7", "2");
      else
        statMap.put("B7", "0");
      String networkTest = networkOk ? "1" : "0";
      this.statNames.put("B8", "f_network_test_flag");
      statMap.put("B8", networkTest);

      this.statNames.put("B11", "f_unpkg_flag");
      // Unpack column: 1 for COMPLETE_OK, 0 for COMPLETE_BROKEN, and 2 for any other event.
      if ((event != DownloadEvent.COMPLETE_BROKEN) && (event != DownloadEvent.COMPLETE_OK))
        statMap.put("B11", "2");
      else if (event == DownloadEvent.COMPLETE_BROKEN)
        statMap.put("B11", "0");
      else
        statMap.put("B11", "1");

      this.statNames.put("B14", "f_file_size");
      statMap.put("B14", String.valueOf(task.getFileSize()));

      this.statNames.put("B15", "f_down_consume_time");
      statMap.put("B15", "" + task.getCostTime());

      this.statNames.put("B21", "f_fail_type");
      if ((event != DownloadEvent.COMPLETE_BROKEN) && (event != DownloadEvent.COMPLETE_OK) && (event != DownloadEvent.FAIL))
        statMap.put("B21", "");
      else
        statMap.put("B21", Integer.toString(failCode));

      // Final-state column: completion 0, FAIL 1, CANCEL 2, ADD 3, START 4, deletes 5, and 6 for
      // RESTART and the two HIJACK events.
      this.statNames.put("B22", "f_down_final_flag");
      if ((event == DownloadEvent.COMPLETE_BROKEN) || (event == DownloadEvent.COMPLETE_OK))
        statMap.put("B22", "0");
      else if (event == DownloadEvent.CANCEL)
        statMap.put("B22", "2");
      else if ((event == DownloadEvent.DELETE) || (event == DownloadEvent.DELETE_BATCH))
        statMap.put("B22", "5");
      else if ((event == DownloadEvent.ADD) || (event == DownloadEvent.ADD_BATCH))
        statMap.put("B22", "3");
      else if (event == DownloadEvent.START)
        statMap.put("B22", "4");
      else if (event == DownloadEvent.FAIL)
        statMap.put("B22", "1");
      else {
        statMap.put("B22", "6");
      }

      this.statNames.put("B23", "real_use_down_url");
      String realUrl = task.getRealUrl();
      if (!TextUtils.isEmpty(realUrl)) {
        statMap.put("B23", realUrl);
      }
      this.statNames.put("B24", "down_QQ");
      statMap.put("B24", AccountManager.getInstance().getAccountId());

      this.statNames.put("B25", "file_ext");
      if (!TextUtils.isEmpty(task.getFileName())) {
        String fileExt = FileUtils.getFileExt(task.getFileName());
        if (!TextUtils.isEmpty(fileExt))
          statMap.put("B25", fileExt);
        else
          statMap.put("B25", "");
      }
      else {
        statMap.put("B25", "");
      }

      this.statNames.put("B26", "down_source");
      // Market downloads report 1, or 3 when market info key 8 (default "1") equals "3"; all other
      // downloads report 0.
      if (task.isFromMarket()) {
        statMap.put("B26", "1");
        SparseArray<String> marketInfo = QQMarketManager.getMarketInfo(task);
        if ((marketInfo != null) && (TextUtils.equals(marketInfo.get(8, "1"), "3")))
          statMap.put("B26", "3");
      }
      else {
        statMap.put("B26", "0");
      }

      this.statNames.put("B28", "downloadedsize");
      statMap.put("B28", Long.toString(task.getDownloadedSize()));

      this.statNames.put("B29", "isSafeApk");
      if (task.isSafeApk())
        statMap.put("B29", "1");
      else {
        statMap.put("B29", "0");
      }
      this.statNames.put("B30", "down_refer");
      statMap.put("B30", task.getReferer());

      if ((lastStrategy != -1) && (lastStrategyResult != -1))
      {
        this.statNames.put("B32", "orginLength");
        this.statNames.put("B33", "newLength");
        this.statNames.put("B34", "lastStrategy");
        this.statNames.put("B35", "lastStrategyResult");
        statMap.put("B32", "" + originLength);
        statMap.put("B33", "" + newLength);
        statMap.put("B34", "" + lastStrategy);
        statMap.put("B35", "" + lastStrategyResult);
      }
      this.statNames.put("B36", "getDownloaderRunPath");
      statMap.put("B36", task.getDownloaderRunPath(false));

      this.statNames.put("B37", "ApkType");
      statMap.put("B37", String.valueOf(task.getApkType()));

      this.statNames.put("B38", "ApkRunPos");
      statMap.put("B38", String.valueOf(task.getApkRunPos()));

      this.statNames.put("B39", "mDivideSectionPos");
      statMap.put("B39", task.divideSectionPos);

      this.statNames.put("B40", "PackageName");
      statMap.put("B40", task.getPackageName());
      this.statNames.put("B41", "RetryUrl");
      statMap.put("B41", task.getRetryUrl());
      this.statNames.put("B42", "Channel");
      statMap.put("B42", task.getChannel());
      this.statNames.put("B43", "ChannelPkgName");
      statMap.put("B43", task.getChannelPkgName());
      this.statNames.put("B44", "f_network_type");
      statMap.put("B44", Integer.toString(Apn.getUploadApn()));
      this.statNames.put("B45", "f_apn_strength");
      statMap.put("B45", Integer.toString(getSignalStrength()));
      this.statNames.put("A46", "f_network_change");
      statMap.put("A46", this.networkChanged ? "0" : "1");
      this.statNames.put("A48", "f_fail_detail");
      statMap.put("A48", task.getFailDetail());
      this.statNames.put("A49", "f_connect_time");
      statMap.put("A49", "" + task.connectTime);
      this.statNames.put("A50", "f_download_time");
      statMap.put("A50", "" + task.downloadTime);
      this.statNames.put("A51", "f_connect_resource_time");
      statMap.put("A51", "" + task.connectResourceTime);
      this.statNames.put("A52", "f_stat_cost_time");
      statMap.put("A52", "" + task.getCostTime());

      StatManager.getInstance().uploadStat("MTT_UPLOAD_DOWNLOAD", true, task.getCostTime(), task.getFileSize(), statMap, true);
    }
  }

  /**
   * Fails an incremental task with a reason code. It clears flag bits 0x100 and 0x8000, sets
   * 0x400, moves the task to FAILED with failType 12, and runs onTaskFailed, which reports and
   * notifies. Non-incremental tasks are left unchanged, so the market patch path relies on its
   * tasks being incremental.
   */
  void markTaskStatus(DownloadTask2 task, int reason) {
    if (task.isIncrementalTask()) {
      task.failReason = reason;
      task.mFlags &= ~0x100;
      task.mFlags &= ~0x8000;
      task.mFlags |= 0x400;
      task.setStatus(DownloadTask2.STATUS_FAILED);
      task.failType = 12;
      onTaskFailed(task);
    }
  }

  /**
   * Used after a successful patch merge. Unless the task was cancelled or deleted meanwhile, the
   * merged temp file replaces the target and the task completes. onTaskCompleted runs while
   * isMerging is still true, so it takes the normal completion path instead of merging again;
   * isMerging is cleared only afterwards.
   */
  void finishDownload(DownloadTask2 task, File tempFile, File targetFile) {
    if ((!task.isCanceled()) && (!task.isDeleted)) {
      targetFile.delete();
      FileUtils.renameTo(tempFile, targetFile);

      task.setStatus(DownloadTask2.STATUS_COMPLETED);
      onTaskCompleted(task);
    } else {
      tempFile.delete();
    }

    // A task deleted during the merge also loses its target file.
    if (task.isDeleted) {
      targetFile.delete();
    }
    task.isMerging = false;
  }

  /**
   * Counterpart of finishDownload for a failed merge. The reason (a negative merge result) goes to
   * markTaskStatus unless the task was cancelled or deleted, and the temp file is removed in every
   * case.
   */
  void failDownload(DownloadTask2 task, File tempFile, File targetFile, int reason)
  {
    if ((!task.isCanceled()) && (!task.isDeleted)) {
      markTaskStatus(task, reason);
    }

    tempFile.delete();

    if (task.isDeleted)
      targetFile.delete();
    task.isMerging = false;
  }

  /**
   * Forwards to each TaskEventListener while holding the list's lock. A listener that adds or
   * removes listeners from inside this callback would change the list during the iteration.
   */
  @Override
  public void onTaskLength(DownloadTask2 task, String url, long oldLength, long newLength)
  {
    synchronized (this.listeners) {
      for (TaskEventListener listener : this.listeners)
        listener.notifyTaskLength(task, oldLength, newLength);
    }
  }

  /**
   * Turns a downloaded market patch into a full APK. It checks, in order: the patch file's MD5
   * against fileMd5 (reason 8), the app store record (2), the record's manifest MD5, fetched from
   * the market interface when missing (4), and that MD5's equality with manifestMd5 (6). genNewApk
   * then combines the installed APK at sourceDir with the patch into a hidden ".name.temp" file,
   * which finishDownload renames over the patch file.
   */
  void mergeMarketPatch(DownloadTask2 task, String folder, String packageName, String sourceDir, String manifestMd5, String fileMd5) {
    File patchFile = new File(folder, task.getFileName());

    if (!TextUtils.isEmpty(fileMd5)) {
      // A null MD5 from an unreadable file does not fail the check; only a readable mismatch does.
      String md5 = Md5Utils.getMD5(patchFile);
      if ((md5 != null) && (!md5.equalsIgnoreCase(fileMd5))) {
        markTaskStatus(task, 8);
        return;
      }
    }
    MarketAppStore.AppInfo appInfo = null;
    if (0 == 0) {
      appInfo = MarketAppStore.getInstance(AppContext.getContext()).getAppInfo(packageName, false);
    }
    if (appInfo == null) {
      markTaskStatus(task, 2);
    } else {
      if (TextUtils.isEmpty(appInfo.manifestMd5)) {
        IQQMarketInterface marketInterface = QQMarketManager.getInstance().getMarketInterface();
        if (marketInterface != null)
          try {
            // Linkage errors from the market interface are swallowed, and the empty-MD5 check
            // below then fails the task with reason 4.
            appInfo.manifestMd5 = marketInterface.getManifestMd5(packageName, AppContext.getContext());
          }
          catch (NoClassDefFoundError e) {
          }
          catch (NoSuchMethodError e) {
          }
        if (TextUtils.isEmpty(appInfo.manifestMd5)) {
          markTaskStatus(task, 4);
          return;
        }
      }

      if (!appInfo.manifestMd5.equalsIgnoreCase(manifestMd5)) {
        markTaskStatus(task, 6);
      } else {
        File tempFile = new File(folder, "." + task.getFileName() + ".temp");
        if (tempFile.exists()) {
          tempFile.delete();
        }
        IQQMarketInterface marketInterface = QQMarketManager.getInstance().getMarketInterface();
        // -9999 remains when the interface is missing or throws a linkage error, so those cases
        // fail with that value as the reason.
        int result = -9999;
        if (marketInterface != null) {
          try {
            result = marketInterface.genNewApk(sourceDir, patchFile.getAbsolutePath(), tempFile.getAbsolutePath());
          }
          catch (NoClassDefFoundError e) {
          }
          catch (NoSuchMethodError e) {
          }
        }
        if (result < 0)
          failDownload(task, tempFile, patchFile, result);
        else
          finishDownload(task, tempFile, patchFile);
      }
    }
  }

  @Override
  public void onTaskCanceled(String url)
  {
    // Same locking rule as onTaskLength.
    synchronized (this.listeners) {
      for (TaskEventListener listener : this.listeners)
        listener.notifyTaskCanceled(url);
    }
  }

  @Override
  public void showToast(final String text, final int duration)
  {
    // Posts to the main looper, so callers on worker threads can still show a toast.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        TipsToast.show(text, duration);
      }
    });
  }

  /**
   * Observers registered for a URL take the place of the default observers for tasks with exactly
   * that URL, compared case-sensitively.
   */
  public void addObserverForUrl(String url, TaskObserver observer) {
    ObserverRegistry.getInstance().addObserver(url, observer);
  }

  /**
   * On a charged network with limitNonWifi on, the notifier's batch dialog takes over and receives
   * the callback. Otherwise the callback gets filterAddedTasks' result at once; a null callback
   * means the batch is not inserted.
   */
  public void processBatchTasks(ArrayList<DownloadTask2> tasks, TaskListCallback callback)
  {
    if ((this.limitNonWifi) && (Apn.isCharge())) {
      getNotifier().showBatchMobileNetworkDialog(tasks, callback);
    } else if (callback != null) {
      callback.onTasksReady(filterAddedTasks(tasks));
    }
  }

  /**
   * An unknown id gives a null task, for which deleteTask returns false.
   */
  public boolean deleteTaskById(int taskId, boolean deleteFile)
  {
    return deleteTask(DownloadProvider.getTaskById(taskId), deleteFile);
  }

  /**
   * Unknown or zero sizes always pass. Otherwise free space minus the size of waiting tasks minus
   * a 2048-byte reserve must exceed size. For example, 10,000,000 free and 2,000,000 waiting leave
   * 7,997,952, so 8,000,000 bytes fails and 5,000,000 passes.
   */
  public boolean hasEnoughSpace(long size)
  {
    boolean enough = true;
    if (size > 0L) {
      long pending = getTotalPendingSize();
      if ((size <= 0L) || (ConfigUtils2.getAvailableSpace(null) - pending - 2048L <= size))
        enough = false;
    }
    return enough;
  }

  /**
   * Marks the task DELETED_FILE or DELETED, tells the video data manager, removes the cached icon,
   * refreshes the notification and posts a DELETE stat. It returns false only for a null task.
   */
  public boolean deleteTask(final DownloadTask2 task, boolean deleteFile)
  {
    if (task != null) {
      if (deleteFile) {
        LogUtils.t("DLTAG", "deleteTask task 1");
        task.setStatus(DownloadTask2.STATUS_DELETED_FILE);
      } else {
        LogUtils.t("DLTAG", "deleteTask task 2");
        task.setStatus(DownloadTask2.STATUS_DELETED);
      }
      IVideoDataManager videoDataManager = VideoManager.getInstance().getVideoDataManager();
      if (videoDataManager != null) {
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(Integer.valueOf(task.getTaskId()));
        videoDataManager.syncDownloadTaskStatus(ids);
      }

      DownloadTask request = new DownloadTask();
      request.taskId = task.getTaskId();
      request.eventType = 7;
      if (task != null) {
        request.isCompleted = (task.getStatus() == DownloadTask2.STATUS_COMPLETED);
        request.flags = task.getFlags();
        request.sourceTag = task.getSourceTag();
        request.fileFolder = task.getFileFolderPath();
        request.fileName = task.getFileName();
        request.url = task.getTaskUrl();
        request.fileType = task.getFileType();
      }
      if (task != null) {
        String folder = task.getFileFolderPath();
        ConfigUtils2.deleteIcon(task.getFileName(), folder);
      }
      this.notifier.updateNotification(task);
      AppEnv.getInstance().post(new Runnable() {
        @Override
        public void run() {
          DownloadTask2 copy = new DownloadTask2(task);
          DownloadManager.this.reportTaskStat(DownloadEvent.DELETE, copy, -1, true, -1, -1, -1L, -1L);
        }
      });
    }

    return task != null;
  }

  /**
   * Gives the task a free file name, then compares it with any task already stored for its URL. A
   * stored task that is running, paused, failed or cancelled only produces a notifier message. A
   * stored completed task whose file exists returns true when keepExisting is set; otherwise it is
   * un-hidden if hidden, or reported as existing. When that file is gone, the stored task is
   * restarted. The keepExisting case is the only true result.
   */
  public boolean renameAndSyncTask(DownloadTask2 task, boolean keepExisting, boolean notifyNew)
  {
    boolean found = true;
    String fileName = FileUtils.renameFileIfExist(task.getFileFolderPath(), task.getFileName());
    task.setFileName(fileName, false);
    String taskUrl = task.getTaskUrl();
    DownloadTask2 existing;
    if (taskUrl == null)
      existing = null;
    else
      existing = DownloadProvider.getTaskByUrl(taskUrl);
    boolean result;
    if (existing != null) {
      byte status = existing.getStatus();
      int existingId = existing.getTaskId();
      int existingFlags = existing.getFlags();
      switch (status) {
      case DownloadTask2.STATUS_WAITING:
      case DownloadTask2.STATUS_STARTED:
      case DownloadTask2.STATUS_DOWNLOADING:
        this.notifier.showTaskRunning(existingId);
        result = false;
        break;
      case DownloadTask2.STATUS_COMPLETED:
        if (new File(existing.getFileFolderPath(), existing.getFileName()).exists()) {
          if (keepExisting) {
            result = true;
            break;
          }
          if (existing.isHidden()) {
            String existingName = existing.getFileName();
            // A hidden completed file whose name starts with a dot gets the name without the dot,
            // made unique in the new task's folder. The new name is written straight to the
            // provider.
            if ((!TextUtils.isEmpty(existingName)) && (existingName.startsWith("."))) {
              existing.renameFile(FileUtils.renameFileIfExist(task.getFileFolderPath(), existingName.substring(1)));
              ContentValues values = new ContentValues();
              values.put("id", Integer.valueOf(existing.getTaskId()));
              values.put("filename", existing.mFileName);
              DownloadProvider.updateTask(values);
            }
            existing.setHidden(false, true);
            this.notifier.showTaskCompleted(existing);
            result = false;
            break;
          }
          this.notifier.showTaskExists(existingId, existingFlags, fileName);
          result = false;
          break;
        }
        // Taking the stored id also makes the addTask call below return null, since addTask
        // accepts only tasks with id -1.
        task.setTaskId(existingId);
        restartTask(existingId);
        this.notifier.showTaskStarted(task);
        result = false;
        break;
      case DownloadTask2.STATUS_PAUSED:
      case DownloadTask2.STATUS_FAILED:
      case DownloadTask2.STATUS_PAUSED_WIFI:
        this.notifier.showTaskPaused(existing);
        result = false;
        break;
      case DownloadTask2.STATUS_CANCELED:
        this.notifier.showTaskCanceled(existingId);
        result = false;
        break;
      default:
        result = false;
        break;
      }
    } else {
      found = false;
      result = false;
    }

    if ((!found) && (notifyNew) && (!task.isHidden()))
      this.notifier.showTaskStarted(task);

    // The task is added unless it is force-new and a stored task was found. For a found task that
    // is not force-new, addTask merges into the stored task instead of inserting.
    if ((!task.isForceNew()) || ((task.isForceNew()) && (!found)))
      addTask(task, false);

    return result;
  }

  /**
   * Renames a task's file. For a running task the rename is queued as operation 1 in its
   * serialized operation list. For a finished one the file is renamed now, its cached icon is
   * moved to the new name, and queued operations are cleared. Names equal ignoring case, or judged
   * the same by FileUtils.isSameFileName, are not renamed: "a.apk" to "A.APK" returns false. The
   * target name is first made unique in the task's folder.
   */
  public boolean renameTaskFile(String url, String newName)
  {
    boolean renamed = false;
    boolean changed = true;

    DownloadTask2 runningTask = DownloadProvider.getRunningTaskByUrl(url);
    if (runningTask != null) {
      String oldFileName = runningTask.getFileName();
      if ((oldFileName != null) && (!oldFileName.equalsIgnoreCase(newName)) && (!FileUtils.isSameFileName(oldFileName, newName))) {
        String newFileName = FileUtils.renameFileIfExist(runningTask.getFileFolderPath(), newName);
        runningTask.operations.addOperation(1, newFileName);
        ContentValues values = new ContentValues();
        values.put("id", Integer.valueOf(runningTask.getTaskId()));
        values.put("download_operations", runningTask.operations.serialize());
        DownloadProvider.updateTaskValues(values, true);
      } else {
        changed = false;
      }
      renamed = changed;
    }
    else
    {
      DownloadTask2 finishedTask = DownloadProvider.getFinishedTaskByUrl(url);
      if (finishedTask != null) {
        String oldFileName = finishedTask.getFileName();
        if ((oldFileName != null) && (!oldFileName.equalsIgnoreCase(newName)) && (!FileUtils.isSameFileName(oldFileName, newName))) {
          String newFileName = FileUtils.renameFileIfExist(finishedTask.getFileFolderPath(), newName);

          Bitmap bitmap = ConfigUtils2.getIcon(finishedTask.getFileName(), finishedTask.getFileFolderPath());
          finishedTask.renameFile(newFileName);
          finishedTask.operations.clear();
          if (bitmap != null) {
            ConfigUtils2.saveIcon(newFileName, finishedTask.getFileFolderPath(), bitmap);
          }
          ContentValues values = new ContentValues();
          values.put("id", Integer.valueOf(finishedTask.getTaskId()));
          values.put("filename", newFileName);
          values.put("download_operations", "");
          DownloadProvider.updateTaskValues(values, true);
          renamed = true;
        }
      }
    }
    return renamed;
  }

  public boolean deleteTaskByUrl(String url, boolean deleteFile)
  {
    return deleteTask(DownloadProvider.getTaskByUrl(url), deleteFile);
  }

  /**
   * Deletes many tasks with one provider call. Video sync and record removal run on a new thread.
   * For each id still found, the icon is removed and a DELETE_BATCH stat is posted. Notifications
   * are refreshed only after the provider deletion, using the task objects fetched before it.
   */
  public ContentProviderResult[] deleteTasksBatch(final ArrayList<Integer> taskIds, boolean deleteFile, DownloadListener listener, ArrayList<File> files, final ArrayList<String> urls)
  {
    new Thread(new Runnable() {
      @Override
      public void run() {
        IVideoDataManager videoDataManager = VideoManager.getInstance().getVideoDataManager();
        if (videoDataManager != null) {
          videoDataManager.syncDownloadTaskStatus(taskIds);
        }
        SoftAnalyseManager.getInstance().removeRecords(urls);
      }
    }).start();

    ArrayList<DownloadTask2> deletedTasks = new ArrayList<>();
    for (Integer taskId : taskIds) {
      final DownloadTask2 task = DownloadProvider.getTaskById(taskId.intValue());
      if (task != null) {
        String folder = task.getFileFolderPath();
        ConfigUtils2.deleteIcon(task.getFileName(), folder);
        DownloadTask request = new DownloadTask();
        request.taskId = task.getTaskId();
        request.eventType = 7;
        request.isCompleted = (task.getStatus() == DownloadTask2.STATUS_COMPLETED);
        request.flags = task.getFlags();
        request.sourceTag = task.getSourceTag();
        request.fileFolder = task.getFileFolderPath();
        request.fileName = task.getFileName();
        request.url = task.getTaskUrl();
        request.fileType = task.getFileType();

        deletedTasks.add(task);

        AppEnv.getInstance().post(new Runnable() {
          @Override
          public void run() {
            DownloadTask2 copy = new DownloadTask2(task);
            DownloadManager.this.reportTaskStat(DownloadEvent.DELETE_BATCH, copy, -1, true, -1, -1, -1L, -1L);
          }
        });
      }
    }

    ContentProviderResult[] results = DownloadProvider.deleteTasks(taskIds, deleteFile, files, urls);
    for (DownloadTask2 task : deletedTasks) {
      this.notifier.updateNotification(task);
    }
    return results;
  }

  @Override
  public void onTaskPrepareStart(DownloadTask2 task)
  {
    // Same locking rule as onTaskLength.
    synchronized (this.listeners) {
      for (TaskEventListener listener : this.listeners)
        listener.notifyTaskPrepareStart(task);
    }
  }

  /**
   * Sets CANCELED and refreshes the notification; silent tasks get no CANCEL stat. It returns the
   * task, or null before initialization or for an unknown id. stopTask is the same call.
   */
  public DownloadTask2 cancelTask(int taskId)
  {
    DownloadTask2 task = null;

    if (!this.initialized) return task;

    task = DownloadProvider.getTaskById(taskId);
    if (task != null) {
      LogUtils.t("DLSPEED", "cancel : " + task.getCostTime());
      task.setStatus(DownloadTask2.STATUS_CANCELED);
      this.notifier.updateNotification(task);

      if (!task.isSilentTask()) {
        final DownloadTask2 canceledTask = task;
        AppEnv.getInstance().post(new Runnable() {
          @Override
          public void run() {
            DownloadTask2 copy = new DownloadTask2(canceledTask);
            DownloadManager.this.reportTaskStat(DownloadEvent.CANCEL, copy, -1, true, -1, -1, -1L, -1L);
          }
        });
      }
    }
    return task;
  }

  /**
   * Chooses how a request runs once startDownloadTask's network checks are done. Flags 0x40000000
   * and 0x80000000 turn auto-open off, and requests for ordinary files without UI first pass a
   * storage check. Without the task manager the task runs on its own thread, taskType 99 goes to
   * the scheduler's video download, and plugin requests go to startPluginTask. showUi goes to
   * dispatchTaskStart and returns no task. Any other request becomes a stored task through
   * buildTaskFromRequest and renameAndAddTask.
   */
  DownloadTask2 startTaskInternal(DownloadTask request) {
    DownloadTask2 task = null;

    if ((request.flags & 0x40000000) != 0) {
      request.autoOpen = false;
    }

    if ((request.flags & 0x80000000) != 0) {
      request.autoOpen = false;
    }

    // A request whose referer contains one fixed page address runs without UI when on free wifi.
    if ((!TextUtils.isEmpty(request.referer)) && (Apn.isFreeWifi()) &&
      (request.referer.contains("http://video.example/d/downapp.html?ptag=87&islogo=1"))) {
      request.showUi = false;
    }

    // Reader files downloaded on free wifi make ReaderManager preload first.
    if ((DownloadStarter.isReaderFile(request.fileName, null, request.mimeType)) &&
      (Apn.isFreeWifi())) {
      ReaderManager.getInstance().preload();
    }

    if ((!request.showUi) && (!DownloadStarter.isSpecialFileType(request.fileName, request.mimeType)))
    {
      // With a second storage, lack of space opens the storage chooser instead of a toast. On SDK
      // 19 or later, the switch notice is shown only for storage setting 1 or 2, and only once,
      // because key_is_need_notify_sdcard_switch is cleared right after. Both paths cancel through
      // taskCallback and return null.
      if ((ConfigUtils2.hasMultipleStorages()) && (ConfigUtils2.getSecondaryStorage() != null)) {
        SettingManager settingManager = SettingManager.getInstance();
        if (!hasEnoughSpace(request.fileSize)) {
          LogUtils.t("DLTAG", "startDownloadTask cancel 1");
          getNotifier().showStorageDialog(request, false);

          if (request.taskCallback != null) {
            request.taskCallback.onTaskCancelled(request);
          }
          return task;
        }

        if ((DeviceUtils.getSdkVersion() >= 19) && (SettingManager.getInstance().getBoolean("key_is_need_notify_sdcard_switch", false))
            && ((settingManager.getStorageSetting() == 1) || (settingManager.getStorageSetting() == 2))) {
          LogUtils.t("DLTAG", "startDownloadTask cancel 2");
          getNotifier().showStorageDialog(request, true);
          SettingManager.getInstance().putBoolean("key_is_need_notify_sdcard_switch", false);
          if (request.taskCallback != null) {
            request.taskCallback.onTaskCancelled(request);
          }
          return task;
        }
      }
      else if (!hasEnoughSpace(request.fileSize)) {
        LogUtils.t("DLTAG", "startDownloadTask cancel 3");
        TipsToast.show(ResourceUtils.getString(R.string.error_code_no_space), 0);
        if (request.taskCallback != null) {
          request.taskCallback.onTaskCancelled(request);
        }
        return task;
      }
    }

    if (!request.useTaskManager)
    {
      LogUtils.t("DLTAG", "startDownloadTask startTaskWithoutTaskManager");
      task = createAndStartTask(request.url, request.observer, request.fileFolder, request.fileName, request.showCompleteNotice);
    } else if (request.taskType == 99) {
      LogUtils.t("DLTAG", "startDownloadTask startDownloadVideoForLaterWatching");
      task = getScheduler().startVideoDownload(request, request.cancelCallback, false);
    } else if (request.isPluginTask) {
      LogUtils.t("DLTAG", "startDownloadTask startPluginDownload");
      task = startPluginTask(request);
    } else if (request.showUi) {
      LogUtils.t("DLTAG", "startDownloadTask startDownloadTaskWithUI");
      dispatchTaskStart(request, request.cancelCallback);
    } else {
      // Flag 0x40000000 also turns off the task's notification.
      if ((request.flags & 0x40000000) != 0)
        request.needNotification = false;
      DownloadTask2 newTask = buildTaskFromRequest(request);
      String customTag = request.customTag;
      if (!TextUtils.isEmpty(customTag))
        newTask.setSourceTag(customTag, true);
      newTask.setDirectDownload(request.directDownload, false);
      newTask.setNotificationEnabled(request.needNotification, false);
      newTask.setAutoOpen(request.autoOpen, false);
      newTask.setReplaceExisting(request.replaceExisting, false);

      DownloadTask2 addedTask = renameAndAddTask(newTask);

      if (addedTask != null) {
        this.notifier.onRequestAdded(request);
        // Wifi-only or wifi-waiting tasks added while not on free wifi are stopped at once: they
        // are marked paused-for-wifi, cancelled, and then given status 6 written straight into
        // mStatus rather than through setStatus. startPluginTask stops tasks the same way.
        if (((addedTask.isWifiOnly()) || (addedTask.isWaitingWifi())) &&
          (!Apn.isFreeWifi())) {
          LogUtils.t("DLTAG", "stop because no wifi");
          addedTask.setPausedForWifi(true, true);
          cancelTask(addedTask.getTaskId());
          addedTask.mStatus = 6;
        }

        task = addedTask;
      }
    }
    return task;
  }

  /**
   * Inserts a new task (id -1), or merges it into an already added task with the same URL. Merging
   * only widens the stored task: it is un-hidden, loses the top flag bit (the bit
   * disableWifiRestriction sets for waiting on wifi), gains bit 0x4 if the new task allows mobile
   * data, gains auto-open, and takes the new folder. A completed stored task whose file is gone
   * restarts; any other goes through pauseTask. It returns the stored task, the new task, or null
   * for a null or already numbered task.
   */
  public DownloadTask2 addTask(DownloadTask2 task, boolean keepCreateTime)
  {
    if ((task == null) || (task.getTaskId() != -1)) {
      LogUtils.t("DLTAG", "startDownloadTask task is unspecified");
      return null;
    }

    DownloadTask2 existing = findExistingTask(task);
    LogUtils.t("DLTAG", "add task already exist." + existing);

    if (existing != null) {
      LogUtils.t("DLTAG", "startDownloadTask task already exist.");
      if ((existing.isHidden()) && (!task.isHidden())) {
        existing.setHidden(false, true);
      }
      if ((existing.isWaitingWifi()) && (!task.isWaitingWifi())) {
        existing.setFlags(existing.getFlags() & 0x7fffffff, true);
      }
      if ((!existing.isMobileAllowed()) && (task.isMobileAllowed())) {
        existing.setFlags(existing.getFlags() | 0x4, true);
      }
      if ((!existing.isAutoOpen()) && (task.isAutoOpen())) {
        existing.setAutoOpen(true, true);
      }

      if (task.getFileFolderPath() != null) {
        existing.setFileFolderPath(task.getFileFolderPath(), true);
      }

      if (existing.getStatus() == DownloadTask2.STATUS_COMPLETED) {
        if (!new File(existing.getFileFolderPath(), existing.getFileName()).exists()) {
          LogUtils.t("DLTAG", "file restart");
          restartTask(existing.getTaskId());
        }
      } else {
        LogUtils.t("DLTAG", "file resume");
        pauseTask(existing.getTaskId());
      }
      return existing;
    }

    if (!keepCreateTime)
      task.setCreateTime(System.currentTimeMillis(), false);
    // Observers hear onTaskCreated only when the insert returns an id; the ADD stat is posted
    // either way.
    if (DownloadProvider.insertTask(task) != -1) {
      DownloadEventHub.getInstance().getTaskObserver().onTaskCreated(task);
    }
    LogUtils.t("DLTAG", "startDownloadTask task added, " + task.getFileName());

    final DownloadTask2 addedTask = task;
    AppEnv.getInstance().post(new Runnable() {
      @Override
      public void run() {
        DownloadTask2 copy = new DownloadTask2(addedTask);
        DownloadManager.this.reportTaskStat(DownloadEvent.ADD, copy, -1, true, -1, -1, -1L, -1L);
      }
    });

    return task;
  }

  /**
   * Compares the argument case-insensitively with each task's source tag, not its URL: first in
   * the provider's task list, then through getTaskBySourceTag.
   */
  public DownloadTask2 findTaskByUrl(String url)
  {
    if (TextUtils.isEmpty(url)) {
      return null;
    }
    List<DownloadTask2> tasks = DownloadProvider.getTaskList();
    if (tasks != null) {
      for (DownloadTask2 task : tasks) {
        if (url.equalsIgnoreCase(task.getSourceTag())) {
          return task;
        }
      }
    }
    return DownloadProvider.getTaskBySourceTag(url);
  }

  public void removeObserver(TaskObserver observer) {
    ObserverRegistry.getInstance().removeObserver(observer);
  }

  /**
   * Ordinary files (per ConfigUtils2.isNormalFile) with flags 0x20000, 0x400000 and 0x4000000 all
   * clear get the notifier's confirm dialog; every other request goes through
   * startTaskWithCallback's download dialog.
   */
  void dispatchTaskStart(DownloadTask request, TaskCancelCallback callback)
  {
    boolean isVideoBackgroundDownload = (request.flags & 0x400000) > 0;
    boolean isBackGroundDownload = (request.flags & 0x20000) > 0;
    boolean isForceUiDownload = (request.flags & 0x4000000) > 0;

    if ((!isBackGroundDownload) && (!isVideoBackgroundDownload) && (!isForceUiDownload) && (ConfigUtils2.isNormalFile(request.fileName, request.mimeType)))
      this.notifier.showDownloadConfirm(request.url, request.referer, request.fileName, request.fileSize, request.confirmExtra);
    else
      startTaskWithCallback(request, callback);
  }

  @Override
  public void onTaskDeleted(DownloadTask2 task)
  {
    // Listeners receive a DownloadTask snapshot with eventType 7 instead of the task, carrying its
    // id, completion state, flags, tag, folder, name, URL and type.
    DownloadTask request = new DownloadTask();
    request.taskId = task.getTaskId();
    request.eventType = 7;
    request.isCompleted = (task.getStatus() == DownloadTask2.STATUS_COMPLETED);
    request.flags = task.getFlags();
    request.sourceTag = task.getSourceTag();
    request.fileFolder = task.getFileFolderPath();
    request.fileName = task.getFileName();
    request.url = task.getTaskUrl();
    request.fileType = task.getFileType();
    synchronized (this.listeners) {
      for (TaskEventListener listener : this.listeners)
        listener.notifyTaskDeleted(request);
    }
  }

  public void removeObserverForUrl(String url, TaskObserver observer) {
    ObserverRegistry.getInstance().removeObserver(observer);
  }

  public void setAllSilent(boolean silent)
  {
    // Applies only to the provider's active tasks.
    List<DownloadTask2> tasks = DownloadProvider.getActiveTasks();
    if (tasks != null)
      for (DownloadTask2 task : tasks)
        task.setSilent(silent);
  }

  public Context getContext()
  {
    return this.context;
  }

  /**
   * Sets a task to RESTART and refreshes its notification. A completed video or video-cache task
   * that VideoManager reports as playing gets a toast instead, and null is returned. The RESTART
   * stat uses a copy taken before the status change, so it reports the task's earlier state.
   * Nothing happens before initialization.
   */
  public DownloadTask2 restartTask(int taskId) {
    DownloadTask2 result = null;
    if (this.initialized) {
      DownloadTask2 task = DownloadProvider.getTaskById(taskId);
      if ((task != null) && ((task.isVideoTask()) || (task.isVideoCacheTask())) && (task.getStatus() == DownloadTask2.STATUS_COMPLETED)
          && (VideoManager.getInstance().getPlayingVideo(task.getTaskUrl()) != null)) {
        // the video file is being played and can't be downloaded again
        TipsToast.show(ResourceUtils.formatString(R.string.dl_del_playing_video, new Object[] { task.getFileName() }), 1);
      } else {
        if (task != null) {
          final DownloadTask2 copy = new DownloadTask2(task);
          AppEnv.getInstance().post(new Runnable() {
            @Override
            public void run() {
              DownloadManager.this.reportTaskStat(DownloadEvent.RESTART, copy, -1, true, -1, -1, -1L, -1L);
            }
          });
          task.setTaskId(taskId);
          task.setStatus(DownloadTask2.STATUS_RESTART);
          this.notifier.updateNotification(task);
        }
        result = task;
      }
    }
    return result;
  }

  /**
   * taskType 1 and 0 build a DownloadTaskFromIntent with true or false as its first argument and
   * keep webUrl and extraData. Any other type builds a plain DownloadTask2 without those two
   * fields. In every case the id is -1, the downloaded size is 0 and the request flags are copied;
   * fromRequest marks the origin.
   */
  public DownloadTask2 buildTaskFromRequest(DownloadTask request) {
    DownloadTask2 task = null;

    if (request == null) {
      return task;
    }

    if (request.taskType == 1)
    {
      task = new DownloadTaskFromIntent(true, -1, request.url, request.fileName, request.fileFolder, 0L, request.fileSize, true, request.referer, request.flags, false);
      ((DownloadTaskFromIntent)task).setWebUrl(request.webUrl);
      ((DownloadTaskFromIntent)task).setExtraData(request.extraData);
    }
    else if (request.taskType == 0)
    {
      task = new DownloadTaskFromIntent(false, -1, request.url, request.fileName, request.fileFolder, 0L, request.fileSize, true, request.referer, request.flags, false);
      ((DownloadTaskFromIntent)task).setWebUrl(request.webUrl);
      ((DownloadTaskFromIntent)task).setExtraData(request.extraData);
    }
    else
    {
      task = new DownloadTask2(AppContext.getContext(), -1, request.url, request.fileName, request.fileFolder, 0L, request.fileSize, true, request.referer, request.flags, false);
    }

    task.fromRequest = true;

    if (!TextUtils.isEmpty(request.packageName)) {
      task.setPackageName(request.packageName, false);
    }

    task.setChannel(request.channel);

    task.setSourceTag(request.sourceTag, false);

    task.setExtraParam(request.extraParam, false);
    task.setPostRequest(request.isPostRequest, false);
    task.setShowInList(request.showInList);
    if (!TextUtils.isEmpty(request.iconUrl)) {
      task.setIconUrl(request.iconUrl);
    }
    if (!TextUtils.isEmpty(request.divideSectionPos)) {
      task.setDivideSectionPos(request.divideSectionPos, false);
    }
    if (!TextUtils.isEmpty(request.channelPkgName)) {
      task.setChannelPkgName(request.channelPkgName, false);
    }
    return task;
  }

  /**
   * Unlike getTasksByFlag, it starts from all tasks, not only active ones, and filters the
   * provider's list in place. It returns null when the provider does.
   */
  public List<DownloadTask2> filterTasksByFlag(boolean hidden)
  {
    List<DownloadTask2> tasks = DownloadProvider.getAllTasks();
    if (tasks != null) {
      Iterator<DownloadTask2> iterator = tasks.iterator();
      while (iterator.hasNext()) {
        if (iterator.next().isHidden() != hidden)
          iterator.remove();
      }
    }
    return tasks;
  }

  /**
   * Called from the PACKAGE_ADDED handler when the installer name is not a task id. The task whose
   * package name matches is marked installed, and its file is deleted when the
   * delete-after-install preference is set or the task is a background task; only non-background
   * tasks get the toast.
   */
  void handlePackageRemoved(Intent intent)
  {
    String packageName = getPackageNameFromIntent(intent);
    if (TextUtils.isEmpty(packageName)) {
      return;
    }
    DownloadTask2 task = DownloadProvider.getTaskByPackageName(packageName);

    if (task != null) {
      if ((GeneralPrefs.getInstance().isDeleteAfterInstall()) || (task.isBackgroundTask())) {
        ConfigUtils2.deleteFile(task.getFileFolderPath(), task.getFileName());
        if (!task.isBackgroundTask())
          TipsToast.show(ResourceUtils.getString(R.string.download_pkg_has_been_deleted), 1);
      }
      task.setInstalled(true, true);
      task.fireExtEvent();
    }
  }

  @Override
  public void refreshNotification(final DownloadTask2 task)
  {
    // Moves the notifier call onto the main looper.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        DownloadManager.this.notifier.updateNotification(task);
      }
    });
  }

  /**
   * Matches the source tag case-insensitively among active tasks that are FAILED; an empty tag
   * gives false.
   */
  public boolean hasFailedTask(String sourceTag)
  {
    if (TextUtils.isEmpty(sourceTag)) {
      return false;
    }
    List<DownloadTask2> tasks = DownloadProvider.getActiveTasks();
    if (tasks != null) {
      for (DownloadTask2 task : tasks) {
        if ((sourceTag.equalsIgnoreCase(task.getSourceTag())) && (task.getStatus() == DownloadTask2.STATUS_FAILED))
          return true;
      }
    }
    return false;
  }

  /**
   * taskType 0 and 1 go through startDownloadTask, with the default download folder when none is
   * given, and return null. Other types build a DownloadTask2 directly, OR the request flags into
   * its own, and turn bit 0x20000 into a post request. The task is then passed to
   * renameAndSyncTask without the new-task message, and it is returned even if renameAndSyncTask
   * did not add it.
   */
  public DownloadTask2 createTaskFromRequest(DownloadTask request) {
    DownloadTask2 task = null;

    if ((request.taskType == 0) || (request.taskType == 1))
    {
      if (TextUtils.isEmpty(request.fileFolder)) {
        request.fileFolder = ConfigUtils2.getDefaultDownloadDir();
      }

      startDownloadTask(request);
    } else {
      task = new DownloadTask2(AppContext.getContext(), request.url, request.fileName, request.fileFolder, request.fileSize, request.referer);

      if (!TextUtils.isEmpty(request.customTag)) {
        task.setSourceTag(request.customTag, false);
      }
      task.enableNotification(request.needNotification);
      task.setDirectDownload(request.directDownload, true);
      task.applyAutoOpen(request.autoOpen);
      task.applyReplaceExisting(request.replaceExisting);
      task.setPostData(request.postData, false);
      task.setUrlBeforeRedirect(request.urlBeforeRedirect, false);
      task.setNewTask(true, false);
      task.setShowInList(request.showInList);
      task.setFlags(task.getFlags() | request.flags, false);

      if ((request.flags & 0x20000) > 0) {
        task.setPostRequest(true, false);
      }
      renameAndSyncTask(task, false, false);
    }
    return task;
  }

  public DownloadScheduler getScheduler() {
    return this.scheduler;
  }

  /**
   * Requires initialization and an id other than -1; unknown ids are ignored.
   */
  public void markTaskFailed(int taskId) {
    if ((taskId != -1) && (this.initialized)) {
      DownloadTask2 task = DownloadProvider.getTaskById(taskId);
      if (task != null)
        task.setStatus(DownloadTask2.STATUS_ERROR);
    }
  }

  /**
   * Used when startOrResumeTask touches a task that is not started. A completed visible task
   * refreshes its notification and may show the completion notice, which consumes batchNotify. A
   * failed visible task refreshes and, while batchNotify is true, triggers the failed-task summary
   * without consuming it.
   */
  void updateTaskNotification(DownloadTask2 task)
  {
    byte status = task.getStatus();
    if (status == DownloadTask2.STATUS_COMPLETED)
    {
      if (!task.isHidden()) {
        this.notifier.updateNotification(task);
        boolean notify = this.batchNotify;
        this.batchNotify = true;
        if ((notify) && (task.needCompleteNotice()))
          this.notifier.showTaskCompleted(task);
      }
    }
    else if ((status == DownloadTask2.STATUS_FAILED) && (!task.isHidden())) {
      this.notifier.updateNotification(task);
      if (this.batchNotify)
        notifyFailedTasks(task);
    }
  }

  /**
   * The argument is matched against source tags, case-insensitively, across all tasks, and each
   * match is deleted together with its file.
   */
  public void deleteTasksByUrl(String sourceTag) {
    if (!TextUtils.isEmpty(sourceTag)) {
      List<DownloadTask2> tasks = DownloadProvider.getAllTasks();
      if (tasks != null)
        for (DownloadTask2 task : tasks)
          if (sourceTag.equalsIgnoreCase(task.getSourceTag()))
            deleteTaskById(task.getTaskId(), true);
    }
  }

  /**
   * Reuses a running task for the URL when it can. A started, downloading, paused, wifi-paused or
   * failed task is returned, resumed through pauseTask when not downloading. A cancelled task is
   * resumed in place and null is returned. A waiting task is returned after a status refresh when
   * only the list-visibility bit differs. Otherwise any finished task for the URL is deleted with
   * its file, and a hidden plugin task is added.
   */
  DownloadTask2 startPluginTask(DownloadTask request) {
    if (request == null)
      return null;
    DownloadTask2 task = DownloadProvider.getRunningTaskByUrl(request.url);

    if (task != null) {
      byte status = task.mStatus;
      if ((status == DownloadTask2.STATUS_STARTED) || (status == DownloadTask2.STATUS_DOWNLOADING) || (status == DownloadTask2.STATUS_PAUSED_WIFI) || (status == DownloadTask2.STATUS_FAILED) || (status == DownloadTask2.STATUS_PAUSED)) {
        // When the request lacks bit 0x10000000 but the task has it, the task is shown in the list
        // and the bit is cleared; for example, flags 0x10000004 become 0x00000004.
        if (((request.flags & 0x10000000) != 0x10000000) && ((task.mFlags & 0x10000000) == 0x10000000)) {
          task.setShowInList(true);
          task.setFlags(task.mFlags & 0xefffffff, true);
        }

        if (status != DownloadTask2.STATUS_DOWNLOADING) {
          pauseTask(task.getTaskId());
        }

        return task;
      }
      if (status == DownloadTask2.STATUS_CANCELED) {
        task.resumeCanceled();
        return null;
      }
      if ((status == DownloadTask2.STATUS_WAITING) && ((request.flags & 0x10000000) != 0x10000000) && ((task.mFlags & 0x10000000) == 0x10000000))
      {
        task.setShowInList(true);
        task.setFlags(task.mFlags & 0xefffffff, true);
        task.setStatus(DownloadTask2.STATUS_WAITING);
        return task;
      }
    }

    DownloadTask2 finishedTask = DownloadProvider.getFinishedTaskByUrl(request.url);
    if (finishedTask != null) {
      deleteTaskById(finishedTask.getTaskId(), true);
    }

    DownloadTask2 newTask = new DownloadTask2(AppContext.getContext(), request.url, request.fileName, request.fileFolder);
    newTask.setShowCompleteNotice(request.showCompleteNotice, false);
    newTask.setPluginTask(true, false);
    if (!TextUtils.isEmpty(request.sourceTag)) {
      newTask.setSourceTag(request.sourceTag, false);
    }

    String customTag = request.customTag;
    if (!TextUtils.isEmpty(customTag)) {
      newTask.setSourceTag(customTag, false);
    }

    newTask.setFlags(request.flags, false);
    newTask.setHidden(true, false);
    if ((request.flags & 0x10000000) != 0x10000000) {
      newTask.setShowInList(true);
    }

    // addTask may return an already added task instead of newTask; the wifi check below applies to
    // whichever task is returned.
    task = addTask(newTask, false);
    if ((!task.isMobileAllowed()) &&
      (!Apn.isFreeWifi())) {
      task.setPausedForWifi(true, true);
      cancelTask(task.getTaskId());
      task.mStatus = 6;
      LogUtils.t("DLTAG", "pause, " + task.getFileName());
    }

    return task;
  }

  public DownloadEventListener getNotifier() {
    return this.notifier;
  }

  /**
   * Returns the file only when the URL's task is COMPLETED and its file still exists; null
   * otherwise.
   */
  public File findCompletedFile(String url)
  {
    DownloadTask2 downloadTask = DownloadProvider.getTaskByUrl(url);
    if ((downloadTask != null) && (downloadTask.getStatus() == DownloadTask2.STATUS_COMPLETED)) {
      File file = new File(downloadTask.getFileFolderPath(), downloadTask.getFileName());
      if (file.exists()) {
        return file;
      }
    }
    return null;
  }

  /**
   * Counts visible failed tasks, splitting those with DownloadScheduler.FLAG_VIDEO from the rest,
   * and shows one summary when either count is non-zero. For example, three failed files and one
   * failed video give showFailedTasks(3, 1, task).
   */
  void notifyFailedTasks(DownloadTask2 task)
  {
    List<DownloadTask2> tasks = getTasksByFlag(false);
    if ((tasks == null) || (tasks.isEmpty())) {
      return;
    }
    int flaggedCount = 0;
    int normalCount = 0;
    for (DownloadTask2 failedTask : tasks) {
      if ((failedTask != null) && (!failedTask.isHidden()) && (failedTask.getStatus() == DownloadTask2.STATUS_FAILED)) {
        if (failedTask.hasFlag(DownloadScheduler.FLAG_VIDEO))
          flaggedCount++;
        else
          normalCount++;
      }
    }
    if (normalCount + flaggedCount != 0)
      this.notifier.showFailedTasks(normalCount, flaggedCount, task);
  }

  public DownloadTask2 findCompletedTask(String url) {
    DownloadTask2 downloadTask = DownloadProvider.getTaskByUrl(url);
    if ((downloadTask != null) && (downloadTask.getStatus() == DownloadTask2.STATUS_COMPLETED)) {
      return downloadTask;
    }
    return null;
  }

  /**
   * Idempotent. The first call registers this manager with DownloadEventHub and DownloadDbHelper
   * and reads the storage setting and the apk-downloaded flag. It also initializes the provider
   * manager with a callback that tells the notifier whether an event concerned a video task (2) or
   * any other task (1), then installs the download binder. All of this happens under stateLock,
   * and initialized turns true just before the binder is set.
   */
  public synchronized void initDownloader() {
    synchronized (this.stateLock) {
      if (!this.initialized) {
        DownloadEventHub.getInstance().addTaskObserver((TaskObserver)this);
        DownloadEventHub.getInstance().addTaskListener((DownloadEventHub.TaskListener)this);
        ConfigUtils2.storageSetting = SettingManager.getInstance().getStorageSetting();
        DownloadDbHelper.listener = this;
        this.apkHasDownloaded = AppSettings.getInstance().getPreferences().getBoolean("key_apk_has_downloaded", false);

        DownloadProviderManager.getInstance().init(this.context);
        DownloadProviderManager.taskCallback = new DownloadProviderManager.TaskCallback() {
          @Override
          public void onTaskEvent(DownloadTask2 task) {
            int type = task.hasFlag(DownloadScheduler.FLAG_VIDEO) ? 2 : 1;
            DownloadManager.this.notifier.onProviderEvent(type);
          }
        };
        this.initialized = true;
        DownloadServiceProxy.getInstance(this.context).setDownloadService(new DownloadBinder());
      }
    }
  }

  /**
   * Restarts a request after the mobile-network question. needNetworkConfirm and showUi are
   * cleared first, so the restarted startDownloadTask call cannot show the same dialog again. Off
   * free wifi, a bottom sheet offers starting now (clears the top flag bit) or waiting for wifi
   * (sets it), applied to the request and to any stored task for its URL. On free wifi the bit is
   * cleared at once. With no main activity, no sheet is shown and nothing starts.
   */
  public void disableWifiRestriction(final DownloadTask request) {
    if (request != null) {
      request.needNetworkConfirm = false;
      request.showUi = false;
      final DownloadTask2 existing = DownloadProvider.getTaskByUrl(request.url);
      if (!Apn.isFreeWifi())
        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
          @Override
          public void run() {
            String strTitleSize = request.fileSize > 0L ? StringUtils.getSizeString(request.fileSize)
                : ResourceUtils.getString(R.string.download_file_size_unknown_des);
            String title = ResourceUtils.getString(R.string.download_filesize) + strTitleSize;
            String strSubtitle = ResourceUtils.getString(R.string.download_wifi_resserve_content);
            String[] buttons = { ResourceUtils.getString(R.string.download_wifi_resserve_btn_immediately),
                ResourceUtils.getString(R.string.download_wifi_resserve_btn_wifidelay) };

            MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
            if (activity != null) {
              final BottomSheetDialog2 dialog = new BottomSheetDialog2(activity);
              dialog.setTitleWithSubtitle(title, strSubtitle);

              for (int i = 0; i < buttons.length; i++) {
                // The second item, the wait-for-wifi choice, is drawn in the theme colour.
                if (i == 1)
                  dialog.addItemWithColor(R.color.theme_common_color_b1, buttons[i], Gravity.CENTER);
                else {
                  dialog.addItem(buttons[i], Gravity.CENTER);
                }
              }

              dialog.setItemListener(new ItemSelectListener() {
                @Override
                public void onItemSelected(int position) {
                  dialog.dismiss();
                  if (position == 0) {
                    request.flags &= 0x7fffffff;
                    if (existing != null) {
                      existing.setFlags(existing.getFlags() & 0x7fffffff, true);
                    }
                    DownloadManager.this.startDownloadTask(request);
                  } else if (position == 1) {
                    request.flags |= 0x80000000;
                    if (existing != null) {
                      existing.setFlags(existing.getFlags() | 0x80000000, true);
                    }
                    DownloadManager.this.startDownloadTask(request);
                  }
                }
              });
              dialog.show();
            }
          }
        });
      else {
        request.flags &= 0x7fffffff;
        if (existing != null) {
          existing.setFlags(existing.getFlags() & 0x7fffffff, true);
        }

        startDownloadTask(request);
      }
    }
  }

  /**
   * Force-new tasks and tasks without a URL never match; otherwise the provider's findAddedTask
   * decides.
   */
  DownloadTask2 findExistingTask(DownloadTask2 task) {
    DownloadTask2 existing = null;
    if (!task.isForceNew()) {
      String url = task.getTaskUrl();
      if (!TextUtils.isEmpty(url)) {
        LogUtils.t("DLTAG", "isTaskAlreadyAdded : " + url);
        existing = DownloadProvider.findAddedTask(url);
      }
    }
    return existing;
  }

  public boolean isInitialized() {
    synchronized (this.stateLock) {
      return this.initialized;
    }
  }

  /**
   * True only for a finished task whose file still exists.
   */
  public boolean isFinishedByUrl(String url) {
    DownloadTask2 task = DownloadProvider.getFinishedTaskByUrl(url);
    return task != null
      && task.isFileExists();
  }

  /**
   * Sums the sizes of active WAITING tasks with a known size; running tasks are not counted. For
   * example, waiting tasks of 3,000,000 bytes and of unknown size, plus one downloading task of
   * 5,000,000, give 3,000,000.
   */
  public long getTotalPendingSize()
  {
    long size = 0L;
    List<DownloadTask2> tasks = DownloadProvider.getActiveTasks();
    if (tasks != null)
      for (DownloadTask2 task : tasks)
        if ((task != null) && (task.getStatus() == DownloadTask2.STATUS_WAITING) && (task.getFileSize() > 0L))
          size += task.getFileSize();
    return size;
  }

  /**
   * Queues operation 2, without an argument, on the running task for the same URL and writes the
   * serialized list back; without a running task nothing happens.
   */
  public void updateDownloadOperations(DownloadTask2 task)
  {
    DownloadTask2 runningTask = DownloadProvider.getRunningTaskByUrl(task.getTaskUrl());
    if (runningTask != null) {
      runningTask.operations.addOperation(2, null);
      ContentValues values = new ContentValues();
      values.put("id", Integer.valueOf(runningTask.getTaskId()));
      values.put("download_operations", runningTask.operations.serialize());
      DownloadProvider.updateTaskValues(values, true);
    }
  }

  /**
   * Exact, case-sensitive URL match among active tasks, unlike the case-insensitive URL lookups
   * elsewhere in this class.
   */
  public boolean hasTaskUrl(String url) {
    if (!TextUtils.isEmpty(url)) {
      List<DownloadTask2> tasks = DownloadProvider.getActiveTasks();
      if (tasks != null) {
        for (DownloadTask2 task : tasks) {
          if ((task != null) && (url.equals(task.getTaskUrl())))
            return true;
        }
      }
    }
    return false;
  }

  /**
   * Wifi signal on a 1 to 5 scale: calculateSignalLevel over 5 levels gives 0 to 4, plus one. Any
   * other network, a missing BSSID or an error gives -1, which reportTaskStat stores under B45.
   */
  int getSignalStrength() {
    int wifiLevel = -1;
    try {
      NetworkInfo ni = ((ConnectivityManager)AppContext.getContext().getSystemService("connectivity")).getActiveNetworkInfo();
      if ((ni != null) && (ni.getState() == NetworkInfo.State.CONNECTED) && (ni.getType() == ConnectivityManager.TYPE_WIFI))
      {
        WifiInfo wi = ((WifiManager)AppContext.getContext().getSystemService("wifi")).getConnectionInfo();
        if ((wi != null) && (wi.getBSSID() != null)) {
          return WifiManager.calculateSignalLevel(wi.getRssi(), 5) + 1;
        }
      }
      wifiLevel = -1;
    }
    catch (NoSuchMethodError exception) {
    }
    catch (Exception exception) {
    }

    return wifiLevel;
  }

  /**
   * The unique name is persisted at once only for a task that already has an id. addTask then
   * rejects such a task and returns null.
   */
  public DownloadTask2 renameAndAddTask(DownloadTask2 task)
  {
    String fileName = FileUtils.renameFileIfExist(task.getFileFolderPath(), task.getFileName());
    if (task.getTaskId() != -1)
      task.setFileName(fileName, true);
    else {
      task.setFileName(fileName, false);
    }
    return addTask(task, false);
  }

  /**
   * Returns the first active task whose file name matches exactly, or null.
   */
  public DownloadTask2 findTaskByFileName(String fileName) {
    if (TextUtils.isEmpty(fileName)) {
      return null;
    }

    List<DownloadTask2> tasks = DownloadProvider.getActiveTasks();
    if (tasks != null) {
      for (DownloadTask2 task : tasks) {
        if ((task != null) && (fileName.equals(task.getFileName())))
          return task;
      }
    }
    return null;
  }

  /**
   * Moves waiting, started and downloading tasks to PAUSED_WIFI and saves them. Visible tasks also
   * get flag 0x2, which makes onTaskStarted skip its progress update, and their progress view is
   * refreshed; hidden tasks get a notification refresh instead.
   */
  public void pauseRunningTasks() {
    List<DownloadTask2> tasks = DownloadProvider.getActiveTasks();
    if (tasks != null) {
      for (DownloadTask2 task : tasks) {
        if ((task != null) && ((task.getStatus() == DownloadTask2.STATUS_WAITING) || (task.getStatus() == DownloadTask2.STATUS_STARTED) || (task.getStatus() == DownloadTask2.STATUS_DOWNLOADING)))
        {
          task.setStatus(DownloadTask2.STATUS_PAUSED_WIFI);
          if (!task.isHidden()) {
            task.setFlags(task.getFlags() | 0x2, false);
            DownloadProvider.saveTask(task);
            this.notifier.updateProgress(task);
          } else {
            DownloadProvider.saveTask(task);
            this.notifier.updateNotification(task);
          }
        }
      }
    }
  }

  /**
   * Moves a market task to the new URL and size from its market info (key 0 package, key 12 URL,
   * key 13 size). The app store record is updated only when its download URL still equals the
   * task's. A size that does not parse becomes 0. Linkage errors from the market library make it
   * delete that library's file.
   */
  public void syncMarketInfo(DownloadTask2 task) {
    IQQMarketInterface marketInterface = QQMarketManager.getInstance().getMarketInterface();
    if (marketInterface != null)
      try {
        SparseArray<String> marketInfo = QQMarketManager.getMarketInfo(task);
        String apkPkgName = marketInfo.get(0, "");
        String newUrl = marketInfo.get(12, "");
        String fileSize = marketInfo.get(13, "");
        MarketAppStore appStore = MarketAppStore.getInstance(AppContext.getContext());

        MarketAppStore.AppInfo appInfo = appStore.getAppInfo(apkPkgName, false);
        if ((appInfo != null) && (TextUtils.equals(appInfo.downloadUrl, task.getTaskUrl()))) {
          appInfo.downloadUrl = newUrl;
          appInfo.state = 8;
          appStore.updateAppInfo(appInfo);
        }
        int size;
        try {
          size = Integer.parseInt(fileSize);
        } catch (NumberFormatException e) {
          size = 0;
        }
        if (!TextUtils.isEmpty(newUrl)) {
          task.setTaskUrl(newUrl, true);
          task.setFileSize((long)size, true);
          task.setPatchSize(size, true);
        }
        marketInterface.refrashStatus(apkPkgName);
      } catch (NoClassDefFoundError e) {
        QQMarketManager.getInstance().deleteLibFile();
      } catch (NoSuchMethodError e) {
        QQMarketManager.getInstance().deleteLibFile();
      }
  }

  /** The user answered the pre-download dialog: the request's listener hears of the task made, or of the cancel. */
  public void onDownloadConfirmed(DownloadTask request, boolean confirmed)
  {
    if ((request == null) || (request.taskCallback == null))
      return;
    if (!confirmed) {
      request.taskCallback.onTaskCancelled(request);
      return;
    }
    // A confirmed answer with no stored task for the URL leaves the listener uninformed.
    DownloadTask2 task = DownloadProvider.getTaskByUrl(request.url);
    if (task != null)
      request.taskCallback.onTaskCreated(task);
  }

  /** Whether downloads can be written into the folder (it is made when missing); an empty folder means the default one. */
  public boolean isFolderWritable(String folder)
  {
    if (TextUtils.isEmpty(folder))
      return true;
    File dir = new File(folder);
    // mkdirs runs only when the path is not already a directory, so a plain file at that path
    // gives false.
    return ((dir.isDirectory()) || (dir.mkdirs())) && (dir.canWrite());
  }

  public boolean hasTaskInDb(String url)
  {
    // Any stored task for the URL counts, whatever its status.
    return !TextUtils.isEmpty(url) && DownloadProvider.getTaskByUrl(url) != null;
  }

  /**
   * Parses market info key 13 as an int; any failure, including missing market info, gives 0.
   */
  public int getMarketFileSize(DownloadTask2 task)
  {
    int size = 0;
    try {
      size = Integer.parseInt(QQMarketManager.getMarketInfo(task).get(13, ""));
    }
    catch (Throwable e)
    {
    }

    return size;
  }

  /**
   * Like pauseRunningTasks, but it writes status 6 without the notify path, saves, and refreshes
   * the notification for every such task.
   */
  public void cancelRunningTasks() {
    List<DownloadTask2> tasks = DownloadProvider.getActiveTasks();
    if (tasks != null) {
      for (DownloadTask2 task : tasks) {
        if ((task != null) && ((task.getStatus() == DownloadTask2.STATUS_WAITING) || (task.getStatus() == DownloadTask2.STATUS_STARTED) || (task.getStatus() == DownloadTask2.STATUS_DOWNLOADING)))
        {
          task.setStatusWithoutNotify((byte)6);
          DownloadProvider.saveTask(task);
          this.notifier.updateNotification(task);
        }
      }
    }
  }

  /**
   * Looks up by source tag; an empty tag gives false.
   */
  public boolean hasTaskInDbByUrl(String sourceTag)
  {
    return !TextUtils.isEmpty(sourceTag) && DownloadProvider.getTaskBySourceTag(sourceTag) != null;
  }

  /**
   * Keeps at most one instance: nothing happens while the stored dialog is showing. Continue
   * resumes wifi-paused tasks through resumePausedByNoWifi, and any button clears the stored
   * reference.
   */
  void showNoWifiDialog() {
    if ((this.permissionDialog == null) || (!this.permissionDialog.isShowing())) {
      DialogBuilder builder = new DialogBuilder();
      builder.setPositiveButton(ResourceUtils.getString(R.string.browser_update_continue_download), 1);
      builder.setNegativeButton(ResourceUtils.getString(R.string.cancel), 3);
      final AlertDialog dialog = builder.create();
      dialog.setContent(ResourceUtils.getString(R.string.dl_wifi_to_2g_or_3g));
      dialog.setOnButtonClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          switch (view.getId()) {
          case 100:
            DownloadManager.this.resumePausedByNoWifi();
            dialog.dismiss();
            break;
          case 101:
            dialog.dismiss();
            break;
          default:
            break;
          }

          DownloadManager.this.permissionDialog = null;
        }
      });
      dialog.show();
      // Stored after show, so the wifi branch of the connectivity handler can dismiss it.
      this.permissionDialog = dialog;
    }
  }

  /**
   * Runs renameAndSyncTask(task, false, true) on the handler's looper instead of the caller's
   * thread.
   */
  public void sendTaskMessage(DownloadTask2 task) {
    if ((this.handler != null) && (task != null)) {
      Message message = this.handler.obtainMessage();
      message.what = 2;
      message.obj = task;
      this.handler.sendMessage(message);
    }
  }

  /**
   * Resumes tasks that are visible, waiting for wifi, or background tasks, and that are marked
   * paused-for-wifi: the mark is cleared and pauseTask returns them to waiting. Hidden tasks that
   * are neither stay paused.
   */
  void resumePausedByNoWifi()
  {
    LogUtils.t("DLTAG", "resumePausedTaskByNoWifi 1");
    List<DownloadTask2> tasks = DownloadProvider.getActiveTasks();
    if (tasks != null) {
      LogUtils.t("DLTAG", "resumePausedTaskByNoWifi 2");
      Iterator<DownloadTask2> iterator = tasks.iterator();
      while (iterator.hasNext()) {
        LogUtils.t("DLTAG", "resumePausedTaskByNoWifi 3");
        DownloadTask2 task = iterator.next();
        if ((task != null) && ((!task.isHidden()) || (task.isWaitingWifi()) || (task.isBackgroundTask()))) {
          LogUtils.t("DLTAG", "resumePausedTaskByNoWifi 4, " + task.getFileName());
          if (task.isPausedForWifi()) {
            LogUtils.t("DLTAG", "resumePausedTaskByNoWifi 5, " + task.getFileName());
            task.setPausedForWifi(false, true);
            pauseTask(task.getTaskId());
          }
        }
      }
    }
  }

  /**
   * Called from onTaskCompleted for every completion that gets past the merge steps, not only for
   * APKs. On the IO executor it posts a COMPLETE_OK stat with failCode 0 and counts market,
   * safety-download and source-specific events; Throwables from the market report are swallowed.
   */
  void onApkDownloadComplete(final DownloadTask2 task) {
    BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
      @Override
      public void doRun() {
        DownloadTask2 copy = new DownloadTask2(task);
        DownloadManager.this.reportTaskStat(DownloadEvent.COMPLETE_OK, copy, 0, true, -1, -1, -1L, -1L);

        if (copy.isFromMarket())
          try {
            StatManager.getInstance().countEvent("market_download_succes");
            QQMarketManager.getInstance().getMarketInterface().reportDownloadInfoSuccessOrApkBroken(copy, 0, -1);
          } catch (Throwable e) {
          }
        if ((copy.isBackgroundTask()) &&
          (copy.isHidden()) &&
          (TextUtils.equals(copy.sourceUrl, InstallStateManager.SAFETY_DOWNLOAD_URL)))
        {
          StatManager.getInstance().userAction("ATNX17");
        }

        if (TextUtils.equals(copy.sourceUrl, "http://download.example/s?aid=index&g_f=470")) {
          // The custom value parses with -2 as the default, so a missing or unreadable value logs
          // neither of the next two actions, 5 logs both, and -1 logs only the second.
          int value = StringUtils.parseInt(copy.getCustomValue(), -2);
          if (value >= 0) {
            StatManager.getInstance().userAction("AWNA106");
          }

          if (value != -2) {
            StatManager.getInstance().userAction("AWNA104");
          }

          if (!copy.isHidden())
            StatManager.getInstance().userAction("AWNA107");
        }
        if (InstallStateManager.matchSource(copy, (byte)1))
          StatManager.getInstance().userAction("ALNLJ3");
        else if (InstallStateManager.matchSource(copy, (byte)2))
          StatManager.getInstance().userAction("ALNJS3");
      }
    });
  }

  /**
   * Shows the same dialog as removeStaleDownload, posted without delay; it always returns false.
   */
  public boolean showPluginStopDialogLater(String reason)
  {
    final String pluginDir = PluginDirs.getInternalPluginDir(getContext()) + File.separator + "com.xunlei.downloadplatforms.qqbrower" + File.separator;

    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        String message = TextUtils.isEmpty(pluginDir) ? ResourceUtils.getString(R.string.xunlei_plugin_stop_new)
            : new File(pluginDir).exists() ? ResourceUtils.getString(R.string.xunlei_plugin_stop_old)
            : ResourceUtils.getString(R.string.xunlei_plugin_stop_new);
        DialogBuilder builder = new DialogBuilder();
        builder.setPositiveButton(ResourceUtils.getString(R.string.ok), 1);
        builder.setMessage(message);
        final AlertDialog dialog = builder.create();
        dialog.setOnButtonClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            switch (view.getId()) {
            case 100:
              dialog.dismiss();
              break;
            default:
              break;
            }
          }
        });
        dialog.show();
      }
    });
    return false;
  }

  /**
   * Stops each active task that is not already wifi-paused, failed, completed or cancelled and
   * lacks flag 0x20, plus uncompleted tasks waiting for wifi, and reports what kind was stopped.
   * If any stopped task may use mobile data, the result is PAUSED_MOBILE; if all are wifi-only,
   * PAUSED_WIFI_ONLY; if none, PAUSED_NONE. Tasks picked up only because they wait for wifi never
   * change the result. For example, one wifi-only and one ordinary downloading task give
   * PAUSED_MOBILE.
   */
  int pauseAllForNetwork() {
    List<DownloadTask2> pausedTasks = new ArrayList<>();
    List<DownloadTask2> tasks = DownloadProvider.getActiveTasks();
    int state = PAUSED_NONE;
    if (tasks != null) {
      for (DownloadTask2 task : tasks) {
        // the provider's list also holds finished (3) and cancelled (11) tasks, which stay as they are
        if ((task != null) && (task.getStatus() != DownloadTask2.STATUS_PAUSED_WIFI) && (task.getStatus() != DownloadTask2.STATUS_FAILED) && (task.getStatus() != DownloadTask2.STATUS_COMPLETED) && (task.getStatus() != DownloadTask2.STATUS_CANCELED) && ((task.getFlags() & 0x20) != 32)) {
          pausedTasks.add(task);
          if (!task.isWifiOnly()) {
            state = PAUSED_MOBILE;
            continue;
          }
          if (state != PAUSED_MOBILE) {
            state = PAUSED_WIFI_ONLY;
          }
        }
        else if ((task != null) && (task.getStatus() != DownloadTask2.STATUS_COMPLETED) && (task.isWaitingWifi()))
        {
          pausedTasks.add(task);
        }
      }
    }

    // Each stopped task is marked paused-for-wifi and cancelled (which posts a CANCEL stat unless
    // the task is silent), then set to PAUSED_WIFI.
    for (DownloadTask2 task : pausedTasks) {
      task.setPausedForWifi(true, true);
      cancelTask(task.getTaskId());
      task.setStatus(DownloadTask2.STATUS_PAUSED_WIFI);
    }
    return state;
  }

  /**
   * Probes connectivity before sending the FAIL stat. On the IO executor it requests a fixed
   * address with a 30-second read timeout, and only status 200 counts as the network working; any
   * exception or error counts as status 0. Without a requester no stat is sent. onTaskFailed
   * passes a copy of the task.
   */
  void reportFailedTask(final DownloadTask2 task) {
    try {
      BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
        @Override
        public void doRun() {
          boolean networkOk = false;
          int status;
          Requester requester = RequesterFactory.getRequester(0);
          if (requester != null) {
            requester.setReadTimeout(30000);

            MttRequest httpRequest = new MttRequest();
            httpRequest.setUrl("http://info.example");
            httpRequest.setMethod((byte)3);
            try
            {
              status = requester.execute(httpRequest).getStatusCode();
            } catch (Exception ex) {
              status = 0;
            } catch (Error err) {
              status = 0;
            } finally {
              requester.close();
            }
            if (status == 200)
              networkOk = true;
            DownloadManager.this.reportTaskStat(DownloadEvent.FAIL, task, task.getFailCode(), networkOk, -1, -1, -1L, -1L);
          }
        }
      });
    } catch (OutOfMemoryError ex) {
      CrashReporter.getInstance().handleOutOfMemory(ex);
    }
  }

  /**
   * Gatekeeper before mergeMarketPatch for tasks that need a patch merge. Each failed check ends
   * the task through markTaskStatus: no market interface (10), no package name (11), package not
   * installed (1), patch size not parsable (12), too little space (9).
   */
  void checkMarketApk(DownloadTask2 task)
  {
    if (!task.needPatchMerge()) {
      return;
    }

    String folder = task.getFileFolderPath();
    String packageName = "";
    IQQMarketInterface marketInterface = QQMarketManager.getInstance().getMarketInterface();
    if (marketInterface == null) {
      markTaskStatus(task, 10);
      return;
    }

    try {
      packageName = marketInterface.getPkgNameFromTask(task);
    }
    catch (NoClassDefFoundError e)
    {
    }
    catch (NoSuchMethodError e) {
    }
    if (TextUtils.isEmpty(packageName)) {
      markTaskStatus(task, 11);
      return;
    }

    PackageInfo packageInfo = PackageUtils.getInstalledPackageInfo(packageName, AppContext.getContext());
    if (packageInfo == null) {
      markTaskStatus(task, 1);
      return;
    }

    String sourceDir = packageInfo.applicationInfo.sourceDir;

    SparseArray<String> marketInfo = QQMarketManager.getMarketInfo(task);

    String patchSize = marketInfo.get(13, "");
    int size = -1;
    try {
      size = Integer.parseInt(patchSize);
    }
    catch (NumberFormatException e)
    {
    }

    long available = ConfigUtils2.getAvailableSpace(task.getFileFolderPath());
    if (size == -1) {
      markTaskStatus(task, 12);
      return;
    }

    DownloadManager manager;
    synchronized (BrowserEngine.getLock()) {
      manager = getDefaultInstance();
    }

    // The space check runs only when free space is known (above 0). For example, 50,000,000 free
    // with 10,000,000 pending and a size of 40,000,000 fails, since the 40,000,000 left is not
    // above the size.
    if ((available > 0L) && (available - manager.getTotalPendingSize() <= size)) {
      markTaskStatus(task, 9);
      return;
    }

    mergeMarketPatch(task, folder, packageName, sourceDir, marketInfo.get(14, ""), marketInfo.get(15, ""));
  }

  /**
   * Handles package-added, package-removed and connectivity broadcasts. Each case runs its work on
   * the background executor, and connectivity handling is serialized by networkLock.
   */
  @Override
  public void onBroadcastReceiver(final Intent intent) {
    if (intent == null)
      return;
    String action = intent.getAction();
    if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
      BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
        @Override
        public void doRun() {
          String installer = DownloadManager.getInstallerPackageName(intent);
          String packageName = DownloadManager.getPackageNameFromIntent(intent);
          // A pending reserved task is dispatched when the package ReservationDownloader waits for
          // gets installed.
          if ((DownloadManager.this.reservedTask != null) && (!TextUtils.isEmpty(packageName)) && (packageName.equalsIgnoreCase(ReservationDownloader.getDispatchPackage()))) {
            ReservationDownloader.dispatchToMarket(DownloadManager.this.reservedTask);
            StatManager.getInstance().userAction("ARNX18_" + packageName);
          }
          // An installer name that parses to a positive integer is taken as a download task id,
          // and that task is treated the way handlePackageRemoved treats a package's task.
          // Anything else falls back to the package-name lookup.
          if (!TextUtils.isEmpty(installer)) {
            int id = -1;
            try {
              id = Integer.valueOf(installer);
            }
            catch (NumberFormatException e) {
            }
            if (id > 0) {
              DownloadTask2 task = DownloadProvider.getTaskById(id);
              if (task != null) {
                if ((GeneralPrefs.getInstance().isDeleteAfterInstall()) || (task.isBackgroundTask())) {
                  ConfigUtils2.deleteFile(task.getFileFolderPath(), task.getFileName());
                  if (!task.isBackgroundTask())
                    TipsToast.show(ResourceUtils.getString(R.string.download_pkg_has_been_deleted), 1);
                }
                task.setInstalled(true, true);
                task.fireExtEvent();
              }
            } else {
              DownloadManager.this.handlePackageRemoved(intent);
            }
          } else {
            DownloadManager.this.handlePackageRemoved(intent);
          }
        }
      });
    } else if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
      BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
        @Override
        public void doRun() {
          // An uninstall only clears the installed mark; the downloaded file stays.
          String packageName = DownloadManager.getPackageNameFromIntent(intent);
          if (!TextUtils.isEmpty(packageName)) {
            DownloadTask2 task = DownloadProvider.getTaskByPackageName(packageName);
            if (task != null) {
              task.setInstalled(false, true);
              task.fireExtEvent();
            }
          }
        }
      });
    } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
      // Set on the broadcast thread before the background work starts.
      this.networkChanged = true;

      try {
        BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
          @Override
          public void doRun() {
            synchronized (DownloadManager.this.networkLock) {
              LogUtils.t("DLEVENT", "Apn.isNetworkAvailable() : " + Apn.isNetworkAvailable());

              // On a metered network or with no network, hidden background tasks that are not
              // completed are marked paused-for-wifi and set to PAUSED_WIFI, before the general
              // pause below.
              if ((Apn.isCharge()) || (!Apn.isNetworkAvailable())) {
                List<DownloadTask2> tasks = DownloadManager.this.getTasksByFlag(true);
                if (tasks != null) {
                  for (DownloadTask2 task : tasks) {
                    if ((task != null) && (task.isBackgroundTask()) && (task.getStatus() != DownloadTask2.STATUS_COMPLETED)) {
                      task.setPausedForWifi(true, true);
                      task.setStatus(DownloadTask2.STATUS_PAUSED_WIFI);
                    }
                  }
                }
              }

              if (!Apn.isNetworkAvailable()) {
                // With no network, the toast appears only when some task was actually stopped.
                if (DownloadManager.this.pauseAllForNetwork() != DownloadManager.PAUSED_NONE) {
                  TipsToast.show(ResourceUtils.getString(R.string.download_network_unavailable_pause_task), 0);
                }
              } else if (Apn.isCharge()) {
                // drop DNS entries resolved on the previous network
                try
                {
                  ReflectionUtils.invokeStatic("java.net.InetAddress", "clearDnsCache");
                }
                catch (Throwable t) {
                  try {
                    // Fallback when clearDnsCache cannot be called: clear the map inside
                    // InetAddress's static addressCache through reflection, ignoring every
                    // failure.
                    Object addressCache = ReflectionUtils.getStaticField("java.net.InetAddress", "addressCache");
                    if (addressCache != null) {
                      Object cacheMap = ReflectionUtils.getInstanceField(addressCache, "map");
                      if (cacheMap != null) {
                        ReflectionUtils.invokeInstance(cacheMap, "clear", new Class[0], new Object[0]);
                      }
                    }
                  }
                  catch (Throwable t1)
                  {
                  }
                }

                final int state = DownloadManager.this.pauseAllForNetwork();

                if (state != DownloadManager.PAUSED_NONE) {
                  // In the foreground, a stopped task that may use mobile data brings the continue
                  // dialog, while wifi-only tasks get just a toast; in the background, a wifi
                  // warning notification is posted instead.
                  if (!PackageUtils.isAppInBackground())
                  {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                      @Override
                      public void run() {
                        if (state == DownloadManager.PAUSED_MOBILE)
                          DownloadManager.this.showNoWifiDialog();
                        else
                          TipsToast.show(ResourceUtils.getString(R.string.download_wifi_to_2g_or_3g), 0);
                      }
                    });
                  }
                  else {
                    DownloadNotifier.showWifiWarningNotification();
                  }
                }
              } else if (Apn.isFreeWifi()) {
                try
                {
                  // Same DNS cache clearing as in the metered branch, done for the new wifi
                  // network.
                  ReflectionUtils.invokeStatic("java.net.InetAddress", "clearDnsCache");
                }
                catch (Throwable t) {
                  try {
                    Object addressCache = ReflectionUtils.getStaticField("java.net.InetAddress", "addressCache");
                    if (addressCache != null) {
                      Object cacheMap = ReflectionUtils.getInstanceField(addressCache, "map");
                      if (cacheMap != null) {
                        ReflectionUtils.invokeInstance(cacheMap, "clear", new Class[0], new Object[0]);
                      }
                    }
                  }
                  catch (Throwable t1)
                  {
                  }
                }

                // Tasks paused by an earlier switch to mobile data resume, and any pending
                // continue dialog is closed.
                DownloadManager.this.resumePausedByNoWifi();

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                  @Override
                  public void run() {
                    if ((DownloadManager.this.permissionDialog != null) && (DownloadManager.this.permissionDialog.isShowing()))
                      DownloadManager.this.permissionDialog.dismiss();
                  }
                });
              }
            }
          }
        }
        );
      }
      catch (OutOfMemoryError e)
      {
        CrashReporter.getInstance().handleOutOfMemory(e);
      }
    }
  }

  @Override
  public void onTaskCompleted(Task baseTask)
  {
    // Logs the full call stack of each completion.
    LogUtils.t("DLDELETE", "onTaskCompleted" + Log.getStackTraceString(new Throwable()));
    LogUtils.t("DLEVENT", "downloadManager, onTaskCompleted, begin");
    final DownloadTask2 task = (DownloadTask2)baseTask;
    if ((baseTask instanceof DownloadTask2)) {
      DownloadTask2 completedTask = (DownloadTask2)baseTask;
      if ((completedTask.isIncrementalTask()) && (!completedTask.isMerging)) {
        NetStatReporter.getInstance().report(Apn.getApnName(Apn.getApnTypeS()), completedTask.reportUrl, String.valueOf(completedTask.costTime), 1);

        completedTask.isMerging = true;
        checkMarketApk(completedTask);
        return;
      }
      if (((completedTask.getFlags() & 0x800) == 2048) && (!completedTask.isMerging)) {
        LogUtils.t("DLDEBUG", "begin merge");
        completedTask.isMerging = true;
        UpgradeManager.getInstance().mergeIncrementalPatch(completedTask);
        return;
      }
    }
    if (ConfigUtils2.isApkFile(task.getFileName()))
      applyApkInfo(task);

    // When shouldDownloadCompanionApp is true, one fixed companion APK download starts on the
    // handler's looper, unless a task for that URL already exists.
    this.handler.post(new Runnable() {
      @Override
      public void run() {
        if ((task.shouldDownloadCompanionApp()) &&
          (DownloadProvider.getTaskByUrl("http://download.example/s?aid=index&g_f=494") == null)) {
          DownloadTask request = new DownloadTask();
          request.url = "http://download.example/s?aid=index&g_f=494";
          request.fileName = "手机管家.apk";
          request.showUi = false;
          DownloadManager.this.startDownloadTask(request);
        }
      }
    });
    // For APK files, the archive's package name (or "nullPkgName") is set on the task without
    // saving and sent with the task URL as stat ZZH1; exceptions are ignored.
    if (ConfigUtils2.isApkFile(task.getFileName())) {
      ArrayList<String> list = new ArrayList<>();
      try {
        String saveFilePath = task.getFileFolderPath() + "/" + task.getFileName();
        if (!TextUtils.isEmpty(saveFilePath)) {
          PackageInfo info = AppContext.getContext().getPackageManager().getPackageArchiveInfo(saveFilePath, PackageManager.GET_ACTIVITIES);
          if (info != null) {
            String pkgName;
            if (TextUtils.isEmpty(info.packageName))
              pkgName = "nullPkgName";
            else {
              pkgName = info.packageName;
            }
            String taskUrl = TextUtils.isEmpty(task.getTaskUrl()) ? "nullUrl" : task.getTaskUrl();
            list.add(pkgName);
            list.add(taskUrl);
            task.setPackageName(pkgName, false);

            StatManager.getInstance().statWithParams("ZZH1", list);
          }
        }
      } catch (Exception e) {
      }
    }
    // Visible tasks consume batchNotify, and silent tasks never get the completion notice. Hidden
    // .qbs files are applied as settings only in run mode -1.
    if (!task.isHidden()) {
      this.notifier.updateNotification(task);
      boolean notify = this.batchNotify;
      this.batchNotify = true;
      if ((!task.isSilentTask()) && (notify) &&
        (task.needCompleteNotice())) {
        this.notifier.showTaskCompleted(task);
      }
    }
    else if ((task.getFileName().toLowerCase().endsWith(".qbs")) &&
      (BrowserConfig.getRunMode() == -1)) {
      BrowserSettingHelper.getInstance().applyQbsFile(task.getFileFolderPath(), task.getFileName(), task.getSourceTag(), false);
    }

    // Asks the media scanner to index the new file.
    Uri uri = Uri.parse("file://" + task.getFileFolderPath() + "/" + task.getFileName());
    AppContext.getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
    onApkDownloadComplete(task);

    String referUrl = task.getReferer();
    if ((referUrl != null) &&
      (referUrl.contains("http://video.example/d/downapp.html?ptag=87&islogo=1"))) {
      DownloadEventListener.onReferredDownloadComplete(task);
    }

    ObserverRegistry.getInstance().getDispatcher().onTaskCompleted(baseTask);
    LogUtils.t("DLEVENT", "downloadManager, onTaskCompleted, end");
  }

  @Override
  public void onTaskCreated(Task task) {
    ObserverRegistry.getInstance().getDispatcher().onTaskCreated(task);
  }

  @Override
  public void onTaskExtEvent(Task task)
  {
    ObserverRegistry.getInstance().getDispatcher().onTaskExtEvent(task);
  }

  @Override
  public void onTaskFailed(Task baseTask)
  {
    if (baseTask.mStatus != DownloadTask2.STATUS_FAILED) {
      return;
    }

    DownloadTask2 task = (DownloadTask2)baseTask;

    int retryNum = AppSettings.getInstance().getInt2("key_auto_task_retry_number", 0);
    if ((task.isBackgroundTask()) && (retryNum < 5)) {
      AppSettings settings = AppSettings.getInstance();
      retryNum++;
      settings.putInt("key_auto_task_retry_number", retryNum);
      restartTask(task.getTaskId());
    } else {
      ArrayList<String> list = new ArrayList<>();
      list.addAll(Arrays.asList(ResourceUtils.getStringArray(R.array.download_error_desc)));

      // The task picks its error text from the download_error_desc string array.
      String errorText = task.getErrorDescription(list);
      if ((!TextUtils.isEmpty(errorText)) && (!task.isHidden())) {
        TipsToast.show(errorText, 1);
      }
      if (!task.isHidden()) {
        this.notifier.updateNotification(task);
        if ((!task.isSilentTask()) &&
          (this.batchNotify)) {
          notifyFailedTasks(task);
        }
      }
      StatManager statManager = StatManager.getInstance();
      reportFailedTask(new DownloadTask2(task));

      statManager.reportTraffic(task.getFlow(), task.getApn(), task.getTaskUrl());

      if ((task.isInternalTask()) || (task.isInternalPatchTask())) {
        statManager.userAction("H66");
      }

      ObserverRegistry.getInstance().getDispatcher().onTaskFailed(baseTask);
    }
  }

  @Override
  public void onTaskProgress(Task baseTask) {
    byte state = DownloadProvider.getTaskStatus(((DownloadTask2)baseTask).getTaskId());
    if ((state == DownloadTask2.STATUS_DOWNLOADING) || (state == DownloadTask2.STATUS_STARTED)) {
      DownloadTask2 task = (DownloadTask2)baseTask;
      if ((!task.isHidden()) && (
        (task.mStatus == DownloadTask2.STATUS_STARTED) || (task.mStatus == DownloadTask2.STATUS_DOWNLOADING))) {
        this.notifier.updateProgress(task);
      }

      ObserverRegistry.getInstance().getDispatcher().onTaskProgress(baseTask);
    }
  }

  @Override
  public void onTaskStarted(final Task baseTask)
  {
    AppEnv.getInstance().post(new Runnable() {
      @Override
      public void run() {
        DownloadTask2 copy = new DownloadTask2((DownloadTask2)baseTask);
        DownloadManager.this.reportTaskStat(DownloadEvent.START, copy, -1, true, -1, -1, -1L, -1L);
      }
    });
    DownloadTask2 task = (DownloadTask2)baseTask;
    if ((!task.isHidden()) && ((task.getFlags() & 0x2) == 0)) {
      this.notifier.updateProgress(task);
    }
    if ((!this.apkHasDownloaded) && (!task.isHidden()) && (!TextUtils.isEmpty(task.getFileName()))
        && (ConfigUtils2.isApkFile(task.getFileName()))) {
      AppSettings.getInstance().getEditor().putBoolean("key_apk_has_downloaded", true).commit();
      this.apkHasDownloaded = true;
    }
    ObserverRegistry.getInstance().getDispatcher().onTaskStarted(baseTask);
  }

  /**
   * On the IO executor, reads the archive's PackageInfo (errors give null) and stores the version
   * name. It then sets the installed mark through applyPackageInfo, saves an icon unless flag 0x10
   * is set, and reports the APK's package, version and tail MD5 through a WUP request.
   */
  public void applyApkInfo(final DownloadTask2 task) {
    BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
      @Override
      public void doRun() {
        Bitmap bitmap = null;
        String path = task.getFileFolderPath() + "/" + task.getFileName();
        PackageInfo packageInfo = null;
        try {
          packageInfo = AppContext.getContext().getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        } catch (Error e) {
        }
        if (packageInfo != null) {
          task.setVersionName(packageInfo.versionName, false);
        }

        DownloadManager.this.applyPackageInfo(packageInfo, AppContext.getContext(), task);
        if (((task.getFlags() & 0x10) != 16) &&
          (packageInfo != null))
        {
          try
          {
            Drawable iconDrawable = AppContext.getContext().getPackageManager().getApplicationIcon(packageInfo.packageName);
            // The installed app's icon is preferred, but only a BitmapDrawable can be used;
            // otherwise the archive's own icon is tried.
            bitmap = iconDrawable instanceof BitmapDrawable ? ((BitmapDrawable)iconDrawable).getBitmap() : null;
          } catch (Exception e) {
          } catch (Error e) {
          }
          if (bitmap == null) {
            Drawable iconDrawable = PackageUtils.getArchiveIcon(AppContext.getContext(), path);
            if (iconDrawable instanceof BitmapDrawable) {
              bitmap = ((BitmapDrawable)iconDrawable).getBitmap();
            }
          }
          if (bitmap != null) {
            IconCache.saveIcon(bitmap, task.getFileName(), task.getFileFolderPath());
            ImageCacheManager.getInstance().putBitmap("file://" + task.getIconPath(), bitmap);
            task.setIconPath("file://" + task.getIconPath(), true);
          }
        }
        if (packageInfo != null) {
          File file = new File(path);
          if (file.exists()) {
            int readLength = ApkInfoReportConfig.getInstance().checkLength;
            DistReqHeader distReqHeader = new DistReqHeader();

            // md5 of the file tail identifies the apk build
            ByteBuffer buffer = FileUtils.read(path, file.length() - readLength, readLength);
            // Reads checkLength bytes ending at the end of the file; for example, a 10,000-byte
            // file with checkLength 4,096 is read from offset 5,904. The MD5 covers the first
            // buffer.position() bytes of the buffer's array.
            String strMd5 = ByteUtils.byteToHexString(Md5Utils.getMD5(buffer.array(), 0, buffer.position()));

            // Released once hashed; the buffer is not used after this.
            FileUtils.getInstance().releaseByteBuffer(buffer);

            ApkInfoReportReq apkInfoReq = new ApkInfoReportReq();
            apkInfoReq.header = distReqHeader;
            apkInfoReq.packageName = packageInfo.packageName;
            apkInfoReq.versionCode = packageInfo.versionCode;
            apkInfoReq.checkLength = readLength;
            apkInfoReq.md5 = strMd5;

            WUPRequest wupRequest = new WUPRequest("appdistribution", "reportApkInfo");

            wupRequest.setEncodeName("UTF-8");
            wupRequest.put("req", apkInfoReq);
            wupRequest.setNeedEncrypt(true);

            WUPTaskProxy.send(wupRequest);
          }
        }
      }
    });
  }

  @Override
  public void shutdown() {
    try {
      DownloadProviderManager.getInstance().release();
    }
    catch (SecurityException e) {
    }
    DownloadNotifier.setProgressNotifyEnabled(false);
    NotificationHelper.cancelAll();

    BrowserEngine.getInstance().removeBroadcastListener(this);
  }

  // the names other modules call these by
  public DownloadTask2 startDownload(DownloadTask request) {
    return startDownloadTask(request);
  }

  public DownloadTask2 startTask(DownloadTask request) {
    return startDownloadTask(request);
  }

  public DownloadTask2 createTask(DownloadTask request) {
    return createTaskFromRequest(request);
  }

  /**
   * Cancels: the task ends CANCELED, not paused.
   */
  public DownloadTask2 stopTask(int taskId) {
    return cancelTask(taskId);
  }

  public boolean deleteTask(int taskId, boolean deleteFile) {
    return deleteTaskById(taskId, deleteFile);
  }

  public void addTaskObserver(String url, TaskObserver observer) {
    addObserverForUrl(url, observer);
  }

  public void removeTaskObserver(TaskObserver observer) {
    removeObserver(observer);
  }

  public int showPluginStopDialog(String invalidFilePath, String taskPath, String taskName) {
    return removeStaleDownload(invalidFilePath, taskPath, taskName);
  }

  /**
   * Same call as showPluginStopDialog.
   */
  public int onUrlCopied(String invalidFilePath, String taskPath, String taskName) {
    return removeStaleDownload(invalidFilePath, taskPath, taskName);
  }

  /**
   * Keeps only the active tasks with the given hidden state that are COMPLETED.
   */
  public List<DownloadTask2> getFinishedTasks(boolean hidden) {
    List<DownloadTask2> tasks = getTasksByFlag(hidden);
    Iterator<DownloadTask2> iterator = tasks.iterator();
    while (iterator.hasNext())
      if (iterator.next().getStatus() != DownloadTask2.STATUS_COMPLETED)
        iterator.remove();
    return tasks;
  }

  // the list window's calls
  public boolean isLoaded() {
    return isInitialized();
  }

  public void load() {
    initDownloader();
  }

  /** Resumes a paused, failed or cancelled task. */
  public void resumeTask(int taskId) {
    DownloadTask2 task = DownloadProvider.getTaskById(taskId);
    // Cancelled tasks use resumeCanceled; paused, wifi-paused and failed tasks return to waiting
    // through pauseTask.
    if ((task != null) && (task.getStatus() == DownloadTask2.STATUS_CANCELED))
      task.resumeCanceled();
    else
      pauseTask(taskId);
  }

  public DownloadTask2 resetTask(DownloadTask2 task) {
    return restartTask(task.getTaskId());
  }

  public DownloadTask2 getTask(String key) {
    return DownloadProvider.getTask(key);
  }

  public boolean containsTask(String key) {
    return DownloadProvider.getTask(key) != null;
  }

  public static File getTaskFile(DownloadTask2 task) {
    return getDownloadedFile(task);
  }

  public long getFullPackageSize(DownloadTask2 task) {
    return task.getTotalSize();
  }

  /**
   * Clears the delta-update mark and saves the whole task.
   */
  public void clearDeltaInfo(DownloadTask2 task) {
    task.setDeltaUpdate(false);
    DownloadProvider.saveTask(task);
  }

  /** While the download list shows, progress notifications are left out. */
  public void setUiActive(boolean active) {
    DownloadNotifier.setProgressNotifyEnabled(!active);
  }

  public DeleteInterceptor getDeleteInterceptor() {
    return this.deleteInterceptor;
  }

  public SdcardChooser getSdcardChooser() {
    return this.sdcardChooser;
  }

  public SpaceNotifier getSpaceNotifier() {
    return this.spaceNotifier;
  }

  /**
   * Helpers handed out by the getters above, created when the manager is constructed.
   */
  DeleteInterceptor deleteInterceptor = new DeleteInterceptor();
  SdcardChooser sdcardChooser = new SdcardChooser();
  SpaceNotifier spaceNotifier = new SpaceNotifier();

  /** Tasks that may not be deleted the normal way: the running upgrade's own package. */
  public class DeleteInterceptor {
    public boolean isSpecialTask(int taskId) {
      DownloadTask2 task = DownloadProvider.getTaskById(taskId);
      return (task != null) && (task.isInternalTask()) && (task.isStarted());
    }

    /** Returns true when it handled the deletion itself; the upgrade task is stopped first. */
    public boolean interceptDelete(ArrayList<Integer> taskIds, ArrayList<File> files) {
      // Each special task is cancelled, and the method then returns false in every case, so the
      // caller goes on with its own deletion.
      for (Integer id : taskIds)
        if (isSpecialTask(id.intValue()))
          cancelTask(id.intValue());
      return false;
    }
  }

  public class SdcardChooser {
    public void show(DownloadTask request, boolean switchCard) {
      DownloadManager.this.notifier.showStorageDialog(request, switchCard);
    }
  }

  public class SpaceNotifier {
    public void notifyNotEnoughSpace(DownloadTask2 task) {
      // Sends message 29 to DownloadTaskHandler with the task as its obj.
      Message message = DownloadTaskHandler.getInstance().obtainMessage(29, task);
      DownloadTaskHandler.getInstance().sendMessage(message);
    }
  }

  public interface DownloadStateListener
  {
    void onStateChanged(int state);
  }

  /**
   * App lifecycle hook that initializes the manager on load, fetching it under BrowserEngine's
   * lock.
   */
  public static class DownloadManagerLoader
    implements AppLifecycleListener
  {
    static DownloadManagerLoader sInstance;

    DownloadManagerLoader() {
    }

    public static DownloadManagerLoader getInstance() {
      if (sInstance == null)
        sInstance = new DownloadManagerLoader();
      return sInstance;
    }

    @Override
    public void load() {
      DownloadManager manager;
      synchronized (BrowserEngine.getLock()) {
        manager = DownloadManager.getDefaultInstance();
      }
      if (!manager.isInitialized())
        manager.initDownloader();
    }
  }

  /**
   * Holds one shared ObserverDispatcher, to which DownloadManager forwards each task event after
   * its own handling. Default observers are stored under the key "defaule_url".
   */
  public static class ObserverRegistry
  {
    static ObserverRegistry sInstance = null;
    final String defaultUrlKey;
    ObserverDispatcher dispatcher;

    ObserverRegistry() {
      this.defaultUrlKey = "defaule_url";
      this.dispatcher = new ObserverDispatcher();
    }

    public static synchronized ObserverRegistry getInstance() {
      if (sInstance == null) {
        sInstance = new ObserverRegistry();
      }
      return sInstance;
    }

    public void addDefaultObserver(TaskObserver observer) {
      this.dispatcher.addObserver("defaule_url", observer);
    }

    public void addObserver(String url, TaskObserver observer) {
      this.dispatcher.addObserver(url, observer);
    }

    public ObserverDispatcher getDispatcher() {
      return this.dispatcher;
    }

    public void removeObserver(TaskObserver observer) {
      this.dispatcher.removeObserver(observer);
    }

    // forwards task events to observers registered for the task url, or else to the default ones
    public class ObserverDispatcher
      implements TaskObserver
    {
      /**
       * Maps a URL to its observer list. The lists are synchronized lists, and every walk over one
       * holds its lock.
       */
      ConcurrentHashMap<String, List<TaskObserver>> observersByUrl = new ConcurrentHashMap<>();

      /**
       * Removes the observer from every URL's list and drops lists that become empty, so a later
       * addObserver for that URL starts a fresh list.
       */
      public void removeObserver(TaskObserver observer)
      {
        Iterator<Map.Entry<String, List<TaskObserver>>> entryIterator = this.observersByUrl.entrySet().iterator();
        while (entryIterator.hasNext()) {
          List<TaskObserver> observers = entryIterator.next().getValue();
          synchronized (observers) {
            Iterator<TaskObserver> iterator = observers.iterator();
            while (iterator.hasNext()) {
              if (observer == iterator.next()) {
                iterator.remove();
                if (observers.isEmpty())
                  entryIterator.remove();
              }
            }
          }
        }
      }

      /**
       * The map-level lock makes the check-then-put atomic against other adds; an observer already
       * in a URL's list is not added twice.
       */
      public void addObserver(String url, TaskObserver observer) {
        synchronized (this.observersByUrl) {
          if (this.observersByUrl.containsKey(url)) {
            List<TaskObserver> observers = this.observersByUrl.get(url);
            synchronized (observers) {
              if (!observers.contains(observer))
                observers.add(observer);
            }
          } else {
            List<TaskObserver> observers = Collections.synchronizedList(new ArrayList<TaskObserver>());
            observers.add(observer);
            this.observersByUrl.put(url, observers);
          }
        }
      }

      @Override
      public void onTaskCompleted(Task task) {
        LogUtils.t("DLEVENT", "BusinessDownloadEventTaskObserver onTaskCompleted");
        String url = ((DownloadTask2)task).getTaskUrl();
        boolean dispatched = false;
        Iterator<Map.Entry<String, List<TaskObserver>>> iterator = this.observersByUrl.entrySet().iterator();
        while (iterator.hasNext()) {
          Map.Entry<String, List<TaskObserver>> entry = iterator.next();
          if (!entry.getKey().equals(url))
            continue;
          List<TaskObserver> observers = entry.getValue();
          synchronized (observers) {
            for (TaskObserver observer : observers)
              observer.onTaskCompleted(task);
            dispatched = true;
          }
          break;
        }
        if (!dispatched) {
          List<TaskObserver> observers = this.observersByUrl.get("defaule_url");
          if (observers != null)
            synchronized (observers) {
              for (TaskObserver observer : observers)
                observer.onTaskCompleted(task);
            }
        }
      }

      @Override
      public void onTaskCreated(Task task)
      {
        LogUtils.t("DLEVENT", "BusinessDownloadEventTaskObserver onTaskCreated");
        String url = ((DownloadTask2)task).getTaskUrl();
        boolean dispatched = false;
        Iterator<Map.Entry<String, List<TaskObserver>>> iterator = this.observersByUrl.entrySet().iterator();
        while (iterator.hasNext()) {
          Map.Entry<String, List<TaskObserver>> entry = iterator.next();
          if (!entry.getKey().equals(url))
            continue;
          List<TaskObserver> observers = entry.getValue();
          synchronized (observers) {
            for (TaskObserver observer : observers)
              observer.onTaskCreated(task);
            dispatched = true;
          }
          break;
        }
        if (!dispatched) {
          List<TaskObserver> observers = this.observersByUrl.get("defaule_url");
          if (observers != null)
            synchronized (observers) {
              for (TaskObserver observer : observers)
                observer.onTaskCreated(task);
            }
        }
      }

      @Override
      public void onTaskExtEvent(Task task)
      {
        LogUtils.t("DLEVENT", "BusinessDownloadEventTaskObserver onTaskExtEvent");
        String url = ((DownloadTask2)task).getTaskUrl();
        boolean dispatched = false;
        Iterator<Map.Entry<String, List<TaskObserver>>> iterator = this.observersByUrl.entrySet().iterator();
        while (iterator.hasNext()) {
          Map.Entry<String, List<TaskObserver>> entry = iterator.next();
          if (!entry.getKey().equals(url))
            continue;
          List<TaskObserver> observers = entry.getValue();
          synchronized (observers) {
            for (TaskObserver observer : observers)
              observer.onTaskExtEvent(task);
            dispatched = true;
          }
          break;
        }
        if (!dispatched) {
          List<TaskObserver> observers = this.observersByUrl.get("defaule_url");
          if (observers != null)
            synchronized (observers) {
              for (TaskObserver observer : observers)
                observer.onTaskExtEvent(task);
            }
        }
      }

      @Override
      public void onTaskFailed(Task task)
      {
        LogUtils.t("DLEVENT", "BusinessDownloadEventTaskObserver onTaskFailed");
        String url = ((DownloadTask2)task).getTaskUrl();
        boolean dispatched = false;
        Iterator<Map.Entry<String, List<TaskObserver>>> iterator = this.observersByUrl.entrySet().iterator();
        while (iterator.hasNext()) {
          Map.Entry<String, List<TaskObserver>> entry = iterator.next();
          if (!entry.getKey().equals(url))
            continue;
          List<TaskObserver> observers = entry.getValue();
          synchronized (observers) {
            for (TaskObserver observer : observers)
              observer.onTaskFailed(task);
            dispatched = true;
          }
          break;
        }
        if (!dispatched) {
          List<TaskObserver> observers = this.observersByUrl.get("defaule_url");
          if (observers != null)
            synchronized (observers) {
              for (TaskObserver observer : observers)
                observer.onTaskFailed(task);
            }
        }
      }

      @Override
      public void onTaskProgress(Task task)
      {
        String url = ((DownloadTask2)task).getTaskUrl();
        boolean dispatched = false;
        Iterator<Map.Entry<String, List<TaskObserver>>> iterator = this.observersByUrl.entrySet().iterator();
        while (iterator.hasNext()) {
          Map.Entry<String, List<TaskObserver>> entry = iterator.next();
          if (!entry.getKey().equals(url))
            continue;
          List<TaskObserver> observers = entry.getValue();
          synchronized (observers) {
            for (TaskObserver observer : observers)
              observer.onTaskProgress(task);
            dispatched = true;
          }
          break;
        }
        if (!dispatched) {
          List<TaskObserver> observers = this.observersByUrl.get("defaule_url");
          if (observers != null)
            synchronized (observers) {
              for (TaskObserver observer : observers)
                observer.onTaskProgress(task);
            }
        }
      }

      @Override
      public void onTaskStarted(Task task)
      {
        LogUtils.t("DLEVENT", "BusinessDownloadEventTaskObserver onTaskStarted");
        String url = ((DownloadTask2)task).getTaskUrl();
        boolean dispatched = false;
        Iterator<Map.Entry<String, List<TaskObserver>>> iterator = this.observersByUrl.entrySet().iterator();
        while (iterator.hasNext()) {
          Map.Entry<String, List<TaskObserver>> entry = iterator.next();
          if (!entry.getKey().equals(url))
            continue;
          List<TaskObserver> observers = entry.getValue();
          synchronized (observers) {
            for (TaskObserver observer : observers)
              observer.onTaskStarted(task);
            dispatched = true;
          }
          break;
        }
        if (!dispatched) {
          List<TaskObserver> observers = this.observersByUrl.get("defaule_url");
          if (observers != null)
            synchronized (observers) {
              for (TaskObserver observer : observers)
                observer.onTaskStarted(task);
            }
        }
      }
    }
  }

  /**
   * Event kinds for reportTaskStat; RESTART, HIJACK_1 and HIJACK_2 all map to final-state 6 there.
   */
  public enum DownloadEvent
  {
    COMPLETE_BROKEN, COMPLETE_OK, FAIL, HIJACK_1, HIJACK_2, ADD, ADD_BATCH, CANCEL, DELETE, DELETE_BATCH, START, RESTART
  }

  public interface DownloadListener
  {
  }

  public interface TaskCancelCallback
  {
    void onTaskCanceled(int taskId);
  }

  /**
   * DownloadTaskEventReporter is registered as one of these in the constructor; callbacks arrive
   * while the listener list is locked.
   */
  public interface TaskEventListener
  {
    void notifyTaskCanceled(String url);

    void notifyTaskDeleted(DownloadTask request);

    void notifyTaskLength(DownloadTask2 task, long oldLength, long newLength);

    void notifyTaskPrepareStart(DownloadTask2 task);
  }

  /**
   * processBatchTasks calls onTasksReady with the filtered list when no dialog is needed;
   * onTasksDone is not called in this class.
   */
  public interface TaskListCallback
  {
    void onTasksDone();

    void onTasksReady(ArrayList<DownloadTask2> tasks);
  }
}
