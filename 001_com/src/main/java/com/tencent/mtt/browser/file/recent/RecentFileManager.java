/*
 * Keeps a history of read files as two parallel pipe-separated strings in SettingStore, one of
 * paths and one of read times, with entries at the same index belonging together and the newest
 * first. Adding, removing and clearing each rewrite both strings on TaskExecutor and then notify
 * every registered ChangeListener on the main thread through a main-looper handler. getRecentFiles
 * reads synchronously and returns info for files that still exist. Only if some file is gone does
 * it write back a pruned history on a background thread, without notifying anyone. The listener
 * set is shared between caller threads and the main thread, so every access locks on it.
 */
package com.tencent.mtt.browser.file.recent;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mtt.base.executor.TaskExecutor;
import com.tencent.mtt.browser.file.FSFileInfo;
import com.tencent.mtt.browser.file.FileInfoUtils;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.theme.SettingStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 最近文件管理类
 */
public class RecentFileManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static RecentFileManager instance;

    private RecentFileManager() {
        listeners = new HashSet<RecentFileManager.ChangeListener>();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Locked on itself because listeners can be added or removed from any thread while
     * notifications iterate it on the main thread.
     */
    Set<ChangeListener> listeners = new HashSet<ChangeListener>();
    /**
     * Main-looper handler that delivers onChanged after a background write has finished.
     */
    Handler handler;

    public static interface ChangeListener {
        public void onChanged();
    }

    public static RecentFileManager getInstance() {
        if (instance == null) {
            instance = new RecentFileManager();
        }
        return instance;
    }

    public void addListener(ChangeListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    public void addReadRecord(final String path) {
        AppSettings prefs = AppSettings.getInstance();
        //无痕浏览模式下，不记录阅读记录
        if(prefs.getBoolean("key_incongnito", false)){
            return;
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The read-modify-write runs on TaskExecutor, so the caller returns before the record is
        // saved.
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                String pathStr = SettingStore.getString("ReadRecord_PATHS", "");
                String timeStr = SettingStore.getString("ReadRecord_TIMES", "");
                
                List<String> paths = new LinkedList<String>();
                // The new path and the current time go first, so index 0 is always the most recent
                // read.
                paths.add(path);
                List<String> readTimes = new LinkedList<String>();
                readTimes.add(String.valueOf(System.currentTimeMillis()));

                // Example: stored "a|b|c" with "1|2|3", adding b at time 9 gives paths [b, a, c]
                // and times [9, 1, 3]. If either stored string is empty, the history restarts with
                // only this entry.
                if (!(TextUtils.isEmpty(pathStr) || TextUtils.isEmpty(timeStr))) {
                    // The pipe is escaped because split takes a regular expression, where a bare |
                    // would match the empty string.
                    String[] pathArray = pathStr.split("\\|");
                    String[] timeArray =timeStr.split("\\|");
                    if (pathArray != null && pathArray.length > 0) {
                        for (int i = 0; i < pathArray.length; i++) {
                            String syncStrInfo = pathArray[i];
                            if (!syncStrInfo.equals(path)) {//去掉重复的路径
                                paths.add(syncStrInfo);
                                // Times are matched to paths by index; the bound check avoids
                                // reading past a shorter time array.
                                if(i < timeArray.length){
                                    readTimes.add(timeArray[i]);
                                }
                            }
                        }
                    }
                }
                // Capping at 20 keeps the newest entries; with 21, the last and oldest one is
                // dropped.
                if (paths.size() > 20) {
                    paths = paths.subList(0, 20);
                }
                if (readTimes.size() > 20) {
                    readTimes = readTimes.subList(0, 20);
                }
                int size = paths.size();
                StringBuilder sb = new StringBuilder();
                StringBuilder sbTime = new StringBuilder();
                // Joins with | between items and none after the last, the form split expects on
                // the next read.
                for (int i = 0; i < size; i++) {
                    sb.append(paths.get(i));
                    if (i != size - 1) {
                        sb.append("|");
                    }
                    if(i < readTimes.size()){
                        sbTime.append(readTimes.get(i));
                        if (i != size - 1) {
                            sbTime.append("|");
                        }
                    }
                }
                SettingStore.setString("ReadRecord_PATHS", sb.toString());
                SettingStore.setString("ReadRecord_TIMES", sbTime.toString());
                // Listeners hear of the change only after both strings are stored.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        synchronized (listeners) {
                            for (ChangeListener listener : listeners) {
                                listener.onChanged();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops every stored entry whose path equals any given path, together with its time; with
     * nothing stored it returns without notifying listeners.
     */
    public void removeReadRecords(final List<String> paths) {
        if (paths == null || paths.size() <= 0) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                String pathStr = SettingStore.getString("ReadRecord_PATHS", "");
                String timeStr = SettingStore.getString("ReadRecord_TIMES", "");

                if (TextUtils.isEmpty(pathStr) || TextUtils.isEmpty(timeStr)) {
                    return;
                }

                List<String> rightPaths = new LinkedList<String>();//未被删除的保留下来
                List<String> rightTimes = new LinkedList<String>();

                String[] pathArray = pathStr.split("\\|");
                String[] timeArray = timeStr.split("\\|");
                if (pathArray != null && pathArray.length > 0) {
                    for (int i = 0; i < pathArray.length; i++) {
                        String path = pathArray[i];
                        boolean contains = false;
                        for(String p : paths){
                            if(path.equals(p)){
                                contains = true;
                                break;
                            }
                        }
                        if (!contains) {
                            rightPaths.add(path);
                            if(i < timeArray.length){
                                rightTimes.add(timeArray[i]);
                            }
                        }
                    }
                }



                StringBuilder sb = new StringBuilder();
                StringBuilder sbTime = new StringBuilder();
                int size = rightPaths.size();
                for (int i = 0; i < size; i++) {
                    sb.append(rightPaths.get(i));
                    if (i != size - 1) {
                        sb.append("|");
                    }
                    if(i < rightTimes.size()){
                        sbTime.append(rightTimes.get(i));
                        if (i != size - 1) {
                            sbTime.append("|");
                        }
                    }
                }
                // Both strings are rewritten and listeners notified even when no given path
                // matched.
                SettingStore.setString("ReadRecord_PATHS", sb.toString());
                SettingStore.setString("ReadRecord_TIMES", sbTime.toString());

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        synchronized (listeners) {
                            for (ChangeListener listener : listeners) {
                                listener.onChanged();
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * Runs on the caller's thread and checks each file on disk. Entries for files that no longer
     * exist are dropped from the result. Only then are the kept lists written back on a background
     * thread, without notifying listeners, unless the stored strings have changed since they were read.
     */
    public ArrayList<FSFileInfo> getRecentFiles() {
        // Read on the caller's thread; these originals stay final so the background task can
        // compare against them.
        final String pathStr = SettingStore.getString("ReadRecord_PATHS", "");
        final String timeStr = SettingStore.getString("ReadRecord_TIMES", "");
        final List<String> paths = new LinkedList<String>();//存在的在保留下来
        final List<String> times = new LinkedList<String>();

        ArrayList<FSFileInfo> fileInfos = new ArrayList<FSFileInfo>();
        boolean changed = false;
        if (TextUtils.isEmpty(pathStr) || TextUtils.isEmpty(timeStr)) {
            return fileInfos;
        }
        File f;
        FSFileInfo eldInfo;

        String[] pathArray = pathStr.split("\\|");
        String[] timeArray = timeStr.split("\\|");
        if (pathArray != null && pathArray.length > 0) {
            for (int i = 0; i < pathArray.length; i++) {
                String path = pathArray[i];
                // Empty entries are skipped without setting changed, so they alone never cause a
                // rewrite.
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                f = new File(path);
                if (!f.exists()) {
                    changed = true;
                    continue;
                }
                // A file that exists but yields no info is left out of the result yet kept in the
                // stored history.
                eldInfo = FileInfoUtils.createFileInfo(f);

                if (eldInfo != null) {
                    if(i < timeArray.length){
                        // lastReadTime carries the stored millisecond string as it is, taken from
                        // the same index as the path.
                        Bundle bundle = new Bundle();
                        bundle.putString("lastReadTime", timeArray[i]);
                        eldInfo.extras = bundle;
                    }
                    fileInfos.add(eldInfo);
                }

                paths.add(path);
                if(i < timeArray.length){
                    times.add(timeArray[i]);
                }
            }
        }
        if (changed) {
            TaskExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    // Skips the write if either string changed after being read, so a record added
                    // or removed meanwhile is not overwritten with the older list.
                    if (!pathStr.equals(SettingStore.getString("ReadRecord_PATHS", ""))
                            || !timeStr.equals(SettingStore.getString("ReadRecord_TIMES", ""))) {
                        return;
                    }
                    StringBuilder sb = new StringBuilder();
                    StringBuilder sbTime = new StringBuilder();
                    int size = paths.size();
                    for (int i = 0; i < size; i++) {
                        sb.append(paths.get(i));
                        if (i != size - 1) {
                            sb.append("|");
                        }
                        if(i < times.size()){
                            sbTime.append(times.get(i));
                            if (i != size - 1) {
                                sbTime.append("|");
                            }
                        }
                    }
                    SettingStore.setString("ReadRecord_PATHS", sb.toString());
                    SettingStore.setString("ReadRecord_TIMES", sbTime.toString());

                }
            });

        }
        return fileInfos;
    }

    public void removeListener(ChangeListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * 清空已读记录
     */
    public void clearReadRecords() {
        // Always notifies listeners, even when the history was already empty.
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                SettingStore.setString("ReadRecord_PATHS", "");
                SettingStore.setString("ReadRecord_TIMES", "");

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        synchronized (listeners) {
                            for (ChangeListener listener : listeners) {
                                listener.onChanged();
                            }
                        }
                    }
                });
            }
        });
    }

}
