/*
 * Tracks one reading session of one book at a time and turns it into stored, then reported,
 * read-action records. Page changes feed addReadRecord, which opens a session on the first call
 * for a book, collects the chapters counted as read in serialIds and remembers the last chapter
 * seen. Switching to another book, or flushing the current one, closes the session through
 * flushRecord. flushRecord writes a ReadActionRecord to the repository and then tries to report
 * every stored record. Repository reads finish asynchronously through data-source subscribers,
 * while session state sits in plain instance fields.
 */
package com.tencent.mtt.external.novel.engine;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.imagecache.support.datasource.BaseDataSubscriber;
import com.tencent.common.imagecache.core.datasource.DataSource;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.browser.db.user.ReadActionEntity;
import com.tencent.mtt.common.dao.async.AsyncOperation;
import com.tencent.mtt.external.novel.base.cache.ReadActionReporter;
import com.tencent.mtt.external.novel.base.cache.ReadActionRepository;
import com.tencent.mtt.external.novel.base.model.ReadActionRecord;
import com.tencent.mtt.external.novel.outhost.NovelInterfaceImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class NovelReadActionDataManager {
    String bookId = "";
    long startTimeMillis;
    long startElapsedRealtime;
    /**
     * Distinct chapter ids counted for the current session; its size becomes the record's
     * serialCount, and an empty set means flushRecord stores nothing.
     */
    final HashSet<Integer> serialIds = new HashSet<>();
    int lastSerialId = 0;
    /**
     * Set once any valid page of the session has been recorded; it lets a chapter reached at its
     * last page count only after an earlier page was seen.
     */
    boolean hasPendingRecord = false;

    ReadActionRepository repository = null;
    ReadActionReporter reporter = null;

    public NovelReadActionDataManager(ReadActionRepository rep, ReadActionReporter report) {
        repository = rep;
        reporter = report;
        // Stored read actions from an older data version are dropped before the version is updated
        int result = "6702431".compareTo(NovelInterfaceImpl.getInstance().sContext.settings.getReadActionDataVersion());
        if (result != 0) {
            if (result > 0) {
                clearReadActions();
            }
            NovelInterfaceImpl.getInstance().sContext.settings.setReadActionDataVersion("6702431");
        }
    }

    private void insertReadAction(final ReadActionRecord record) {
        // The count query and the insert below are both issued before either result arrives, so
        // the trimming check sees a count that may not yet include this record.
        getReadActionDao().subscribe(new BaseDataSubscriber<Long>() {
            @Override
            protected void onNewResult(DataSource<Long> dataSource) {
                Long result = dataSource.getResult();
                LogUtils.t("NovelReadActionDataManager", "insertNovelReadActionAsync queryNovelReadActionCount result:" + result);
                // Keeps the store bounded by removing the first stored entry once more than 100 exist
                if (result != null && result > 100) {
                    repository.queryOldestReadActions().subscribe(new BaseDataSubscriber<ArrayList<ReadActionEntity>>() {
                        @Override
                        protected void onNewResult(DataSource<ArrayList<ReadActionEntity>> dataSource) {
                            final ArrayList<ReadActionEntity> list = dataSource.getResult();
                            if (list != null && list.size() > 0) {
                                repository.deleteReadAction(list.get(0));
                            }
                        }

                        @Override
                        protected void onFailure(DataSource<ArrayList<ReadActionEntity>> dataSource) {
                        }
                    });
                }
            }

            @Override
            protected void onFailure(DataSource<Long> dataSource) {
            }
        });

        LogUtils.t("NovelReadActionDataManager", "insertNovelReadActionAsync " + record);
        repository.insertReadAction(record);
    }

    private void flushRecord() {
        if (!serialIds.isEmpty()) {
            ReadActionRecord record = new ReadActionRecord();
            // Derives the end time from the wall-clock start plus the monotonic time elapsed, so
            // clock changes mid-session do not skew it; e.g. start 1,000,000 ms, elapsed 5,000
            // then 65,000 gives (1,000,000 - 5,000 + 65,000) / 1000 = 1060 seconds.
            record.endTime = (startTimeMillis - startElapsedRealtime + SystemClock.elapsedRealtime()) / 1000;
            record.date = ActivityUtils.formatDate(0, "yyyyMMdd");
            record.bookId = bookId;
            record.serialCount = serialIds.size();
            record.startTime = startTimeMillis / 1000;
            record.lastSerialId = lastSerialId;
            insertReadAction(record);
            reportReadActions();
        }

        // The session is reset even when nothing was stored, so the next addReadRecord call starts
        // a fresh session.
        bookId = "";
        startTimeMillis = 0;
        startElapsedRealtime = 0;
        serialIds.clear();
        lastSerialId = 0;
        hasPendingRecord = false;
    }


    private AsyncOperation getReadActionDao() {
       return repository.queryReadActionCount();
    }

    public void reportReadActions() {
        repository.queryAllReadActions().subscribe(new BaseDataSubscriber<ArrayList<ReadActionEntity>>() {
            @Override
            protected void onNewResult(DataSource<ArrayList<ReadActionEntity>> dataSource) {
                final List<ReadActionEntity> readerActionEntityList = dataSource.getResult();
                final ArrayList<ReadActionRecord> readActionList = ReadActionConverter.instance.toReportList(readerActionEntityList, new ArrayList<ReadActionRecord>());

                if (readActionList != null) {
                    LogUtils.t("NovelReadActionDataManager", "reportUserReadAction: " + readActionList.size());

                // The whole stored list goes to the reporter in one call; the store is cleared
                // right after that call, and nothing is cleared when offline.
                if (readActionList.size() > 0 && Apn.isNetworkConnected()) {
                    reporter.reportReadActions(readActionList);
                        clearReadActions();
                    }
                }
            }

            @Override
            protected void onFailure(DataSource<ArrayList<ReadActionEntity>> dataSource) {
            }
        });
    }

    /** The reading page shows page pageIndex (from 0) of pageCount of chapter serialId. */
    public void onPageChanged(String bookId, int serialId, int pageIndex, int pageCount) {
        // Maps the page to the chapter-tracking scheme: pageCount acts as serialCount and the
        // zero-based index becomes one-based, so the first page arrives as serialIndex 1.
        addReadRecord(bookId, serialId, pageCount, pageIndex + 1);
    }

    public void flush(String bookId) {
        flushForBook(bookId);
    }

    public void flushForBook(String bookId) {
        // Book ids are compared ignoring case, and an empty id never matches, so flush with
        // another book's id leaves the session open.
        if (!TextUtils.isEmpty(bookId) && bookId.equalsIgnoreCase(this.bookId)) {
            flushRecord();
        }
    }

    public void addReadRecord(String bookId, int serialId, int serialCount, int serialIndex) {
        LogUtils.t("NovelReadActionDataManager", "record(" + bookId + ", " + serialId + ", " + serialCount + ", " + serialIndex + ")");

        if (!TextUtils.isEmpty(bookId)) {
            // Moving to a different book closes the previous session first, which clears
            // this.bookId so the next check opens a new one.
            if (!TextUtils.isEmpty(this.bookId) && !this.bookId.equalsIgnoreCase(bookId)) {
                flushRecord();
            }

            if (TextUtils.isEmpty(this.bookId)) {
                this.bookId = bookId;
                startTimeMillis = System.currentTimeMillis();
                startElapsedRealtime = SystemClock.elapsedRealtime();
            }

            if (serialId > 0 && serialCount > 0 && serialIndex > 0) {
                // A chapter counts on its first page, or on its last page when a record is already
                // pending; e.g. with 5 pages, opening at page 5 as the very first record only sets
                // lastSerialId, while a later chapter entered at page 5 is counted.
                if (serialIndex == 1 || (serialIndex > 1 && serialIndex == serialCount && hasPendingRecord)) {
                    serialIds.add(serialId);
                }

                lastSerialId = serialId;
                hasPendingRecord = true;
            }
            LogUtils.t("NovelReadActionDataManager", "添加阅读记录 bookid=" + this.bookId + ", serialCount=" + serialIds.size());
        }
    }


    /**
     * Deletes every stored read action; used on a version change and after each report.
     */
    void clearReadActions() {
        repository.clearReadActions();
    }
}
