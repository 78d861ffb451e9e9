/*
 * Carries one download request as public mutable fields with preset defaults, plus a setter that
 * forces an .apk file name and a listener interface for cancel and create events. Callers read and
 * write the fields directly, so a task carries the defaults below unless a caller overrides them.
 */
package com.tencent.mtt.browser.download;

import android.text.TextUtils;

import com.tencent.mtt.base.task.TaskObserver;

import java.util.ArrayList;

public class DownloadTask
{
    public String url;
    public String savePath;
    public String fileName;
    public ArrayList<String> urls;

    public TaskListener listener;
    public TaskObserver observer;
    public DownloadManager.TaskCancelCallback callback;

    public int priority = 1;
    public int retryCount = 0;
    public int failedCount = 0;
    public int errorCode = 0;
    public int status;
    public int flags;
    public int notificationId;
    /**
     * maxRetries starts at 99, while retryCount and failedCount start at 0.
     */
    public int maxRetries = 99;
    public int progress = 0;
    public int speed = 0;

    public long startTime = 0;
    public long totalSize;
    public long downloadedBytes = 0;
    public long lastModified = 0;

    /**
     * A new task starts Wi-Fi-only, resumable, auto-starting, range-capable, hidden and
     * foreground. Every other flag in this group starts false.
     */
    public boolean wifiOnly = true;
    public boolean resumable = true;
    public boolean needConfirm = false;
    public boolean autoStart = true;
    public boolean deleteOnFail = false;
    public boolean verified = false;
    public boolean paused = false;
    public boolean finished = false;
    public boolean supportsRange = true;
    public boolean silent = false;
    public boolean hidden = true;
    public boolean cancelled = false;
    public boolean deleted = false;
    public boolean foreground = true;
    public boolean background = false;
    /**
     * Starts false, while needNotification further down starts true. These are two separate flags.
     */
    public boolean notifyEnabled = false;

    public String md5;
    public String referer;
    public String cookie;
    public String userAgent;
    public String mimeType;
    public String sourceUrl;
    public String pageUrl;
    public String title;
    public String description;
    public String filePath;
    /**
     * extra and tag start as empty strings, while the other string fields in this group start
     * null.
     */
    public String extra = "";
    public String tag = "";
    public String extension = null;
    public String category = null;
    public String packageName = null;
    public String name = null;
    public String label = null;
    public String subtitle = null;
    public String hash = null;

    public byte fileType;
    public byte mode = 0;

    // request fields read by DownloadManager when the task is queued
    public int taskId = -1;
    /**
     * taskId just above starts at -1, while these numeric request fields start at 0.
     */
    public int taskType = 0;
    public int fromWhere = 0;
    public int eventType = 0;
    public int extFlags = 0;
    public int videoType = 0;
    public int quality = 0;
    public int source = 0;
    public long fileSize = 0;
    public String fileFolder;
    public String webUrl;
    public String urlBeforeRedirect;
    public String postData;
    public String iconUrl;
    public String sourceTag;
    public String customTag;
    public String channel;
    public String channelPkgName;
    public String divideSectionPos;
    public String extraData;
    public String extraParam;
    public String confirmExtra;
    public String displayName;
    public String safeUrl;
    public String originalUrl;
    public String targetMarketPackage;
    /**
     * In this block, needNetworkConfirm, useTaskManager, needNotification, showInList,
     * showCompleteNotice and showToast start true, and the remaining booleans start false.
     */
    public boolean needNetworkConfirm = true;
    public boolean useTaskManager = true;
    public boolean showUi = false;
    public boolean isPluginTask = false;
    public boolean keepHidden = false;
    public boolean directDownload = false;
    public boolean needNotification = true;
    public boolean autoOpen = false;
    public boolean replaceExisting = false;
    public boolean isPostRequest = false;
    public boolean showInList = true;
    public boolean showCompleteNotice = true;
    public boolean showToast = true;
    public boolean isCompleted = false;
    // pre-download chooser: a resumed task, the direct address, the market's source tags
    public boolean isResume = false;
    public String directUrl;
    public String relativeFileName;
    public String versionName;
    public String marketFrom;
    public String tbsSource;
    // pre-download dialog: the md5 and security checks' findings
    public int actionType = 0;
    public int safeLevel = 0;
    public boolean hasSoftInfo = false;
    public boolean attachObserver = false;
    public String displayUrl;
    public String downloadUrl;
    /**
     * These fields have the same types as listener and callback above, but they are separate
     * fields. Setting one does not set the others.
     */
    public TaskListener taskCallback;
    public DownloadManager.TaskCancelCallback cancelCallback;
    public DownloadManager.TaskCancelCallback taskState;

    /**
     * Null or empty input leaves the current name untouched. Otherwise a name that does not end in
     * .apk in any case gets the suffix: "game" becomes "game.apk", "notes.txt" becomes
     * "notes.txt.apk", and "App.APK" is stored unchanged.
     */
    public void setFileName(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            // 检查并补全 .apk 扩展名
            if (!fileName.toLowerCase().endsWith(".apk")) {
                fileName += ".apk";
            }
            this.fileName = fileName;
        }
    }

    // ==================== TaskListener 接口 ====================
    public interface TaskListener
    {
        /**
         * 任务被取消
         * @param task 被取消的任务
         */
        void onTaskCancelled(DownloadTask task);

        /**
         * 任务创建成功
         * @param task 创建的任务
         */
        void onTaskCreated(DownloadTask2 task);
    }
}
