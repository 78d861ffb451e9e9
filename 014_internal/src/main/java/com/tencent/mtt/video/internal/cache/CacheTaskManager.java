/*
 * Keeps a registry of running video cache tasks, keyed by the MD5 of each URL, creating them on
 * demand and serving as their storage backend. getOrCreateTask holds the taskMap lock while it
 * does its work. It first looks for an existing task through getTask, which attaches any new
 * owners and restarts it. Failing that, createTask builds one, and the new task is registered,
 * given its owners, prepared and started. On disk, each URL owns a hidden directory named "." plus
 * MD5(url) under the cache directory. detectCacheType reads the file extensions there to choose
 * between segment and ts/m3u8 task types, and the same scan drives migration and cache-directory
 * checks.
 */
package com.tencent.mtt.video.internal.cache;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.video.internal.cache.detect.VideoTypeDetector;
import com.tencent.mtt.video.internal.cache.detect.VideoTypeDetectorFactory;
import com.tencent.mtt.video.internal.engine.SniffConfig;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoTaskExecutor;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheTaskManager implements IWonderCacheTaskMgr, CacheStorage {

    /**
     * Holds tasks keyed by MD5(url), as written by putTask. Although it is a concurrent map,
     * compound steps synchronize on it so that a lookup followed by a create happens as one step.
     */
    Map<String, CacheTask> taskMap = new ConcurrentHashMap();

    private String cacheDir = null;

    /**
     * If the detector already buffered bytes while sniffing, the buffer task is seeded with those
     * bytes and their length and takes the detector's content type. Otherwise an empty buffer task
     * sized maxBufferSize is made. Callers pass 1048576 when nothing usable is on disk and 4194304
     * for any other cache type.
     */
    private BaseCacheTask createTaskFromBuffer(String url, VideoTypeDetector reader, int maxBufferSize) {
        byte[] cacheBytes = readCachedBytes(reader);
        BaseCacheTask task = null;
        if (cacheBytes != null && cacheBytes.length > 0) {
            task = new BufferCacheTask(this, url, cacheBytes, cacheBytes.length);
            if (reader != null && !TextUtils.isEmpty(reader.getContentType())) {
                task.setContentType(reader.getContentType());
            }
        } else {
            task = new BufferCacheTask(this, url, maxBufferSize);
        }
        return task;
    }

    /**
     * Maps cacheType 0 to LinearItemState and 1 to ViewPool. Type -1 is decided from the files
     * already on disk, and any other value becomes a buffer task. For example, cacheType -1 with a
     * directory holding "a.seg" makes detectCacheType return 0, which yields a LinearItemState.
     */
    private BaseCacheTask createTask(String url, String title, String videoId, int cacheType, VideoTypeDetector reader) {
        BaseCacheTask task = null;
        if (cacheType == 0) {
            task = new LinearItemState(this, url, title, videoId);
        } else if (cacheType == 1) {
            task = new ViewPool(this, url, title, videoId);
            // Each ViewPool built here starts with progress set to (-1, 0, 0), and the same call
            // repeats in the disk-detected branch below.
            task.setProgress(-1, 0, 0);
        } else if (cacheType == -1) {
            // Pick the task type from what is already cached for this url
            File taskDir = new File(getCacheDir(), "." + Md5Utils.getMD5(url));
            int type = detectCacheType(taskDir);
            if (type == -1) {
                task = createTaskFromBuffer(url, reader, 1048576);
            } else if (type == 0) {
                task = new LinearItemState(this, url, title, videoId);
            } else {
                task = new ViewPool(this, url, title, videoId);
                task.setProgress(-1, 0, 0);
            }
        } else {
            task = createTaskFromBuffer(url, reader, 4194304);
        }
        // Every branch ends here, so each new task reports back to this manager for both task
        // bookkeeping and storage.
        task.cacheManager = this;
        task.storage = this;
        return task;
    }

    /**
     * Adds every owner to the task and makes the highest-priority owner the main owner. Because
     * only a strictly higher priority replaces the current pick, ties keep the earlier owner. For
     * example, priorities [2, 5, 5] select the second owner. An empty list sets a null main owner.
     */
    private void assignOwners(CacheTask task, ArrayList<IWonderCacheTaskOwner> owners) {
        IWonderCacheTaskOwner topOwner = null;
        Iterator it = owners.iterator();
        while (it.hasNext()) {
            IWonderCacheTaskOwner owner = (IWonderCacheTaskOwner) it.next();
            if (topOwner == null) {
                topOwner = owner;
            } else if (owner.getPriority() > topOwner.getPriority()) {
                topOwner = owner;
            }
            task.addOwner(owner);
        }
        task.setMainOwner(topOwner);
    }

    // Returns 1 for a ts/m3u8 cache, 0 for a segment cache and -1 if nothing is cached.
    private int detectCacheType(File dir) {
        // The scan follows listFiles order and returns on the first matching regular file. A
        // directory holding both ".ts" and ".seg" files therefore reports whichever is listed
        // first. Subdirectories and other file names are skipped.
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null || files.length == 0) {
                return -1;
            }
            File[] entries = files;
            int count = entries.length;
            int index = 0;
            while (index < count) {
                File f = entries[index];
                if (!f.isFile() || (!f.getName().endsWith(".ts") && !f.getName().endsWith(".m3u8"))) {
                    if (!f.isFile() || !f.getName().endsWith(".seg")) {
                        index++;
                    } else {
                        return 0;
                    }
                } else {
                    return 1;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Only a detector whose type is -2 supplies bytes. A null detector, or any other type, yields
     * null, which sends createTaskFromBuffer to its empty-buffer branch.
     */
    private byte[] readCachedBytes(VideoTypeDetector reader) {
        ByteArrayOutputStream cacheBytesOut = null;
        if (reader != null && reader.getType() == -2) {
            cacheBytesOut = reader.getCachedStream();
        }
        return cacheBytesOut != null ? cacheBytesOut.toByteArray() : null;
    }

    // The part after the last dot is the MD5 key under which a running task is stored.
    private boolean hasTaskForName(String name) {
        // Receives a full directory path, so "/cache/.abc" gives the key "abc". A name with no
        // dot, or one ending in a dot, returns false without a lookup.
        int slashIndex = name.lastIndexOf(".");
        if (slashIndex < 0 || slashIndex >= name.length() - 1) {
            return false;
        }
        String key = name.substring(slashIndex + 1);
        CacheTask task = null;
        synchronized (this.taskMap) {
            task = this.taskMap.get(key);
        }
        return task != null;
    }

    /**
     * An empty or null path reports 0 bytes free without querying the storage.
     */
    @Override
    public long getFreeSpace(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        return FileUtils.getSdcardFreeSpace(path);
    }

    @Override
    public CacheSegment newCacheSegment(String segmentUrl, String ts_name, long tag, long size) {
        return new CacheSegmentImpl(segmentUrl, ts_name, tag, size);
    }

    /**
     * The whole lookup-or-create runs under the taskMap lock, so two callers with the same URL
     * share one task. An existing task is returned as it is, and the headers, detector and
     * cacheType passed here are not applied to it. When a bundle is given, it records whether a
     * new task was built.
     */
    public CacheTask getOrCreateTask(int cacheType, String url, String title, String videoId, Map<String, String> map, ArrayList<IWonderCacheTaskOwner> owners, Bundle bundle, VideoTypeDetector reader) {
        BaseCacheTask task = null;
        synchronized (this.taskMap) {
            task = (BaseCacheTask) getTask(url, owners);
            if (bundle != null) {
                bundle.putBoolean("isNewTask", task == null);
            }
            if (task == null) {
                task = createTask(url, title, videoId, cacheType, reader);
                putTask(url, task);
                assignOwners(task, owners);
                task.setHeaders(map);
                task.setDetector(reader);
                task.prepare();
                task.start();
            }
        }
        return task;
    }

    /**
     * The cache type comes from the detector. Type -2 therefore falls into createTask's default
     * branch, producing a 4194304-byte buffer task seeded with the sniffed bytes. The videoId
     * argument is filled with the wonder cache manager's cache directory, and a Referer header is
     * sent only when the detector has a non-empty one.
     */
    public CacheTask createTaskFromRequest(VideoTypeDetector reader) {
        String videoId = VideoManager.getInstance().getWonderCacheManager().getCacheDir();
        Map hashMap = new HashMap();
        CharSequence referUrl = reader.getReferer();
        if (!TextUtils.isEmpty(referUrl)) {
            hashMap.put("Referer", "" + referUrl);
        }
        ArrayList<IWonderCacheTaskOwner> owners = VideoTypeDetectorFactory.getInstance().getOwners(reader);
        return getOrCreateTask(reader.getType(), reader.getUrl(), null, videoId, hashMap, owners, null, reader);
    }

    /**
     * A null owner becomes a null list, so getTask does a plain lookup without adding owners or
     * restarting the task.
     */
    public CacheTask getTaskForOwner(String url, IWonderCacheTaskOwner owner) {
        ArrayList arrayList = null;
        if (owner != null) {
            arrayList = new ArrayList();
            arrayList.add(owner);
        }
        return getTask(url, arrayList);
    }

    /**
     * Owners are attached, and the task is started again, only when the task exists and the owner
     * list is non-empty. A null URL returns null.
     */
    public CacheTask getTask(String url, ArrayList<IWonderCacheTaskOwner> owners) {
        if (url == null) {
            return null;
        }
        CacheTask task = null;
        synchronized (this.taskMap) {
            task = this.taskMap.get(Md5Utils.getMD5(url));
            if (!(owners == null || owners.size() <= 0 || task == null)) {
                assignOwners(task, owners);
                ((BaseCacheTask) task).start();
            }
        }
        return task;
    }

    /**
     * Copies the map under the lock, then pushes the mobile-network setting to each task outside
     * it. A task that throws is skipped so the rest still update. Nothing happens while caching is
     * disabled.
     */
    public void refreshTasks() {
        if (SniffConfig.getInstance().isCacheEnabled()) {
            boolean allowMobileNet = SniffConfig.getInstance().isMobileNetworkAllowed();
            Map cloneMap;
            synchronized (this.taskMap) {
                cloneMap = new ConcurrentHashMap(this.taskMap);
            }
            Iterator it = cloneMap.keySet().iterator();
            while (it.hasNext()) {
                try {
                    ((CacheTask) cloneMap.get((String) it.next())).setAllowMobileNetwork(allowMobileNet);
                } catch (Throwable th) {
                }
            }
        }
    }

    /**
     * Replaces any task already stored under the same URL hash.
     */
    public void putTask(String url, CacheTask task) {
        synchronized (this.taskMap) {
            this.taskMap.put(Md5Utils.getMD5(url), task);
        }
    }

    /**
     * Moves a cache only when the destination holds no recognizable cache and the source does,
     * creating the destination directory if needed. The source type picks the migrator: 0 for
     * segment caches, 1 for ts/m3u8. delayTime is passed through unchanged.
     */
    public void migrateCache(String url, String srcCacheDir, String dstCacheDir, long delayTime) {
        File dstTaskDir = new File(dstCacheDir + "/." + Md5Utils.getMD5(url));
        int dstType = detectCacheType(dstTaskDir);
        if (dstType == -1) {
            File srcTaskDir = new File(srcCacheDir + "/." + Md5Utils.getMD5(url));
            int srcType = detectCacheType(srcTaskDir);
            if (srcType != -1 && (dstTaskDir.exists() || dstTaskDir.mkdirs())) {
                if (srcType == 0) {
                    LinearItemState.migrate(srcTaskDir, dstTaskDir, delayTime);
                } else if (srcType == 1) {
                    ViewPool.migrate(srcTaskDir, dstTaskDir, delayTime);
                }
            }
        }
    }

    /**
     * Accepts only hidden directories that no running task is using. Without a config.dat, or if
     * it fails to load, the directory counts as valid. With a loaded config, it is valid only when
     * its URL is not in use and its type is not 1. For example, type 0 and not in use gives true,
     * type 1 gives false, and any in-use URL gives false.
     */
    public boolean isValidCacheDir(File dir) {
        if (dir != null && dir.isDirectory() && dir.getName().startsWith(".") && !hasTaskForName(dir.getPath())) {
            if (dir.isDirectory()) {
                File configFile = new File(dir.getPath() + "/config.dat");
                if (!(configFile == null || !configFile.exists())) {
                    CacheConfig config = new CacheConfig();
                    if (config.load(new File(dir.getPath() + "/config.dat"))) {
                        boolean notInUse = !isCacheUsing(config.url);
                        if (notInUse && config.type == 1) {
                            return false;
                        }
                        return notInUse;
                    }
                }
            }
            return true;
        }
        return false;
    }

    public CacheTask getTaskByUrl(String url) {
        return getTaskForOwner(url, null);
    }

    public String getCacheDir() {
        return this.cacheDir;
    }

    /**
     * Uses the same codes as detectCacheType: 1 for ts/m3u8, 0 for segments and -1 for none.
     */
    public int getCacheType(String url) {
        return detectCacheType(new File(getCacheDir() + "/." + Md5Utils.getMD5(url)));
    }

    public long getCacheSize() {
        if (TextUtils.isEmpty(this.cacheDir)) {
            return 0;
        }
        return sizeOfPath(new File(this.cacheDir));
    }

    /**
     * Recurses through directories, summing file lengths. A directory whose listing fails adds 0.
     */
    private long sizeOfPath(File f) {
        if (f.isFile()) {
            return f.length();
        }
        long total = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOfPath(child);
            }
        }
        return total;
    }

    /**
     * Differs from userDeleteCacheFile only in the flag passed to CacheCleaner.clean, which here
     * is false.
     */
    public void clear() {
        new CacheCleaner().clean(this.cacheDir, false);
    }

    public void clearDir(File dir) {
        new CacheCleaner().cleanDir(dir);
    }

    public IWonderCacheTask createCacheTask(int cacheType, String url, String title, String videoId, Map<String, String> map, IWonderCacheTaskOwner owner, Bundle bundle) {
        ArrayList owners = new ArrayList();
        owners.add(owner);
        return getOrCreateTask(cacheType, url, title, videoId, map, owners, bundle, null);
    }

    public String parseM3u8LocalDir(String m3u8File) {
        String localDir = null;
        if (!TextUtils.isEmpty(m3u8File) && m3u8File.toLowerCase().endsWith(".m3u8")) {
            FileInputStream fis = null;
            BufferedReader reader = null;
            String segUrl = null;
            try {
                File file = new File(m3u8File);
                if (file.exists() && file.isFile()) {
                    fis = new FileInputStream(file);
                    reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                    String tmpLine = reader.readLine();
                    if (tmpLine == null || !tmpLine.startsWith("#EXTM3U")) {
                        FileUtils.closeQuietly(fis);
                        return null;
                    }
                    boolean containsLocalLink = false;
                    while (tmpLine != null) {
                        // Each scanned line is echoed to standard output.
                        System.out.println(tmpLine);
                        if (tmpLine.startsWith("file:///") || tmpLine.startsWith("/")) {
                            containsLocalLink = true;
                            segUrl = tmpLine;
                            if (segUrl.startsWith("file:///")) {
                                segUrl = segUrl.substring(7);
                            }
                            break;
                        }
                        tmpLine = reader.readLine();
                    }
                    reader.close();
                    fis.close();
                    if (!containsLocalLink) {
                        FileUtils.closeQuietly(fis);
                        return null;
                    }
                    String name = segUrl;
                    int rindex = name.lastIndexOf("/");
                    if (rindex > 0) {
                        localDir = name.substring(0, rindex);
                        FileUtils.closeQuietly(fis);
                        return localDir;
                    }
                    FileUtils.closeQuietly(fis);
                    return localDir;
                }
                FileUtils.closeQuietly(null);
                return null;
            } catch (Exception e) {
                FileUtils.closeQuietly(fis);
                return localDir;
            } catch (Throwable th) {
                FileUtils.closeQuietly(fis);
                throw th;
            }
        }
        return localDir;
    }

    /**
     * Expects a local m3u8 path and deletes the whole directory holding its first local segment.
     * Failures are ignored.
     */
    public void deleteCache(String url) {
        String path = parseM3u8LocalDir(url);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                try {
                    FileUtils.deleteQuietly(file);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * A null or empty value is stored but creates nothing. Otherwise a missing directory is
     * created.
     */
    public void setCacheDir(String dir) {
        this.cacheDir = dir;
        if (!TextUtils.isEmpty(this.cacheDir)) {
            File file = new File(this.cacheDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    public boolean isCacheUsing(String url) {
        return VideoManager.getInstance().getVideoHost().isCacheUsing(url);
    }

    /**
     * Non-m3u8 input is treated as a local file path and returns its length. For an m3u8, the size
     * comes from config.dat in its segment directory. Either case returns -1 when the size cannot
     * be found.
     */
    public long getRealFileSize(String url) {
        long fileSize = -1;
        if (!TextUtils.isEmpty(url)) {
            if (!url.toLowerCase().endsWith(".m3u8")) {
                File file = new File(url);
                if (file != null && file.exists()) {
                    return file.length();
                }
            } else {
                String localDir = parseM3u8LocalDir(url);
                if (!TextUtils.isEmpty(localDir)) {
                    File cfg = new File(localDir + "/config.dat");
                    CacheConfig config = new CacheConfig();
                    if (config.load(cfg)) {
                        fileSize = config.size;
                    }
                }
            }
        }
        return fileSize;
    }

    /**
     * The runnable executes on the task executor, so this returns before shutdown finishes.
     */
    public void shutdown() {
        VideoTaskExecutor.getInstance().execute(new ShutdownRunnable(this));
    }

    /**
     * When removeOwner reports true, the task is dropped from the map under the lock, so the next
     * getOrCreateTask for that URL builds a fresh task. A null task returns false.
     */
    @Override
    public boolean stopCacheTask(IWonderCacheTask task, IWonderCacheTaskOwner owner) {
        if (task == null) {
            return false;
        }
        boolean stopStatus = false;
        synchronized (this.taskMap) {
            stopStatus = ((CacheTask) task).removeOwner(owner);
            String url = ((CacheTask) task).getUrl();
            if (stopStatus && url != null) {
                this.taskMap.remove(Md5Utils.getMD5(url));
            }
        }
        return stopStatus;
    }

    /**
     * Same cleaner as clear, but with the flag set to true.
     */
    public void userDeleteCacheFile() {
        new CacheCleaner().clean(this.cacheDir, true);
    }
}
