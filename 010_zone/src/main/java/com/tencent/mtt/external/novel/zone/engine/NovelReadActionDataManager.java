/*
 * Tracks one reading session per book and turns it into a stored read-action record that is then
 * reported. recordRead opens a session, first flushing any open session for a different book, and
 * collects distinct chapter ids. flushRecord, reached through recordRead or flushForBook, closes
 * the session: it saves a record, trims stored records past about 100, and reports the stored
 * records when online, clearing the store after a report. The constructor clears the store when
 * the saved data version string sorts below the one it then writes.
 */
package com.tencent.mtt.external.novel.zone.engine;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.imagecache.core.datasource.DataSource;
import com.tencent.common.imagecache.core.datasource.DataSubscriber;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.browser.db.user.ReadActionBean;
import com.tencent.mtt.external.novel.base.cache.ReadActionRepository;
import com.tencent.mtt.external.novel.base.cache.ReadActionReporter;
import com.tencent.mtt.external.novel.base.model.ReadActionRecord;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class NovelReadActionDataManager {

    /**
     * Empty means no open session; recordRead and flushForBook compare against it ignoring case.
     */
    String bookId = "";

    long startTimeMillis;

    /**
     * Captured together with startTimeMillis so flushRecord can derive the end time from elapsed
     * time, which wall-clock changes during the session do not affect.
     */
    long startElapsedRealtime;

    final HashSet<Integer> serialIds = new HashSet<Integer>(); // 阅读目录记录
    int lastSerialId = 0;
    /**
     * Set by any call whose three serial values are all positive; it lets a call whose index
     * equals the count add a chapter only after earlier reading in this session.
     */
    boolean hasValidRecord = false;

    ReadActionRepository dataSource = null;
    ReadActionReporter reporter = null;

    public NovelReadActionDataManager(ReadActionRepository source, ReadActionReporter reporter) {
        this.dataSource = source;
        this.reporter = reporter;

        // compareTo is positive when the stored version sorts before the literal, so only that
        // case clears stored actions; any other differing value is just overwritten.
        int curTableSign = "6702431".compareTo(NovelInterfaceImpl.getInstance().sContext.settings.getReadActionDataVersion());
        if(curTableSign != 0) {
            if (curTableSign > 0) {
                refreshDataSource();
            }

            // 记录当前版本
            NovelInterfaceImpl.getInstance().sContext.settings.setReadActionDataVersion("6702431");
        }
    }

    private void saveReadAction(final ReadActionRecord aRecord) {
        // keep at most about 100 stored actions: drop the oldest one once the count exceeds it
        getDao().subscribe(new DataSubscriber<Long>() {

            @Override
            protected void onFailure(DataSource<Long> source) { }

            @Override
            protected void onNewResult(DataSource<Long> source) {
                Long count = source.getResult();
                LogUtils.t("NovelReadActionDataManager","insertNovelReadActionAsync queryNovelReadActionCount result:" +count);
                // A null count skips trimming. The insert below is issued without waiting for this
                // query.
                if(count != null && count > 100) {
                    dataSource.queryOldestReadActions().subscribe(new DataSubscriber<ArrayList<ReadActionBean>>() {
                        @Override
                        protected void onFailure(DataSource<ArrayList<ReadActionBean>> source) { }

                        @Override
                        protected void onNewResult(DataSource<ArrayList<ReadActionBean>> source) {
                            ArrayList<ReadActionBean> tmpList = source.getResult();
                            if(tmpList != null && tmpList.size() > 0) {
                                dataSource.deleteReadAction(tmpList.get(0));
                            }
                        }
                    });
                }
            }
        });

        LogUtils.t("NovelReadActionDataManager","insertNovelReadActionAsync " + aRecord);
        dataSource.insertReadAction(aRecord);
    }

    private void flushRecord() {
        // A session with no counted chapters is dropped without saving, but its state is still
        // reset below.
        if (!this.serialIds.isEmpty()) {
            ReadActionRecord readAction = new ReadActionRecord();
            long stopRealTimeMillis = SystemClock.elapsedRealtime();
            // wall-clock stop time derived from the monotonic clock
            long stopTimeSeconds = startTimeMillis - startElapsedRealtime + stopRealTimeMillis;
            stopTimeSeconds /= 1000L;

            readAction.endTime = stopTimeSeconds;
            readAction.date = ActivityUtils.formatDate(0L,
                    "yyyyMMdd");
            readAction.bookId = this.bookId;
            readAction.serialCount = this.serialIds.size();
            readAction.startTime = this.startTimeMillis / 1000L;
            readAction.lastSerialId = this.lastSerialId;

            saveReadAction(readAction);

            reportUnsentActions();
        }

        // Reset so the next recordRead call opens a fresh session with new start times.
        this.bookId = "";
        this.startTimeMillis = 0L;
        this.startElapsedRealtime = 0L;
        this.serialIds.clear();
        this.lastSerialId = 0;
        this.hasValidRecord = false;
    }

    private com.tencent.mtt.common.dao.async.AsyncOperation getDao() {
        return dataSource.queryReadActionCount();
    }

    public void reportUnsentActions() {
        dataSource.queryAllReadActions().subscribe(new DataSubscriber<ArrayList<ReadActionBean>>() {

            @Override
            protected void onNewResult(DataSource<ArrayList<ReadActionBean>> task) {
                List<ReadActionBean> sendList = task.getResult();
                ArrayList<ReadActionBean> tmp_list = new ArrayList<ReadActionBean>();
                tmp_list = ReadActionListUtils.Companion.collectInto(sendList, tmp_list);
                // A null result from collectInto is ignored, so nothing is logged or sent.
                if (tmp_list != null) {
                    LogUtils.t("NovelReadActionDataManager", "reportUserReadAction: " + tmp_list.size());
                    if (tmp_list.size() > 0 && Apn.isNetworkConnected()) {
                        reporter.report(tmp_list);
                        // Clears every stored action after the list goes to the reporter. Nothing
                        // is cleared when the list is empty or the network is down, so those
                        // records stay for a later call.
                        refreshDataSource();
                    }
                }
            }

            @Override
            protected void onFailure(DataSource task) {
            }
        });
    }

    public void flushForBook(String book) {
        if (!TextUtils.isEmpty(book) && book.equalsIgnoreCase(this.bookId))
            flushRecord();
    }

    public void recordRead(String book, int serialId, int serialCount, int serialIndex) {
        LogUtils.t("NovelReadActionDataManager", "record(" + book + ", " + serialId + ", " + serialCount + ", " + serialIndex + ")");
        if (TextUtils.isEmpty(book))
            return;

        // Switching to another book closes the previous book's session before the new one starts.
        if (!TextUtils.isEmpty(this.bookId) && !this.bookId.equalsIgnoreCase(book)) {
            flushRecord();
        }

        if (TextUtils.isEmpty(this.bookId)) {
            this.bookId = book;
            this.startTimeMillis = System.currentTimeMillis();
            this.startElapsedRealtime = SystemClock.elapsedRealtime();
        }

        if (serialId > 0 && serialCount > 0 && serialIndex > 0) {
            // Example: index 1 of 10 adds the chapter at once. Index 10 of 10 adds it only if
            // hasValidRecord is already true. Index 5 of 10 only updates lastSerialId. The set
            // ignores duplicates, so revisiting a chapter does not raise serialCount.
            if (serialIndex == 1 ||
                    (serialIndex > 1 && serialIndex == serialCount && this.hasValidRecord)) {
                this.serialIds.add(serialId);
            }

            this.lastSerialId = serialId;
            this.hasValidRecord = true;
        }

        LogUtils.t("NovelReadActionDataManager", "添加阅读记录 bookid=" + this.bookId + ", serialCount=" + this.serialIds.size());
    }

    void refreshDataSource() {
        dataSource.clearReadActions();
    }
}
