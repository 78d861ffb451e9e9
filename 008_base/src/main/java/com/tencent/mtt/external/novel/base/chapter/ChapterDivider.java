/*
 * Imports local novel files into the bookshelf, finds them through a global file scan, and splits
 * each book's cached text into chapters stored through the host's BookStore and NovelCacheBase.
 * openBook is the reading entry point: it reports the cache ready, starts an asynchronous
 * integrity check, or queues a DivideTask on TaskManager. A DivideTask turns reader events into
 * chapters in addChapter, writes them in batches in flushChapters, and posts progress through the
 * cache base's background handler to DivideHandler on the main looper. The handler updates the
 * stored book and tells ChapterListeners -1 for partial progress, then the final result code. The
 * shared state is divideTasks and cacheTasks, keyed by bookId, which openBook,
 * cancelChapterDivision and the handler all read and change.
 */
package com.tencent.mtt.external.novel.base.chapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.download.TaskManager;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.browser.engine.scan.ScanCallback;
import com.tencent.mtt.browser.file.FSFileInfo;
import com.tencent.mtt.browser.file.FilePageParamFactory;
import com.tencent.mtt.browser.file.FileInfoUtils;
import com.tencent.mtt.browser.file.FilePageParam;
import com.tencent.mtt.browser.file.FileScanManager;
import com.tencent.mtt.external.archiver.ArchiverFactory;
import com.tencent.mtt.external.archiver.IMttArchiver;
import com.tencent.mtt.external.novel.base.core.BookStore;
import com.tencent.mtt.external.novel.base.core.ChapterTask;
import com.tencent.mtt.external.novel.base.cache.NovelCacheBase;
import com.tencent.mtt.external.novel.base.core.NovelFileUtils;
import com.tencent.mtt.external.novel.base.core.ReaderFactory;
import com.tencent.mtt.external.novel.base.core.SaveCallback;
import com.tencent.mtt.external.novel.base.core.SaveResult;
import com.tencent.mtt.external.novel.base.core.TaskQueue;
import com.tencent.mtt.external.novel.base.core.TaskScheduler;
import com.tencent.mtt.external.novel.base.core.TxtChapterReader;
import com.tencent.mtt.external.novel.base.model.ChapterContent;
import com.tencent.mtt.external.novel.base.model.ChapterEntry;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.reader.IReader;
import com.tencent.mtt.external.reader.ReaderHelper;
import com.tencent.mtt.external.res.StringRes;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Holds no book data of its own: chapter lists and book rows go to the host's BookStore, cached
 * text and chapter bodies go to its NovelCacheBase, and the cache directory comes from
 * host.storage.
 */
public class ChapterDivider {
    /**** 成员变量 ****/
    private TaskScheduler taskDispatcher;
    /** 正在进行的分章任务列表 bookId->任务实例 */
    HashMap<String, DivideTask> divideTasks;
    /** 正在进行的缓存完整性检查 bookId->任务实例 */
    HashMap<String, Task> cacheTasks;
    
    /**** 外部依赖 ****/
    private ChapterHost host = null;

    /**** 消息处理 ****/
    class DivideHandler extends Handler {
        /**
         * Bound to the main looper, so every message below, and every divideTasks or cacheTasks
         * change made while handling one, happens on the main thread.
         */
        public DivideHandler() {
            super(Looper.getMainLooper());
        }
        @Override
        public void handleMessage(android.os.Message msg) {
            // Message codes: 1 is the final division result, 2 means partial chapters are ready, 3
            // re-registers a scan callback, 4 carries a batch of scanned paths, and 5 ends a cache
            // integrity check. Codes 1 and 2 are posted by DivideTask through NovelCacheBase's
            // background handler. Code 5 is the message openBook builds and hands to
            // checkDataIntegrity. Codes 3 and 4 come from FileScanner.onScanBatch.
            switch (msg.what) {
            // A null batch from the scan service leads here, and the FileScanner is added back as
            // a scan callback on the main thread.
            case 3: {
                // 注册文件扫描回调
                ScanCallback fScanner = (ScanCallback)msg.obj;
                FileScanManager.getInstance().addScanCallback(fScanner);
                break;
            }
            // obj is {FileScanner, String[] paths}, so handleScanResult's database inserts and
            // task dispatches run on the main thread and not inside the scan service's callback.
            case 4: {
                // 一批扫描结果
                Object[] pair = (Object[])msg.obj;
                FileScanner fScanner = (FileScanner)pair[0];
                String[] filePaths = (String[])pair[1];
                fScanner.handleScanResult(filePaths);
                break;
            }
            // arg1 is the total chapter count written so far and obj is {bookInfo, last flushed
            // ChapterEntry}, both from flushChapters. The stored row is reloaded first so fields
            // changed elsewhere survive, and only the count and the last-chapter fields are
            // overwritten. Listeners get -1, meaning some chapters are readable while division
            // continues, and the task stays in divideTasks.
            case 2: {
                // 部分分章完成
                Object[] obj2 = (Object[])msg.obj;
                NovelBookInfo bookInfo = (NovelBookInfo)obj2[0];
                ChapterEntry chapter = (ChapterEntry)obj2[1];
                int chapterNum = msg.arg1;
                // Reads the current database row; when the book is no longer stored nothing is
                // written, but listeners below are still notified.
                NovelBookInfo dbBook = host.getBookStore().queryBook(bookInfo, 2, 0);
                if (dbBook != null) {
                    bookInfo.copyFrom(dbBook);
                    bookInfo.chapterCount = chapterNum;
                    bookInfo.lastChapterOrder = chapter.orderNo;
                    bookInfo.lastSerialId = chapter.serialId;
                    LogUtils.t("NovelTxtUtils", "更新书籍信息 book="+bookInfo+" lastChp="+chapterNum+
                            " : "+chapter.title);
                    host.getBookStore().updateBook(bookInfo);
                }
                
                LogUtils.t("NovelTxtUtils", "MSG_CHP_DIV_PARTIAL bookid="+bookInfo.bookId);
                
                // get and not remove: the same task keeps receiving partial notices until case 1
                // removes it.
                DivideTask task = divideTasks.get(bookInfo.bookId);
                if (task != null) {
                    for (ChapterListener listener : task.listeners) {
                        listener.onDivideFinished(bookInfo.bookId, -1);
                    }
                }
                break;
            }
            // obj is {Boolean incomplete, NovelBookInfo}, filled in by the integrity check that
            // openBook started. The cacheTasks entry is dropped either way. The DivideTask that
            // openBook registered then either finishes at once through message 1 or is queued to
            // run, so in both branches its listeners later hear a result through case 1.
            case 5: {
                // 缓存完整性检查结束
                if (msg.obj instanceof Object[]) {
                    Object[] objs = (Object[])msg.obj;
                    boolean bCacheIncomplete = (Boolean)objs[0];
                    NovelBookInfo bookInfo = (NovelBookInfo)objs[1];
                    cacheTasks.remove(bookInfo.bookId);
                    
                    // Depends on the DivideTask that openBook put under this bookId; when
                    // cancelChapterDivision cancels the check, it removes that entry together with
                    // the queued 5 messages.
                    DivideTask divideTask = divideTasks.get(bookInfo.bookId);
                    
                    //缓存没问题就直接发分章完成消息, 有问题再走分章流程
                    if (!bCacheIncomplete) {
                        LogUtils.t("NovelTxtUtils", "确认分章数据是完整的，无需执行分章，可直接阅读 "+bookInfo);
                        // Reports success (arg1 0) through the normal finish path, which
                        // removes the task from the map; updateTime is kept since no division ran.
                        handler.obtainMessage(1, 0, 0, divideTask).sendToTarget();
                    } else {
                        LogUtils.t("NovelTxtUtils", "缓存不完整，把分章任务加入到TaskManager book="+bookInfo);
                        TaskManager.getInstance().addTask(divideTask);
                    }
                }
                break;
            }
            // arg1 is doDivide's result (0 on success, -2 when cancelled, or an ERROR_ string
            // resource id), or 0 when sent from case 5; obj is the DivideTask. After the result is
            // stored, every still-queued partial (2) message is discarded. A late partial notice
            // therefore cannot overwrite the final chapter count or reach listeners after the
            // final code.
            case 1: {
                // 分章完成
                DivideTask task = (DivideTask)msg.obj;
                NovelBookInfo bookInfo = task.bookInfo;
                // updateTime only moves forward when this result is 0 and the inner ChapterTask
                // recorded an end time.
                if (msg.arg1 == 0 && task.divideTask.getEndTime() > 0) {
                    //分章成功后修改书籍的updateTime
                    NovelBookInfo dbBook = host.getBookStore().queryBook(bookInfo, 2, 0);
                    if (dbBook != null) {
                        bookInfo.copyFrom(dbBook);
                        // Milliseconds are rounded up to seconds. An end time of 12001 ms gives
                        // (12001+999)/1000 = 13, so updateTime*1000 = 13000 is never below the end
                        // time. openBook compares file times against updateTime*1000. With
                        // rounding down to 12, a cache file modified at 12001 ms would look newer
                        // than the division and force another one.
                        bookInfo.updateTime = (task.divideTask.getEndTime()+999)/1000;
                        LogUtils.t("NovelTxtUtils", "更新书籍时间 bookId="+bookInfo.bookId+" updateTime="+
                                ActivityUtils.formatTime(bookInfo.updateTime*1000));
                        host.getBookStore().updateBook(bookInfo);
                    }
                }
                //丢弃尚未处理的部分分章消息
                removeMessages(2);
                LogUtils.t("NovelTxtUtils", "MSG_CHP_DIV_FIN book="+bookInfo+" resultCode="+msg.arg1);
                // Removing the entry ends the task's life here, and a later openBook for the same
                // book builds a fresh DivideTask. When no entry exists, for example after
                // cancelChapterDivision removed it, nobody is notified.
                DivideTask dTask = divideTasks.remove(bookInfo.bookId);
                if (dTask != null) {
                    for (ChapterListener listener : dTask.listeners) {
                        listener.onDivideFinished(bookInfo.bookId, msg.arg1);
                    }
                }
            }
            default:
                break;
            }
        };
    };
    /**
     * One main-looper handler is shared by openBook, FileScanner and all DivideTasks.
     * removeMessages(2) and removeMessages(5) match only on the message code, so they clear those
     * messages for every book at once.
     */
    private DivideHandler handler;

