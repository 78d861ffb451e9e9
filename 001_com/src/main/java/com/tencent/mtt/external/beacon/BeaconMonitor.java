/*
 * Counts how often each entrance and exit string is seen in this process and turns the counts into
 * monitor events. countEntrance and countExit add to maps, each guarded by its own lock. A flush
 * drains the maps into "key,value;" records and reports them through StatManager, while a crash, a
 * move to the background or shutdown writes them to a per-process data file instead. The next
 * start reads that file on a background executor, deletes it and reports what it held, so counts
 * outlive a process. One shared instance exists, and it registers itself as a crash listener when
 * created.
 */
package com.tencent.mtt.external.beacon;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.AppEnv;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.boot.browser.BrowserLifecycle;
import com.tencent.mtt.browser.crash.CrashReporter;
import com.tencent.mtt.external.rqd.RQDManager;
import com.tencent.mtt.uifw2.support.util.collection.SimpleMap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BeaconMonitor implements BrowserLifecycle, MonitorListener, RQDManager.CrashStartListener  {
    
    /**
     * Written first in the data file; a file whose first int differs is read as holding no
     * records.
     */
    private int formatVersion = 0xfe;
    private static final String KEY_MONITOR = "monitor";          // 数据格式：key,value;
    
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile BeaconMonitor instance = null;
    private static byte[] instanceLock = new byte[0];
    
    /**
     * Returns the instance without creating it; null until getInstance has run.
     */
    public static BeaconMonitor peekInstance() {
        return instance;
    }
    
    public static BeaconMonitor getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null)
                    instance = new BeaconMonitor();
            }
        }

        return instance;
    }
    
    /**
     * Created on the first count; each of these maps and statusCounts is read and changed only
     * while holding its matching lock below.
     */
    Map<String, Integer> exitCounts = null;
    Map<String, Integer> entranceCounts = null;
    SparseIntArray statusCounts = null;
    
    byte[] exitLock = new byte[0];
    byte[] statusLock = new byte[0];
    byte[] entranceLock = new byte[0];
    
    /**
     * Registering here lets onCrashStart save the counts from the moment the instance exists.
     */
    private BeaconMonitor() {
        
        RQDManager.getInstance().addListener(this);
    }
    
    private String monitorFileName = null;
    /**
     * The name is built once and cached. Colons in the process name become underscores, so a
     * process "app:web" uses "app_web_beacon_monitor.dat", and a null process name gives
     * "_beacon_monitor.dat".
     */
    private File getMonitorFile() {
        
        if (TextUtils.isEmpty(monitorFileName)) {
            
            String processName = ThreadUtils.getCurrentProcessName(AppContext.getAppContext());
            processName = (processName != null) ? processName : "";
            processName = processName.replace(":", "_");
            monitorFileName = processName + "_beacon_monitor.dat";
        }
        
        return new File(ConfigUtils2.getDataDir(), monitorFileName);
    }
    
    /**
     * Joins entries as "key,value;" and closes a record once it reaches 512 characters or at the
     * last entry, so a record can pass 512 by one entry. E.g. {a=1, b=2} gives the single record
     * "a,1;b,2;"; a null or empty map gives an empty list.
     */
    List<String> toRecords(Map<String, Integer> countRecords) {
        
        List<String> records = new ArrayList<String>();
        
        if (countRecords != null) {

            StringBuilder sb = new StringBuilder();
            int count = 0;
            Set<Map.Entry<String, Integer>> entrySet = countRecords.entrySet();
            for (Map.Entry<String, Integer> entry : entrySet) {
                count++;
                String key = entry.getKey();
                sb.append(key).append(",");
                Integer value = entry.getValue();
                sb.append(value.toString()).append(";");
                
                if (sb.length() >= 512 || count == countRecords.size()) {
                    records.add(sb.toString());
                    sb.delete(0, sb.length());
                }
            }
        }
        
        return records;
    }

    @Override
    public void onBeaconStart() {
        
    }

    /** A crash keeps the counts in the file, so that the next start reports them. */
    @Override
    public void onCrashStart() {
        saveToFile();
    }

    /** Starts monitoring: the reporter tells this monitor of its flushes, and last run's counts are reported. */
    public void start() {
        BeaconReporter.getInstance().setMonitorListener(this);
        loadPendingAsync();
    }

    public void flush() {
        onFlushRequested();
    }

    public void setChannelId(String channelId) {
        BeaconReporter.getInstance().setChannelId(channelId);
    }

    /** Drops the entrance and exit counts of the item. */
    public void removeItem(String item) {
        synchronized (entranceLock) {
            if (entranceCounts != null) {
                entranceCounts.remove(item);
            }
        }
        synchronized (exitLock) {
            if (exitCounts != null) {
                exitCounts.remove(item);
            }
        }
    }
    
    /**
     * Sends one event with the record under the "monitor" key; an empty or null record sends
     * nothing.
     */
    protected void reportMonitor(String tag, String metric){
        
        if (!TextUtils.isEmpty(metric)) {
            
            HashMap<String, String> extras = new HashMap<String, String>();
            extras.put(KEY_MONITOR, metric);
            StatManager.getInstance().reportEvent(tag, extras);
        }
    }
    
    /**
     * Each entrance record goes out under the entrance tag and each exit record under the exit
     * tag, one event per record.
     */
    void reportMonitorLists(List<String> entranceRecords, List<String> exitRecords, List<String> statusRecords) {
        
        final String MONITOR_ENTRANCE = "MTT_ENTRANCE_MONITOR";
        final String MONITOR_EXIT = "MTT_EXIT_MONITOR";
        
        for (String record : entranceRecords) {
            
            reportMonitor(MONITOR_ENTRANCE, record);
        }
        
        for (String record : exitRecords) {
            
            reportMonitor(MONITOR_EXIT, record);
        }
    }
    
    /**
     * Empty or null strings are ignored. The first call for a string stores 1 and each later call
     * adds 1, so two calls with "home" leave home=2.
     */
    public void countEntrance(String entrance) {
        
        if (!TextUtils.isEmpty(entrance)) {
            
            synchronized (entranceLock) {
                if (entranceCounts == null) {
                    entranceCounts = new SimpleMap<String, Integer>();
                }

                if (!entranceCounts.containsKey(entrance)) {
                    entranceCounts.put(entrance, 1);
                } else {
                    
                    int count = entranceCounts.get(entrance).intValue() + 1;
                    
                    entranceCounts.put(entrance, count);
                }
            } 
        }
    }
    
    /**
     * Counts the same way as countEntrance, on the exit map under the exit lock.
     */
    public void countExit(String exitInfo) {
        
        if (!TextUtils.isEmpty(exitInfo)) {
            
            synchronized (exitLock) {
                if (exitCounts == null) {
                    exitCounts = new SimpleMap<String, Integer>();
                }

                if (!exitCounts.containsKey(exitInfo)) {
                    exitCounts.put(exitInfo, 1);
                } else {
                    
                    int count = exitCounts.get(exitInfo).intValue() + 1;
                    
                    exitCounts.put(exitInfo, count);
                }
            } 
        }
    }
    
    /**
     * Hook run before every flush and save; it is empty here.
     */
    public void onFlushStart() {
        
    }

    /**
     * These counts are reported on the executor, not written to the file.
     */
    @Override
    public void onFlushRequested() {
        onFlushStart();
        flushCountsAsync();
    }

    /**
     * Reads the three record lists written by saveToFile and reports them. The finally block
     * closes and deletes the file in every case, so a file with a wrong version, a negative count
     * or a read error is dropped unreported, and a good file is reported only once.
     */
    void loadFromFile() {
        File f = getMonitorFile();
        
        DataInputStream dis = null;
        boolean success = false;
        
        List<String> entranceRecords = new ArrayList<String>();
        List<String> exitRecords = new ArrayList<String>();
        List<String> statusRecords = new ArrayList<String>();
        
        if (f != null) {
            try {
                if (f.exists()) {
                    dis = new DataInputStream(FileUtils.openInputStream(f));
                    int ver = dis.readInt();
                    
                    // Returning here still runs finally, so the file is deleted while success
                    // stays false.
                    if (ver != formatVersion)
                        return;
                    
                    int entranceCount = dis.readInt();
                    
                    if (entranceCount < 0)
                        return;
                    
                    for (int i = 0; i < entranceCount; i++) {
                        
                        String record = dis.readUTF();
                        entranceRecords.add(record);
                    }
                    
                    int exitCount = dis.readInt();
                    
                    if (exitCount < 0)
                        return;
                    
                    for (int i = 0; i < exitCount; i++) {
                        
                        String record = dis.readUTF();
                        exitRecords.add(record);
                    }
                    
                    int statusCount = dis.readInt();
                    
                    if (statusCount < 0)
                        return;
                    
                    for (int i = 0; i < statusCount; i++) {
                        
                        String record = dis.readUTF();
                        statusRecords.add(record);
                    }
                    success = true;
                }
            } catch (Exception e) {
            } catch (OutOfMemoryError oom) {
                // An out-of-memory error while reading goes to CrashReporter; the file is still
                // deleted.
                CrashReporter.getInstance().handleOutOfMemory(oom);
            }
            finally {
                FileUtils.closeQuietly(dis);
                FileUtils.deleteQuietly(f);
            }
        }
        
        if (success) {
            reportMonitorLists(entranceRecords, exitRecords, statusRecords);
        }
    }
    
    /**
     * Drains the in-memory counts and writes them to the data file, keeping records already in the
     * file. Each map is turned into records and cleared inside its own lock, so a count added
     * during the save lands in the next drain instead of being lost.
     */
    void saveToFile() {
        // 将两个Counts 集合转换为字符串集合, 同时清空两个Counts集合
        List<String> entranceRecords = new ArrayList<String>();
        synchronized (entranceLock) {
            if (entranceCounts != null) {
                List<String> records = toRecords(entranceCounts);
                entranceRecords.addAll(records);
                entranceCounts.clear();
            }
        } 
        
        List<String> exitRecords = new ArrayList<String>();
        synchronized (exitLock) {
            if (exitCounts != null) {
                List<String> records = toRecords(exitCounts);
                exitRecords.addAll(records);
                exitCounts.clear();
            }
        } 
        
        Map<String, Integer> statusMap = new HashMap<String, Integer>();
        synchronized (statusLock) {
            
            if (statusCounts != null) {
                
                // Keys 0, 1 and 2 of statusCounts map to the three status labels, and a missing
                // key counts as 0. When statusCounts is null, no status records are made.
                statusMap.put("QB_STATUS_FOREGROUND", statusCounts.get(0, 0));
                statusMap.put("QB_STATUS_BACKGROUND", statusCounts.get(1, 0));
                statusMap.put("QB_STATUS_FINISH", statusCounts.get(2, 0));
                
                statusCounts.clear();
            }
        }
        
        // 将 statusCounts 转换为字符串集合
        List<String> statusRecords = toRecords(statusMap);
        
        // 将数据存入文件
        File f = getMonitorFile();
        if (f != null) {
            
            DataOutputStream dos = null;
            try {
                // prependSaved reads the old records before the output stream is opened on the
                // same file, so records from an earlier save are written back ahead of the new
                // ones.
                if (!f.exists()) {
                    f.createNewFile();
                } else {
                    prependSaved(f, entranceRecords, exitRecords, statusRecords);
                }
                
                dos = new DataOutputStream(FileUtils.openOutputStream(f));
 
                // 先写文件格式版本标识
                dos.writeInt(formatVersion);
                
                // 再写入各数据集合
                int entranceCount = entranceRecords.size();
                // Each list is written as its count followed by that many UTF strings, the layout
                // that loadFromFile and prependSaved read back.
                dos.writeInt(entranceCount);
                
                for (int i = 0; i < entranceCount; i++) {
                    dos.writeUTF(entranceRecords.get(i));
                }

                int exitCount = exitRecords.size();
                dos.writeInt(exitCount);
                
                for (int i = 0; i < exitCount; i++) {
                    dos.writeUTF(exitRecords.get(i));
                }
               
                int statusCount = statusRecords.size();
                dos.writeInt(statusCount);
                
                for (int i = 0; i < statusCount; i++) {
                    dos.writeUTF(statusRecords.get(i));
                }
            } catch (Exception e) {
            } catch (OutOfMemoryError oom) {
                CrashReporter.getInstance().handleOutOfMemory(oom);
            }
            finally {
                FileUtils.closeQuietly(dos);
            }
        }
    }
    
    /** Adds the records of an existing file in front of the given lists; an unreadable file adds nothing. */
    private void prependSaved(File f, List<String> entranceRecords, List<String> exitRecords, List<String> statusRecords) {
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(FileUtils.openInputStream(f));
            if (dis.readInt() != formatVersion)
                return;
            // All three lists are read before any is added, so a file that fails partway adds
            // nothing to the caller's lists.
            List<List<String>> saved = new ArrayList<List<String>>();
            for (int s = 0; s < 3; s++) {
                int count = dis.readInt();
                if (count < 0)
                    return;
                List<String> records = new ArrayList<String>();
                for (int i = 0; i < count; i++) {
                    records.add(dis.readUTF());
                }
                saved.add(records);
            }
            entranceRecords.addAll(0, saved.get(0));
            exitRecords.addAll(0, saved.get(1));
            statusRecords.addAll(0, saved.get(2));
        } catch (Exception e) {
        } finally {
            FileUtils.closeQuietly(dis);
        }
    }
    
    /**
     * Returns at once unless ThreadUtils's process check passes; otherwise it reads, deletes and
     * reports the saved file on the AppEnv executor.
     */
    public void loadPendingAsync() {
        
        if (!ThreadUtils.isQQBrowserProcess(AppContext.getAppContext()))
            return;
        
        AppEnv.getInstance().execute(new Runnable() {
            
            public void run() {
                loadFromFile();
            }
        });
    }
    
    /**
     * Drains the counts the same way saveToFile does, on the executor, but reports the records
     * instead of writing them; the file is left alone.
     */
    public void flushCountsAsync() {
        AppEnv.getInstance().execute(new Runnable () {

            @Override
            public void run() {
                
                List<String> entranceRecords = new ArrayList<String>();
                synchronized (entranceLock) {
                    if (entranceCounts != null) {
                        List<String> records = toRecords(entranceCounts);
                        entranceRecords.addAll(records);
                        entranceCounts.clear();
                    }
                } 
                
                List<String> exitRecords = new ArrayList<String>();
                synchronized (exitLock) {
                    if (exitCounts != null) {
                        List<String> records = toRecords(exitCounts);
                        exitRecords.addAll(records);
                        exitCounts.clear();
                    }
                } 
                
                Map<String, Integer> statusMap = new HashMap<String, Integer>();
                synchronized (statusLock) {
                    
                    if (statusCounts != null) {
                        
                        statusMap.put("QB_STATUS_FOREGROUND", statusCounts.get(0, 0));
                        statusMap.put("QB_STATUS_BACKGROUND", statusCounts.get(1, 0));
                        statusMap.put("QB_STATUS_FINISH", statusCounts.get(2, 0));
                        
                        statusCounts.clear();
                    }
                }
                
                List<String> statusRecords = toRecords(statusMap);
                reportMonitorLists(entranceRecords, exitRecords, statusRecords);
            }
            
        });
    }
    
    /**
     * Runs on a new thread rather than the executor, and swallows every Throwable so a failed save
     * cannot end that thread abruptly.
     */
    @Override
    public void flushOnBackground() {
        
        Thread t = new Thread (new Runnable() {
            
            public void run () {
                try {
                    onFlushStart();
                    saveToFile();
                } catch (Throwable e) {
                }
            }
        });
        t.start();
    }
    
    /**
     * Saves the drained counts to the file on the AppEnv executor, for the next start to report.
     */
    @Override
    public void shutdown() {
        AppEnv.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Async flush pending to file
                onFlushStart();
                saveToFile();
            }
         });
    }
}
