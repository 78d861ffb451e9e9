/*
 * Collects app-download statistics as a task observer and sends them as events. When an APK
 * download is created or completes, onTaskCreated or onTaskCompleted builds a StatRecord, taking
 * its source from getTaskStatType, and passes it to addRecord. addRecord stamps the time and
 * appends the record to a shared list while holding that list's lock. flushRecords takes the same
 * lock, reports each buffered record with six fields and removes it, so a record is reported at
 * most once. launchTargetIntent is a separate helper that starts an Intent carried in a Bundle.
 */
package com.tencent.mtt.browser.flowctrl;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.browser.download.DownloadTask2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 应用下载统计
 */
public class AppDownloadStatManager extends com.tencent.mtt.base.request.TaskObserverAdapter {
    /**
     * 统计的记录
     */
    public static class StatRecord {
        /**
         * Action "-1" is the default, and addRecord drops any record that still holds it, so a
         * caller must set action for the record to be kept.
         */
        public String action = "-1";
        /**
         * Package-private and set by addRecord to the current time in milliseconds as decimal
         * text, overwriting whatever the caller put there.
         */
        String actionTime = "-1";
        public String source = "-1";
        public String packageName = "";
        public String url = "";
        public String ext = "-1";

        public StatRecord() {
        }
    }

    /**
     * 缓存的所有记录
     */
    ArrayList<StatRecord> records = new ArrayList<>();

    /**
     * 单例
     */
    private static AppDownloadStatManager instance = null;

    /**
     * 统计的数据
     */
    private final String eventName = "MTT_STAT_APP_DOWNLOAD";

    public AppDownloadStatManager() {

    }

    /**
     * 获取实例对象
     *
     * @return AppDownloadStatManager
     */
    public static synchronized AppDownloadStatManager getInstance() {
        // Creates the shared instance on first use; the method-level lock keeps two threads from
        // each creating one.
        if (instance == null) {
            instance = new AppDownloadStatManager();
        }
        return instance;
    }

    /**
     * 从下载任务中获取统计来源类型
     */
    public static String getTaskStatType(DownloadTask2 task) {
        // The checks run in a fixed order, so a task that matches several sources reports the
        // first one: 2, then 9, then 6, then 13. A null task, a non-APK task or a task that
        // matches none returns "-1".
        String retString = "-1";
        if (task != null && task.isApkDownload()) {
            if (task.isStatSource2()) {
                retString = "2";
            } else if (task.isStatSource9()) {
                retString = "9";
            } else if (task.isStatSource6()) {
                retString = "6";
            }else if (task.isStatSource13()){
                retString = "13";
            }
        }
        return retString;
    }

    /**
     * 启动显性Intent
     *
     * @param actionBundle // intent->Parcelable,targetIntent
     */
    public void launchTargetIntent(Bundle actionBundle) {
        if (actionBundle == null) {
            return;
        }
        // Any exception from reading the bundle or starting the activity is caught and logged.
        try {
            Intent targetIntent = actionBundle
                    .getParcelable("targetIntent");
            AppContext.getAppContext().startActivity(targetIntent);
        } catch (Exception e) {
            Log.e("AppDownloadStatManager", "launchTargetIntent failed", e);
        }
    }

    //------------------------------------------------
    // 统计记录管理

    /**
     * 添加统计记录
     *
     * @param record StatRecord
     */
    public void addRecord(StatRecord record) {
        if (record == null) {
            return;
        }
        if (TextUtils.equals(record.action, "-1")) {
            // -1 不统计
            return;
        }

        // The caller's record object itself is stored, not a copy, so this timestamp and any later
        // edits through the caller's reference reach the reported event.
        record.actionTime = "" + System.currentTimeMillis();
        // Adding and flushing both lock on the list itself, so a flush cannot iterate while an
        // entry is being appended.
        synchronized (records) {
            records.add(record);
        }
    }

    /**
     * 上报并清空统计记录
     *
     * @return boolean
     */
    public boolean flushRecords() {
        synchronized (records) {
            if (!records.isEmpty()) {
                // Removing through the iterator during the loop avoids a
                // ConcurrentModificationException and leaves the list empty once every record is
                // reported.
                for (Iterator<StatRecord> iterator = records.iterator(); iterator
                        .hasNext(); ) {
                    StatRecord record = iterator.next();
                    HashMap<String, String> statMap = new HashMap<String, String>();
                    statMap.put("Action", record.action);
                    statMap.put("ActionTime", record.actionTime);
                    statMap.put("Ext", record.ext);
                    statMap.put("PackageName", record.packageName);
                    statMap.put("Source", record.source);
                    statMap.put("Url", record.url);
                    // Each record becomes its own MTT_STAT_APP_DOWNLOAD event; for a completed
                    // download the map holds Action "3", Ext "-1" and the time stamped by
                    // addRecord.
                    StatManager.getInstance().reportEvent(eventName, statMap);
                    iterator.remove();
                }
            }
        }
        // Returns true in every case, including when there was nothing to report.
        return true;
    }

    // ==========================================

    /**
     * @see com.tencent.mtt.base.request.TaskObserverAdapter
     */
    @Override
    public void onTaskCompleted(Task task) {
        super.onTaskCompleted(task);
        // Only APK download tasks are counted; any other task is ignored after the parent callback
        // has run.
        if (!(task instanceof DownloadTask2)) {
            return;
        }

        DownloadTask2 downloadTask2 = (DownloadTask2) task;
        if (!downloadTask2.isApkDownload()) {
            return;
        }

        StatRecord storeRecord = new StatRecord();
        // Action "3" marks completion; ext keeps its default "-1", unlike the creation record,
        // which sets "0".
        storeRecord.action = "3";
        storeRecord.url = downloadTask2.getTaskUrl();
        storeRecord.packageName = downloadTask2.getPackageName();
        storeRecord.source = AppDownloadStatManager.getTaskStatType(downloadTask2);

        addRecord(storeRecord);
    }

    /**
     * @see com.tencent.mtt.base.request.TaskObserverAdapter
     */
    @Override
    public void onTaskCreated(Task task) {
        super.onTaskCreated(task);
        if (!(task instanceof DownloadTask2)) {
            return;
        }

        DownloadTask2 downloadTask2 = (DownloadTask2) task;
        if (!downloadTask2.isApkDownload()) {
            return;
        }

        StatRecord sRecord = new StatRecord();
        // Action "1" marks creation of the download task.
        sRecord.action = "1";
        sRecord.ext = "0";
        sRecord.url = downloadTask2.getTaskUrl();
        sRecord.packageName = downloadTask2.getPackageName();
        sRecord.source = AppDownloadStatManager.getTaskStatType(downloadTask2);

        addRecord(sRecord);
    }
}