    /**** 实现逻辑 ****/
    public ChapterDivider(ChapterHost host) {
        divideTasks = new HashMap<String, DivideTask>();
        cacheTasks = new HashMap<String, Task>();
        handler = new DivideHandler();

        this.host = host;
        // The scheduler shares the host; every ChapterTask built in this class, whether import,
        // access, scan or chpdiv, is offered to its dispatchTask first.
        taskDispatcher = new TaskScheduler(host);
    }
    
    /**
     * 确认文件可以正常访问
     * 1) 普通文件：存在且不是目录
     * 2) 压缩包内文件：压缩包可打开且未加密
     * 可用时通过pLen[0]返回文件长度
     */
    public static boolean checkFileAvailable(String filePath, long[] pLen/* output used */) {
        // pLen[0] is written only on success and only when the array has room. On failure it keeps
        // its earlier value, which is why importTxtBook seeds it with 0.
        boolean bOK = false;
        // A ':' anywhere in the path sends it down the archive branch, since an index of 0 or more
        // is always below the length.
        int nChar = filePath.indexOf(':');
        if (nChar >= 0 && nChar < filePath.length()) {
            //压缩包文件
            IMttArchiver ar = ArchiverFactory.createArchiver(AppContext.getAppContext(), filePath);
            // The archive's parent must return 8 from openFile and the entry must not be
            // encrypted; the reported length is the entry's own ar.size().
            if (ar != null && ar.getParent().openFile() == 8
                        && !ar.isEncrypted()) {
                bOK = true;
                if (pLen != null && pLen.length > 0) {
                    pLen[0] = ar.size();
                }
            }
        } else {
            //普通文件
            File f = new File(filePath);
            // Missing paths and directories fail. A zero-length file still passes here, so callers
            // that need content must check the returned length.
            if (f.exists() && f.isFile()) {
                bOK = true;
                if (pLen != null && pLen.length > 0) {
                    pLen[0] = f.length();
                }
            }
        }
        return bOK;
    }
    
    /**
     * return: <0: error code; other: left space on cache device
     */
    public long getFreeSpace() {
        // Free bytes on the volume holding the cache directory. Any throwable, such as a null
        // cache directory reaching getAbsolutePath, maps to -2 when the system reports low storage
        // and -3 otherwise, so callers can spot errors by the sign. doRun only logs the value.
        long freeSpace;
        try {
            File cacheDir = host.storage.getCacheDir();
            freeSpace = FileUtils.getSdcardFreeSpace(cacheDir.getAbsolutePath());
        } catch (Throwable t) {
            freeSpace = ConfigUtils2.isLowStorage() ? -2 : -3;
        }
        return freeSpace;
    }

    /**
     * 导入一本txt小说，如果不是txt小说返回null。
     * 注意本函数可能会阻塞，需要在单独的线程中执行
     */
    public NovelBookInfo importTxtBook(String filePath) {
        // Returns null for an empty or missing path, for a type not supported in the host's mode,
        // and for a file that fails checkFileAvailable or reports length 0. A mode other than 0 or
        // 1 accepts nothing.
        NovelBookInfo info = null;
        // do { } while (false) gives a block that break can leave early with info still null.
        do {
            if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                break;
            }
            //判断文件类型
            int fileType = NovelFileUtils.getFileType(filePath);
            boolean bNvlFile = false;
            if (host.mode == 0) {
                bNvlFile = (NovelFileUtils.isSupportedInNovelMode(fileType));
            } else if (host.mode == 1) {
                bNvlFile = (NovelFileUtils.isSupportedInSingleMode(fileType));
            }
            if (bNvlFile) {
                //文件无法打开或长度为0的直接过滤掉
                long[] pLen = new long[]{0};
                // Because pLen starts at 0, a failed check also fails the > 0 test; an archive
                // entry is measured by its entry size.
                boolean bAcceptable = checkFileAvailable(filePath, pLen);
                if (bAcceptable && pLen[0] > 0) {
                    LogUtils.t("NovelTxtUtils", "确认导入一本txt小说: "+filePath);
                    // createBookInfo supplies the bookId that the stats events, the cache task and
                    // the database insert below all share.
                    info = NovelFileUtils.createBookInfo(filePath);
                    {
                        File f = new File(filePath);
                        ChapterStat.logEvent("single_add", info.bookId);
                        ChapterStat.logEvent("single_add", info.bookId, 
                                "txt_file_name", info.bookName);
                        ChapterStat.logEvent("single_add", info.bookId, 
                                "txt_file_dir", f.getParent());
                        ChapterStat.logEvent("single_add", info.bookId, 
                                "txt_file_path", filePath);
                    }
                    //文件一导入就建立缓存文件
                    taskDispatcher.dispatchTask(new ChapterTask(info.filePath, "single_add", host), null);
                }
            }
        } while (false);
        
