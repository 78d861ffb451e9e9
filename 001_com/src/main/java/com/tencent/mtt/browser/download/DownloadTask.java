package com.tencent.mtt.browser.download;

import android.text.TextUtils;

import com.tencent.mtt.base.task.TaskObserver;

import java.util.ArrayList;

/**
 * Mutable holder for one download's settings and state; every field is public, and the defaults
 * below apply until the caller overwrites them.
 */
public class DownloadTask
{
    public String url;
    public String savePath;
    public String fileName;
    public ArrayList<String> urls;

    public TaskListener listener;
    public TaskObserver observer;
    public DownloadEngine.TaskCallback callback;

    public int priority = 1;
    public int retryCount = 0;
    public int failedCount = 0;
    public int errorCode = 0;
    public int status;
    public int flags;
    public int notificationId;
    public int maxRetries = 99;
    public int progress = 0;
    public int speed = 0;

    public long startTime = 0;
    public long totalSize;
    public long downloadedBytes = 0;
    public long lastModified = 0;

    public boolean wifiOnly = true;
    public boolean resumable = true;
    public boolean needsConfirm = false;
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
    public boolean notifyEnabled = false;

    public String md5;
    public String referrer;
    public String cookie;
    public String userAgent;
    public String mimeType;
    public String sourceUrl;
    public String pageUrl;
    public String title;
    public String description;
    public String filePath;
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

    /**
     * A null or empty name is ignored and leaves the current fileName unchanged.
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