        // The book row is written only for accepted files, and only after the cache ChapterTask
        // has been handed to the scheduler.
        if (info != null) {
            host.getBookStore().insertBook(info, 0);
        }
        
        return info;
    }
    
    public interface ScanListener {
        /**
         * 扫描结果处理完毕，通知导入的书籍数量
         */
        void onScanCount(int addedFileCount);
    }
    
    /**
     *  开始全局文件扫描
     */
    public void startScan(ScanListener listener) {
        // The scanner is not stored here; its constructor registers it with FileScanManager as
        // both scan callback and page listener and opens the scan page.
        new FileScanner(listener, handler);
    }
    
    /**
     * In this class, -1 comes from handler case 2, and 0, -2 or an ERROR_ resource id come from
     * case 1.
     */
    public interface ChapterListener {
        /**
         * 分章状态通知，resultCode: 0-成功，-1-部分章节已就绪，其他-失败
         */
        void onDivideFinished(String bookId, int resultCode);
    }

    /**
     * Used only by startChapterDivision; onFileReady can receive null when the cache directory is
     * unavailable.
     */
    public interface ChapterDivideListener {
        void onFileReady(File cacheFile);
    }

    /**
     * 准备书籍的缓存文件，完成后回调缓存文件
     */
    public void startChapterDivision(final NovelBookInfo bookInfo, final ChapterDivideListener listener) {
        // The observer passes on getCacheFile's result without checking that the file exists or
        // that the task succeeded.
        final ChapterTask chapterTask = new ChapterTask(bookInfo.filePath, "access", host);
        chapterTask.addObserver(new ChapterTask.DoneObserver() {
            @Override
            public void onTaskDone(Task task) {
                if (listener != null) {
                    listener.onFileReady(getCacheFile(bookInfo.bookId));
                }
            }
        });

        // If the scheduler refuses the task, it goes straight to TaskManager. Either way this
        // method returns at once, and the listener is called when the task is done.
        if (! taskDispatcher.dispatchTask(chapterTask, null)) {
            TaskManager.getInstance().addTask(chapterTask);
        }
    }

    /**
     * Detaches a listener. When none remain, or forceCancel is set, it also marks the DivideTask
     * cancelled. A non-forced cancel only takes effect before the first chapter batch is written
     * (see setCanceled), so a division that has already produced chapters keeps running. The task
     * leaves divideTasks here only when an integrity check was pending; otherwise it stays until
     * its final message 1 arrives.
     */
    public void cancelChapterDivision(String bookId, final ChapterListener listener, boolean forceCancel) {
        DivideTask task = divideTasks.get(bookId);
        LogUtils.t("NovelTxtUtils", "cancelChapterDivision(bookId="+bookId+", listener="+listener
                +", forceCancel="+forceCancel+")");
        
        if (task == null) {
            return;
        }
        //可能只想移除监听器而不撤销整个过程
        if (listener != null) {
            task.listeners.remove(listener);
        }
        if (task.listeners.isEmpty() || forceCancel) {
            //撤销分章
            task.setCanceled(forceCancel);
            Task cTask = cacheTasks.get(bookId);
            if (cTask != null) {
                cTask.cancel();
                cacheTasks.remove(bookId);
                
                // Clears queued integrity-check results of all books, since removeMessages matches
                // only on the code.
                handler.removeMessages(5);
                divideTasks.remove(bookId);
            }
        }
    }

    /**
     * 准备开始阅读，准备小说的缓存，进行缓存数据的一致性检查等
     * return: true - 缓存已可直接阅读，false - 正在异步执行缓存检查或分章，完成后通过listener通知
     */
    public boolean openBook(NovelBookInfo book, ChapterListener listener) {
        // Returns false at once when a task for this book is already registered, after adding the
        // listener to it. Otherwise a new DivideTask is registered first, so later calls join it.
        // The method then queues a full division and returns false when there are no chapters, no
        // updateTime, no cache directory or a newer file time. In every other case it returns true
        // while an integrity check runs; that check's message 5 may still queue a division and
        // later notifies the listener.
        boolean bCacheExists = true;
        boolean bNeedDivide = true;

        do {
            //查询是否有分章任务已经在进行中
            bNeedDivide = !divideTasks.containsKey(book.bookId);
            if (!bNeedDivide) {
                LogUtils.t("NovelTxtUtils", "分章正在进行中 book="+book);
                bCacheExists = false;
                
                //只有存在分章任务中的时候才注册监听器
                DivideTask task = divideTasks.get(book.bookId);
                if (task != null) {
                    task.listeners.add(listener);
                }
                break;
            }
            //创建分章任务
            DivideTask divideTask = divideTasks.get(book.bookId);
            // containsKey was false just above, so get returns null here and a new task is built
            // with this listener every time.
            if (divideTask == null) {
                divideTask = new DivideTask(book);
                divideTask.listeners.add(listener);
            }
            divideTasks.put(book.bookId, divideTask);
            //读取已有的章节列表
            ArrayList<? extends ChapterInfo> vChpList =
                    host.getBookStore().getChapterList(book.bookId);
            // Chapter lists come from BookStore first. If that is empty, the cache base's copy is
            // read and saved back into BookStore so later opens find it there.
            if (vChpList.isEmpty()) {
                vChpList = host.getCacheBase().getChapters(book.bookId);
                host.getBookStore().saveChapterList(book.bookId, vChpList, false, false);
            }

            //已有分章数据时检查缓存是否可用
            if (!vChpList.isEmpty() && book.updateTime != 0) {
                // Without a cache directory, or with updateTime 0 and so no time to compare
                // against, the book falls through to a full division.
                File cacheFile = getCacheFile(book.bookId);
                if (cacheFile != null) {
                    // The largest of the task start time and the original and cache files'
                    // modification times (all in ms) is compared with updateTime, which is in seconds.
                    long fileTime = divideTask.divideTask.getStartTime();
                    fileTime = Math.max(fileTime, new File(book.filePath).lastModified());
                    if (cacheFile.exists()) {
                        fileTime = Math.max(fileTime, cacheFile.lastModified());
                    }
                    // Example: updateTime 100 (seconds) becomes 100000 ms; a source file modified
                    // at 100500 ms exceeds it and the book is divided again, while one modified at
                    // 99000 ms passes.
                    if (fileTime > book.updateTime*1000) {
                        LogUtils.t("NovelTxtUtils", "发现原始txt文件有修改，需要重新分章 "+ActivityUtils.formatTime(book.updateTime*1000)+
                                " -> "+ActivityUtils.formatTime(fileTime));
                    } else {
                        bNeedDivide = false;
                        // 检查txt的缓存文件是否完整，不需要阻塞等待
                        if (!cacheTasks.containsKey(book.bookId)) {
                            LogUtils.t("NovelTxtUtils", "需要检查缓存文件完整性 "+book);
 
                            // The integrity check is asked for a single chapter (limit 1),
                            // starting at the saved reading position.
                            NovelCacheBase.ChapterRequest req = new NovelCacheBase.ChapterRequest(3);
                            req.fromSerialId = book.getReadSerialId();
                            req.limit = 1;
                            {
                                // The check reports back by sending this prepared message 5 to the
                                // handler, whose case 5 reads obj as {Boolean incomplete, book}.
                                Message msgObj = handler.obtainMessage(5);
                                NovelCacheBase.CacheTask cacheTask = host.getCacheBase().checkDataIntegrity(book, 
                                        new Stack<Integer>(),
                                        true,
                                        new HashMap<>(), handler, msgObj, 1, req);
                                // A null result means no check was started, so nothing is stored
                                // in cacheTasks and cancelChapterDivision will find nothing to
                                // cancel for this book.
                                if (cacheTask != null) {
                                    cacheTasks.put(book.bookId, cacheTask);
                                }
                            }                            
                        }
                    }
                }
            } else {
                //没有分章数据，需要进行全本分章
                LogUtils.t("NovelTxtUtils", "尚未执行分章，需要创建分章任务 book="+book);
            }

            //需要分章
            if (bNeedDivide) {
                LogUtils.t("NovelTxtUtils", "把分章任务加入到TaskManager book="+book);
                // Queued on TaskManager; its doRun calls doDivide and posts message 1 with the
                // result.
                TaskManager.getInstance().addTask(divideTask);
            } else {
                LogUtils.t("NovelTxtUtils", "分章已就绪，可以直接展示正文 book="+book);
            }
            // true means text can be shown now. The listener is still registered on the DivideTask
            // and hears from case 1 after the integrity check ends.
            bCacheExists = !bNeedDivide;
        } while (false);
        
        return bCacheExists;
    }
    

    /*****************************************
     *      Novel File Scanner
     *****************************************/ 
    /** 扫描本地文件，导入其中的小说 */
    class FileScanner implements ScanCallback, FilePageParam.PageListener {
        /**
         * Created by startScan. acceptFile marks already-shelved files on the scan page, and
         * handleScanResult imports the paths that onScanBatch delivers, on the main thread.
         */
        HashSet<String> shelfPaths;
        ScanListener listener;
        Handler resultHandler;
        /** [0] 扫描开始的时间 [1] 最后一次过滤文件的时间 */
        long[] scanTimes = new long[]{0, 0};

        public FileScanner(ScanListener listener, Handler resultHandler) {
            super();
            this.listener = listener;
            this.resultHandler = resultHandler;
            // Both times start at construction. acceptFile moves scanTimes[1] on each call, so the
            // logged txt_scan_elapse runs up to the last filtered file, not up to the point the
            // results were handled.
            scanTimes[0]=scanTimes[1] = System.currentTimeMillis();
            
            // 用户书架中的所有文件
            shelfPaths = new HashSet<String>();
            ArrayList<NovelBookInfo> books = host.getBookStore().getAllBooks();
            for (NovelBookInfo nvlBook : books) {
                // Only books with status 0 and a bookId containing a non-digit add their filePath;
                // acceptFile compares plain files and archive entries against these paths.
                if (nvlBook.status == 0) {
                    if (NovelBookInfo.containsNonDigit(nvlBook.bookId))
                        shelfPaths.add(nvlBook.filePath);
                }
            }
            // Both registrations happen after shelfPaths is filled, so the first acceptFile call
            // already sees the complete set.
            FileScanManager.getInstance().addScanCallback(this);
            FileScanManager.getInstance().addPageListener(this);
            // 打开文件窗口
            FilePageParam pageParams = FilePageParamFactory.createForTitle(
                    ResourceUtils.getString(StringRes.novel_scan_title));
            pageParams.extras = new Bundle();
            pageParams.extras.putInt("filework", 51);
            
            ArrayList<FilePageParam> vPage = new ArrayList<FilePageParam>();
            vPage.add(pageParams);
            final Bundle bd = FileInfoUtils.buildListBundle(vPage, false, 2);
            final int nRequest = 102;
            FunctionWindowManager.getInstance().open(105, bd, nRequest);
        }
        //---------- ScanCallback ----------
        public void onScanBatch(String[] files) {
            if (files == null) {
                // Both null and non-null batches move to the main looper. A null batch becomes
                // message 3, which registers this scanner as a scan callback again.
                resultHandler.obtainMessage(3, this).sendToTarget();
            } else {
                resultHandler.obtainMessage(4, new Object[]{this, files}).sendToTarget();
            }
        }
        //---------- FilePageParam.PageListener ----------
        /** 判断文件是否为可导入的小说，全部已在书架中的加上标记 */
        @Override
        public boolean acceptFile(FSFileInfo fInfo) {
            // Called for each file shown on the scan page. A file is accepted when it is a
            // supported, valid novel or an archive holding one. Accepted files whose novels are
            // all already shelved get workmark 1 in their extras. A zero-size file keeps fileType
            // 0, so the mode checks and the archive test see 0 and not its real type.
            LogUtils.t("NovelTxtUtils", "accept(fInfo={"+fInfo.filePath+" @"+fInfo.fileSize+"}) +++++++");
            boolean bAccept = false, bAllInShelf = true;
            int fileType = 0;
            if (fInfo.fileSize > 0) {
                fileType = NovelFileUtils.getFileType(fInfo.fileName);
            }
            boolean bNvlFile = false;
            if (host.mode == 0) {
                bNvlFile = (NovelFileUtils.isSupportedInNovelMode(fileType));
            } else if (host.mode == 1) {
                bNvlFile = (NovelFileUtils.isSupportedInSingleMode(fileType));
            }
            // For a plain novel, bAllInShelf becomes whether its exact path is already on the
            // shelf.
            if (bNvlFile && NovelFileUtils.isValidFile(fInfo.fileName, fInfo.fileSize)) {
                bAllInShelf = shelfPaths.contains(fInfo.filePath);
                bAccept = true;
            }

            // 压缩包
            if (fileType == 2) {
                IMttArchiver ar = ArchiverFactory.createArchiver(AppContext.getAppContext(), fInfo.filePath);
                if (ar != null && ar.openFile() == 8) {
                    //压缩包内有有效的小说才可以加入书籍
                    int nEntCount = 0;
                    int nEntLimit = 1000;
                    Iterator iter = ar.childrens().iterator();
                    while (iter.hasNext()) {
                        // The counter is raised before an entry is read, so at most 1000 entries
                        // are examined. Entry 1001 ends the loop, and an archive whose first valid
                        // novel lies past that point is treated as having none.
                        if ((++nEntCount) > nEntLimit) {
                            //最多只检查这么多文件
                            break;
                        }
                        IMttArchiver cEntry = (IMttArchiver) iter.next();
                        if (cEntry.isEncrypted() || cEntry.isDirectory()) {
                            // 跳过加密文件和目录
                            continue;
                        }
                        String entryName = cEntry.getShortName();
                        long entryLen = cEntry.size();
                        boolean bVaildBook = false;
                        if (host.mode == 0) {
                            bVaildBook = (NovelFileUtils.isSupportedInNovelMode(NovelFileUtils.getFileType(entryName)));
                        } else if (host.mode == 1) {
                            bVaildBook = (NovelFileUtils.isSupportedInSingleMode(NovelFileUtils.getFileType(entryName)));
                        }
                        // The first valid entry not on the shelf settles the answer (accepted, not
                        // all shelved) and stops the loop. Shelved entries only set bAccept and
                        // leave bAllInShelf as it was, which is true unless the plain-file check
                        // set it false.
                        if (bVaildBook && NovelFileUtils.isValidFile(entryName, entryLen)) {
                            // 压缩包内有不在书架中的小说
                            if (!shelfPaths.contains(cEntry.getPath())) {
                                bAccept = true;
                                bAllInShelf = false;
                                break;
                            } else {
                                bAccept = true;
                            }
                        }
                    }
                }
            }
            // Example: an archive whose only valid entry is shelved ends with bAccept and
            // bAllInShelf both true and is marked; a single unshelved entry clears the mark.
            if (bAccept && bAllInShelf) {
                Bundle bundle = new Bundle();
                bundle.putInt("workmark", 1);
                fInfo.extras = bundle;
            }
            LogUtils.t("NovelTxtUtils", "accept(fInfo={"+fInfo.filePath+" @"+fInfo.fileSize+"}) novel="+bAccept+ " allInShelf="+bAllInShelf+"-------");
            // Each filtered file moves this time forward, and handleScanResult reports it as the
            // scan end.
            scanTimes[1] = System.currentTimeMillis();
            return bAccept;
        }
        //---------- 内部辅助 ----------
        public void handleScanResult(String[] files) {
            // Runs on the main thread through message 4. Each existing path of a supported type
            // becomes a book, and an archive adds one book per valid, unencrypted entry. All books
            // go into one insertBooks call at the end, and the listener gets their count. That
            // count includes archive entries while nEligibleFileCount counts files, so the two can
            // differ.
            ArrayList<NovelBookInfo> scanBooks = new ArrayList<NovelBookInfo>();
            int nEligibleFileCount = 0;
            for (String fPath : files) {
                // Empty or vanished paths are skipped and are not counted.
                if (TextUtils.isEmpty(fPath) || !new File(fPath).exists()) {
                    continue;
                }
                //判断文件类型
                int fileType = NovelFileUtils.getFileType(fPath);
                boolean bNvlFile = false;
                if (host.mode == 0) {
                    bNvlFile = (NovelFileUtils.isSupportedInNovelMode(fileType));
                } else if (host.mode == 1) {
                    bNvlFile = (NovelFileUtils.isSupportedInSingleMode(fileType));
                }
                //普通文件
                if (bNvlFile) {
                    nEligibleFileCount ++;
                    LogUtils.t("NovelTxtUtils", "确认导入txt小说: "+fPath);
                    NovelBookInfo info = NovelFileUtils.createBookInfo(fPath);
                    scanBooks.add(info);
                    {
                        File f = new File(fPath);
                        ChapterStat.logEvent("scan_add", info.bookId);
                        ChapterStat.logEvent("scan_add", info.bookId, 
                                "txt_file_name", info.bookName);
                        ChapterStat.logEvent("scan_add", info.bookId, 
                                "txt_file_dir", f.getParent());
                        ChapterStat.logEvent("scan_add", info.bookId, 
                                "txt_file_path", fPath);
                    }
                    // A listener that is also a TaskQueue.QueueListener is passed to
                    // addQueueListener before each dispatch, once per imported file.
                    if (listener instanceof TaskQueue.QueueListener) {
                        taskDispatcher.addQueueListener((TaskQueue.QueueListener)listener);
                    }
                    taskDispatcher.dispatchTask(new ChapterTask(info.filePath, "scan_add", host), null);
                }
                //压缩包文件：导入包内的小说
                if(fileType == 2) {
                    // The plain check and this archive check are independent ifs, so a file
                    // passing both is counted twice and imported both ways.
                    nEligibleFileCount ++;
                    ArrayList<ChapterTask> vFileDO = new ArrayList<ChapterTask>();
                    ArrayList<String[]> vFileTO = new ArrayList<String[]>();
                    IMttArchiver arFile = ArchiverFactory.createArchiver(AppContext.getAppContext(), fPath);
                    // Entries are collected first into parallel lists: vFileDO holds tasks and
                    // vFileTO holds {bookId, bookName, archive path, entry path, size} for stats.
                    // Index i of one always matches index i of the other.
                    if (arFile != null && arFile.openFile() == 8) {
                        //把包内的小说加入队列，扫描结束后再把书籍信息写进数据库
                        List<IMttArchiver> children = (List<IMttArchiver>) (List) arFile.childrens();
                        Iterator<IMttArchiver> iter = children.iterator();
                        while (iter.hasNext()) {
                            IMttArchiver cEntry = iter.next();
                            String entryName = cEntry.getPath();
                            boolean bVaildBook = false;
                            if (host.mode == 0) {
                                bVaildBook = (NovelFileUtils.isSupportedInNovelMode(NovelFileUtils.getFileType(entryName)));
                            } else if (host.mode == 1) {
                                bVaildBook = (NovelFileUtils.isSupportedInSingleMode(NovelFileUtils.getFileType(entryName)));
                            }
                            // Uses the entry's getPath for the type test and for createBookInfo,
                            // unlike acceptFile's getShortName, and validates with
                            // isValidArchiveEntry instead of isValidFile.
                            if (!cEntry.isEncrypted() && bVaildBook
                                    && NovelFileUtils.isValidArchiveEntry(cEntry)) {
                                LogUtils.t("NovelTxtUtils", "确认导入压缩文件内的TXT小说："+entryName);
                                NovelBookInfo bookInfo = NovelFileUtils.createBookInfo(entryName);
                                scanBooks.add(bookInfo);
                                vFileDO.add(new ChapterTask(entryName, "scan_add", host));
                                vFileTO.add(new String[]{bookInfo.bookId, bookInfo.bookName, arFile.getPath(),
                                        cEntry.getPath(), cEntry.size()+""});
                            }
                        }
                    }
                    for (int i=0; i<vFileDO.size(); i++) {
                        String[] infoStr = vFileTO.get(i);
                        ChapterStat.logEvent("scan_add", infoStr[0]);
                        ChapterStat.logEvent("scan_add", infoStr[0], 
                                "txt_file_name", infoStr[1]);
                        ChapterStat.logEvent("scan_add", infoStr[0], 
                                "txt_file_dir", infoStr[2]);
                        ChapterStat.logEvent("scan_add", infoStr[0], 
                                "txt_file_path", infoStr[3]);

                        // Only entries with index 0 to 9 are dispatched now; from index 10 on
                        // bResult stays false. "succ" is logged for every entry that was not
                        // dispatched or whose dispatch returned false. For example, with 12
                        // entries, entries 10 and 11 log it.
                        boolean bResult = false;
                        // 只立即处理前10个
                        if (i < 10) {
                            if (listener instanceof TaskQueue.QueueListener) {
                                taskDispatcher.addQueueListener((TaskQueue.QueueListener)listener);
                            }
                            bResult = taskDispatcher.dispatchTask(vFileDO.get(i), null);
                        }
                        if (!bResult) {
                            ChapterStat.logEvent("scan_add", infoStr[0], "succ");
                        }
                    }
                }
            }
            // 扫描结果统一入库
            host.getBookStore().insertBooks(scanBooks, 0);
            // Called even when nothing was imported, with 0.
            if (listener != null) {
                listener.onScanCount(scanBooks.size());
            }
            {
                // Scan-level stats: the number of eligible files and the time from construction to
                // the last acceptFile call.
                ChapterStat.logEvent("scan", null);
                ChapterStat.logEvent("scan", null, 
                        "txt_file_num", ""+nEligibleFileCount);
                ChapterStat.logEvent("scan", null, 
                        "txt_scan_elapse", ""+(scanTimes[1]-scanTimes[0]));
                ChapterStat.logEvent("scan", null, "succ");
            }
        }
    }

    /** 分章任务 */
    class DivideTask extends Task implements SaveCallback {
        /**
         * Listeners come from openBook. As a HashSet, the same listener added twice is notified
         * once. The handler reads the set for partial and final notices, and openBook and
         * cancelChapterDivision change it.
         */
        public final HashSet<ChapterListener> listeners;

        /**
         * A private copy of the book: flushChapters sets its chapterCount, and the handler copies
         * the database row into it before each update.
         */
        public final NovelBookInfo bookInfo;
        /**
         * The book's current serial id when the task was built; addChapter counts its flush points
         * from here.
         */
        final int baseIndex;

        /**
         * Inner ChapterTask tagged chpdiv, dispatched first in doDivide. Its start time feeds
         * openBook's freshness test, and its end time decides whether handler case 1 moves
         * updateTime.
         */
        final ChapterTask divideTask;
        /**
         * Non-null only while doDivide extracts chapters; setCanceled clears its listener to stop
         * further chapter events.
         */
        IReader reader;
        /**[0-计时起点, 1-首章时间, 2-首字时间] */
        long[] timestamps;
        /** 已写入的章节列表 */
        final ArrayList<ChapterEntry> chapters;
        /**
         * Chapters added since the last flush. Every flush replaces it with a new list, which is
         * why the field is not final.
         */
        ArrayList<ChapterEntry> pendingChapters;
        /**
         * Chapter bodies matching pendingChapters; also the monitor flushChapters waits on until
         * the partial notice is posted.
         */
        final ArrayList<ChapterContent> pendingContents;
        /**
         * Count of non-empty chapters received so far. Each new chapter takes it as serialId,
         * orderNo, chapterIndex and chapterKey, so ids run 1, 2, 3 with no gaps.
         */
        int chapterCount;

        public DivideTask(NovelBookInfo book) {
            chapters = new ArrayList<ChapterEntry>();
            pendingChapters = new ArrayList<ChapterEntry>();
            pendingContents = new ArrayList<ChapterContent>();
            listeners = new HashSet<ChapterListener>();
            bookInfo = new NovelBookInfo();
            
            reader = null;
            timestamps = new long[]{0, 0, 0};
            chapterCount = 0;
            
            bookInfo.copyFrom(book);
            baseIndex = book.getCurSerialId();
            /** 当前章节作为本次分章的基准点 */
            bookInfo.setCurSerialId(baseIndex);
            divideTask = new ChapterTask(bookInfo.filePath, "chpdiv", host);
            
            LogUtils.t("NovelTxtUtils", "已构建分章任务 info="+book+" mInfo="+bookInfo);
        }
        //---------- 分章流程 ----------
        int doDivide() {
            // Returns 0 on success, -2 when cancelled at any checkpoint, or one of the ERROR_
            // resource ids. Cancellation is checked before the cache is built, after it is built,
            // after the reader listener is set, and after extraction. Once cancelled, reader
            // events are ignored. The txt_steps values logged along the way record which branch
            // was taken.
            int result = -2;
            {
                ChapterStat.logEvent("chpdiv", bookInfo.bookId, 
                        "txt_file_name", bookInfo.bookName);
                ChapterStat.logEvent("chpdiv", bookInfo.bookId, 
                        "txt_file_path", bookInfo.filePath);

                if(mCanceled) { 
                    LogUtils.t("NovelTxtUtils", "分章任务被取消10 book="+bookInfo);
                    ChapterStat.logStep("chpdiv", bookInfo.bookId, 
                            "txt_steps", "2");
                } else {
                    timestamps[0] = System.currentTimeMillis();
                    ChapterStat.logStep("chpdiv", bookInfo.bookId, 
                            "txt_steps", "38");
                    // The cache file is checked right after this dispatch returns, and the logged
                    // txt_cache_elapse spans only this call.
                    taskDispatcher.dispatchTask(divideTask, this);
                    ChapterStat.logEvent("chpdiv", bookInfo.bookId, 
                            "txt_cache_elapse", 
                            Long.toString(System.currentTimeMillis()-timestamps[0]));
                    if(mCanceled) { 
                        LogUtils.t("NovelTxtUtils", "分章任务被取消20 book="+bookInfo);
                        ChapterStat.logStep("chpdiv", bookInfo.bookId, 
                                "txt_steps", "2");
                    } else {
                        File cacheFile = getCacheFile(bookInfo.bookId);
                        // No cache directory gives ERROR_CACHE_NULL and a path with no file gives
                        // ERROR_CACHE_MISSING; neither case runs the reader or adds a placeholder
                        // chapter.
                        if (cacheFile == null) {
                            LogUtils.t("NovelTxtUtils", "缓存文件==null book="+bookInfo);
                            ChapterStat.logStep("chpdiv", bookInfo.bookId, 
                                    "txt_steps", "26");
                            result = ERROR_CACHE_NULL;
                        } else if (!cacheFile.exists()) {
                            LogUtils.t("NovelTxtUtils", "缓存文件不存在，可能拷贝/解压失败 book="+bookInfo);
                            ChapterStat.logStep("chpdiv", bookInfo.bookId, 
                                    "txt_steps", "16");
                            result = ERROR_CACHE_MISSING;
                        } else {
                            // A zero-length cache skips the reader entirely and falls through to
                            // the placeholder chapter below.
                            if (cacheFile.length() > 0) {
                                ChapterStat.logStep("chpdiv", bookInfo.bookId, 
                                        "txt_steps", "15");
                                timestamps[0] = System.currentTimeMillis();
                                reader = ReaderFactory.getInstance().createReader(ReaderFactory.READER_TXT, null);
                                ChapterStat.logEvent("chpdiv", bookInfo.bookId, 
                                        "txt_reader_elapse", 
                                        Long.toString(System.currentTimeMillis()-timestamps[0]));
                                if (reader == null) {
                                    LogUtils.t("NovelTxtUtils", "创建reader失败，无法进行txt分章");
                                    ChapterStat.logStep("chpdiv", bookInfo.bookId, 
                                            "txt_steps", "23");
                                    return ERROR_READER_FAILED;
                                }
                                // Each EVENT_CHAPTER bundle carries Title, Content and Progress.
                                // Titles are trimmed and null strings become empty, so addChapter
                                // can drop chapters whose content is empty.
                                reader.setListener(new ReaderHelper.ReaderCallback(reader) {
                                    @Override
                                    public void callbackAction(int evt, Object obj1, Object obj2) {
                                        // Checked on every event, so chapters stop being added
                                        // once setCanceled has run, even if the reader keeps
                                        // calling.
                                        if(mCanceled) { 
                                            return;
                                        }
                                        switch(evt) {
                                        case TxtChapterReader.EVENT_CHAPTER: {
                                            // 分出一个章节
                                            if (timestamps[1] == 0) {
                                                timestamps[1] = System.currentTimeMillis();
                                                ChapterStat.logEvent("chpdiv", bookInfo.bookId, 
                                                        "txt_first_chp_elapse", 
                                                        ""+(timestamps[1]-timestamps[0]));
                                                ChapterStat.logStep("chpdiv", bookInfo.bookId, 
                                                        "txt_steps", "24");
                                            }
                                            Bundle bd = (Bundle)obj1;
                                            String chapterTitle = bd.getString("Title");
                                            String chapterContent = bd.getString("Content");
                                            float readProgress = bd.getFloat("Progress");
                                            chapterTitle = (chapterTitle==null) ? "" : chapterTitle.trim();
                                            chapterContent = (chapterContent==null) ? "" : chapterContent;
                                            addChapter(chapterTitle, chapterContent, readProgress);
                                            break;
                                        }
                                        default:
                                            break;
                                        }
                                    }
                                });
                                // A cancel can arrive between creating the reader and starting
                                // extraction; the reader is finished and released before -2 is
                                // returned.
                                if(mCanceled) { 
                                    LogUtils.t("NovelTxtUtils", "分章任务被取消30 book="+bookInfo);
                                    reader.toFinish();
                                    reader.setListener(null);
                                    reader = null;
                                    ChapterStat.logStep("chpdiv", bookInfo.bookId, 
                                            "txt_steps", "2");
                                    return result;
                                }
                                ChapterStat.logStep("chpdiv", bookInfo.bookId, 
                                        "txt_steps", "17");
                                ChapterStat.logEvent("chpdiv", 
                                        bookInfo.bookId, "txt_file_cache_size", 
                                        Long.toString(cacheFile.length()));
                                timestamps[0] = System.currentTimeMillis();
                                LogUtils.t("NovelTxtUtils", "即将执行NOVELCHAPTEREXTRACT path="+bookInfo.filePath+
                                        " cache="+cacheFile.getAbsolutePath());
                                {
                                    // The reader extracts from the cache file's absolute path, not
                                    // from bookInfo.filePath.
                                    Bundle bd = new Bundle();
                                    bd.putString("FilePath", cacheFile.getAbsolutePath());
                                    // NOVELCHAPTEREXTRACT
                                    reader.doAction(TxtChapterReader.ACTION_CHAPTER_EXTRACT, bd, null);
                                }
                                LogUtils.t("NovelTxtUtils", "NOVELCHAPTEREXTRACT执行返回 path="+bookInfo.filePath+
                                        " cache="+cacheFile.getAbsolutePath());
                                ChapterStat.logEvent("chpdiv", bookInfo.bookId,
                                        "txt_chpdiv_elapse", 
                                        Long.toString(System.currentTimeMillis()-timestamps[0]));
                                ChapterStat.logStep("chpdiv", bookInfo.bookId,
                                        "txt_steps", "18");
                                // The reader is finished and released whether or not the division
                                // was cancelled during extraction.
                                reader.toFinish();
                                reader.setListener(null);
                                reader = null;
                                if(mCanceled) { 
                                    LogUtils.t("NovelTxtUtils", "分章任务被取消40 book="+bookInfo);
                                    ChapterStat.logStep("chpdiv", bookInfo.bookId, 
                                            "txt_steps", "2");
                                    return result;
                                }
                            }
                            // A text that yields no chapters, such as an empty cache, still gets
                            // one chapter that uses the placeholder string as both title and body.
                            // It goes through addChapter like a real chapter.
                            if (pendingChapters.isEmpty() && chapters.isEmpty()) {
                                LogUtils.t("NovelTxtUtils", "未能分出有效章节，可能是0B文件，直接插入假章节 book="+bookInfo);
                                ChapterStat.logStep("chpdiv", bookInfo.bookId,
                                        "txt_steps", "35");
                                String fakeMsg = ResourceUtils.getString(StringRes.novel_chpdiv_empty_chapter);
                                addChapter(fakeMsg, fakeMsg, 0);
                            }
                        
                            //还有没入库的对象，需要保存
                            if (!pendingChapters.isEmpty()) {
                                ChapterStat.logStep("chpdiv", bookInfo.bookId,
                                        "txt_steps", "19");
                                // Writes the last batch that did not reach a flush point;
                                // flushChapters needs pendingChapters to be non-empty, hence the
                                // guard.
                                flushChapters();
                            }

                            if (chapters.isEmpty()) {
                                LogUtils.t("NovelTxtUtils", "分章信息是空的 book="+bookInfo);
                                ChapterStat.logStep("chpdiv", bookInfo.bookId,
                                        "txt_steps", "20");
                                result = ERROR_READER_FAILED;
                            } else {
                                LogUtils.t("NovelTxtUtils", "分章成功 chpNum="+chapters.size()+" book="+bookInfo);
                                ChapterStat.logEvent("chpdiv", bookInfo.bookId,
                                        "txt_serial_num", ""+chapters.size());
                                ChapterStat.logStep("chpdiv", bookInfo.bookId,
                                        "txt_steps", "21");
                                result = 0;
                            }
                        }
                    }
                }
            }
            return result;
        }
        //---------- SaveCallback ----------
        @Override
        public void onContentSaved(SaveResult result) {
            // Called back from saveChapterContent for bodies saved in flushChapters. Only type 2
            // results are used, and they copy start, length and md5 onto the matching written
            // entry.
            LogUtils.t("NovelTxtUtils", "onContentSaved serialId="+result.serialId+" type="+
                    result.type+" start="+result.start+" length="+result.length);
            if (result.type == 2) {
                ChapterEntry chapter = null;
                
                // Locked on chapters because flushChapters appends to the same list under this
                // lock while saves are reporting back.
                synchronized(chapters) {
                    // serialIds are handed out 1, 2, 3 in order, so index serialId-1 is tried
                    // first; serialId 7, for example, looks at index 6. A linear scan is the
                    // fallback when the index is out of range or holds another id.
                    if (result.serialId > 0 && result.serialId <= chapters.size()) {
                        chapter = chapters.get(result.serialId-1);
                    }
                    if (chapter == null
                            || chapter.serialId != result.serialId) {
                        chapter = null;
                        for (ChapterEntry chp2 : chapters) {
                            if (chp2 != null && chp2.serialId == result.serialId) {
                                chapter = chp2;
                                break;
                            }
                        }
                    }
                }
                // The fields are set outside the lock; a result whose serialId matches no entry is
                // ignored.
                if (chapter != null) {
                    chapter.contentStart = result.start;
                    chapter.contentLength = result.length;
                    chapter.md5 = result.md5;
                }
            }
        }
        //---------- 内部辅助 ----------
        void addChapter(String title, String content, float readProgress) {
            // Empty content is logged and dropped without raising chapterCount, so the numbering
            // stays contiguous.
            if (TextUtils.isEmpty(content)) {
                //只有标题 没有正文的章节不保存
                LogUtils.t("NovelTxtUtils", "收到内容长度为0的分章 mChapterId="+chapterCount+" : "+title);
            } else {
                chapterCount++;
                LogUtils.t("NovelTxtUtils", "TXT小说分章 #"+chapterCount+" : "+title+
                        " content_len="+content.length()+" @"+readProgress);
                ChapterContent newChp = new ChapterContent();
                newChp.bookName = bookInfo.bookName;
                newChp.content = content;
                newChp.md5 = Md5Utils.getMD5(content);
                newChp.serialId = chapterCount;
                newChp.chapterIndex = chapterCount;
                newChp.title = title;
                newChp.bookId = bookInfo.bookId;
                newChp.flag = 1;
                newChp.chapterKey = ""+chapterCount;
                pendingContents.add(newChp);

                ChapterEntry catalog = new ChapterEntry();
                catalog.bookId = bookInfo.bookId;
                catalog.serialId = newChp.serialId;
                catalog.orderNo = newChp.serialId;
                catalog.title = newChp.title;
                catalog.chapterKey = newChp.chapterKey;
                catalog.state = 0;
                catalog.valid = true;
                pendingChapters.add(catalog);
                // Flush points depend on the distance from baseIndex. With baseIndex 0, batches
                // are written after chapters 1, 5, 11, 21, 31 and so on; with baseIndex 3, after
                // chapters 4, 8, 14, 24. A distance of 0 or less never matches, so those chapters
                // wait for a later flush or the final one in doDivide.
                int accumulated = chapterCount - baseIndex;
                // 尽快展示第一页
                if (accumulated == 1 || accumulated == 5 || accumulated%10 == 1) {
                    flushChapters();
                }
            }
        }
        //---------- 生命周期 ----------
        @Override
        public void cancel() {
            // Task-level cancel is non-forced, so it has no effect once any chapters have been
            // flushed.
            setCanceled(false);
        }
        public void setCanceled(boolean force) {
            // Takes effect only before the first flush or when forced; after that, a non-forced
            // request is ignored and the division continues.
            if(chapters.isEmpty() || force) {
                mCanceled = true;
                if (reader != null) {
                    reader.setListener(null);
                }
            }
        }
        /**
         * Writes the pending batch and its bodies, then waits up to five seconds for the partial
         * notice to be posted. pendingChapters must be non-empty, since its last element is read
         * first.
         */
        void flushChapters() {
            ChapterEntry lastChapter = pendingChapters.get(pendingChapters.size()-1);
            // Total chapters after this batch; 10 written plus 1 pending gives 11, which becomes
            // chapterCount and message 2's arg1.
            final int lastChapterNum = chapters.size()+pendingChapters.size();
            bookInfo.chapterCount = lastChapterNum;
            LogUtils.t("NovelTxtUtils", "将分章信息写入文件 book="+bookInfo);
            BookStore store = host.getBookStore();
            NovelCacheBase clnt = host.getCacheBase();
            boolean bFirstFlush = chapters.isEmpty();
            // On the first flush chapters is still empty, so BookStore's list is cleared, the
            // cache base's old data for the book is deleted and a new header file is written.
            // Later flushes only rewrite BookStore's list from chapters if it has become empty
            // meanwhile.
            if (bFirstFlush) {
                // 首次写入，清空之前可能的残留数据
                store.saveChapterList(bookInfo.bookId, chapters, false, false);
                clnt.deleteBook(bookInfo.bookId, false);
                clnt.createHeaderFile(bookInfo);
            } else {
                if (store.getChapterList(bookInfo.bookId).isEmpty()) {
                    store.saveChapterList(bookInfo.bookId, chapters, false, false);
                }
            }
            // bFirstFlush is passed on to saveChapters. The list handed over is left untouched
            // afterward because pendingChapters is replaced by a new list, not cleared.
            clnt.saveChapters(bookInfo.bookId, 0, bookInfo.bookName, pendingChapters,
                    bFirstFlush, 0, null, null, null);
            // Appended under the same lock onContentSaved uses, so lookups see either none or all
            // of this batch.
            synchronized (chapters) {
                chapters.addAll(pendingChapters);
            }
            pendingChapters = new ArrayList<ChapterEntry>();
            
            // Bodies are saved with this task as callback; onContentSaved can find their entries
            // because they were just appended to chapters.
            for (ChapterContent content : pendingContents) {
                host.getCacheBase().saveChapterContent(bookInfo.bookId, content, true, this);
            }
            pendingContents.clear();

            //首字耗时统计
            if (timestamps[2] == 0) {
                timestamps[2] = System.currentTimeMillis();
                ChapterStat.logEvent("chpdiv", bookInfo.bookId, 
                        "txt_first_word_elapse", 
                        ""+(timestamps[2]-timestamps[0]));
                ChapterStat.logStep("chpdiv", bookInfo.bookId,
                        "txt_steps", "25");
            }

            {
                final int fLastChapterNum = lastChapterNum;
                final ChapterEntry fLastChapter = lastChapter;
                // The lock is taken before posting, so the runnable's notifyAll cannot run until
                // wait has released it. Without that, a notify arriving before the wait would be
                // lost and the full five seconds spent.
                synchronized(pendingContents) {
                    clnt.backgroundHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 通知部分分章完成
                            handler.obtainMessage(2, fLastChapterNum,
                                    0, new Object[]{bookInfo, fLastChapter}).sendToTarget();
                            synchronized(pendingContents) {
                                pendingContents.notifyAll();
                            }
                        }
                    });
                    // The wait is capped at 5000 ms and an interrupt is ignored, so division
                    // resumes even if the background handler is slow to run the notice.
                    try {
                        // 最多等待5秒后继续分章
                        pendingContents.wait(5000);
                    } catch (InterruptedException e) {
                        // ignored
                    }
                }
            }
        }
        //---------- 实现Task抽象函数 ----------
        public void doRun() {
            {
                ChapterStat.logEvent("chpdiv", bookInfo.bookId);
                ChapterStat.logEvent("chpdiv", bookInfo.bookId,
                        "txt_free_space", ""+getFreeSpace());
                // Runs the whole division on the calling thread; listeners learn the outcome only
                // through message 1 posted below.
                final int result = doDivide();
            
                // Stats name: "succ" for 0, the resolved error string for a positive ERROR_
                // resource id, and "res-2" for a cancel.
                String action = (result == 0) ? "succ" : "res"+result;
                // 失败原因有多个 分别统计
                String resName = (result > 0) ? 
                        ResourceUtils.getString(result) : (action);
                ChapterStat.logEvent("chpdiv", bookInfo.bookId, resName);
                // The final message takes the same route as flushChapters' message 2, through the
                // cache base's background handler, before reaching the main-thread handler.
                host.getCacheBase().backgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.obtainMessage(1, result, 0, DivideTask.this)
                            .sendToTarget();
                    }
                });
            }
        }
    }
    
    /** 书籍的缓存文件，缓存目录不可用时返回null */
    public File getCacheFile(String bookId) {
        // The file is bookId plus an extension chosen by book type: 3 gives .epub, 2 gives .pdf
        // and anything else .txt, so a txt book with id abc maps to abc.txt in the cache
        // directory. Existence is not checked, and null comes back only when the cache directory
        // is null.
        File cacheFile = null;
        File cacheDir = host.storage.getCacheDir();
        String ext = ".txt";
        int bookType = NovelFileUtils.getBookType(bookId); 
        if (bookType == 3) {
            ext = ".epub";
        } else if (bookType == 2) {
            ext = ".pdf";
        }

        if (cacheDir != null) {
            cacheFile = new File(cacheDir, bookId + ext);
        }
        return cacheFile;
    }

    /**
     * doDivide's error results are these string resource ids, which doRun resolves with
     * ResourceUtils.getString. It recognises them by being greater than 0, which keeps them apart
     * from 0 and -2.
     */
    public static final int ERROR_CACHE_NULL = StringRes.novel_chpdiv_cache_null;
    public static final int ERROR_CACHE_MISSING = StringRes.novel_chpdiv_cache_missing;
    public static final int ERROR_READER_FAILED = StringRes.novel_chpdiv_reader_failed;
}
