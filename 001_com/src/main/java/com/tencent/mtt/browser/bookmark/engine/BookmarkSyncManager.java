/*
 * Keeps the user's bookmarks in step with a remote bookmark service over WUP requests, as a
 * process-wide singleton that is also the callback for every request it sends. Each request
 * carries a type byte and the user id that was current when it was sent; onWUPTaskSuccess drops
 * responses for a user who is no longer current and routes the rest by type. Pending bookmark
 * actions are uploaded first, and a -5 result for any action starts a chain: merge download, local
 * merge, re-upload, then a final mobile download. Downloads compare MD5 digests per bookmark set
 * (map keys 1, 2 and 4 are the mobile, pc and pad sets) and replace local data only when a digest
 * changed. A shared trigger type, reset after most download handlers, decides whether unchanged
 * mobile data is still re-merged and whether the sync callback fires.
 */
package com.tencent.mtt.browser.bookmark.engine;

import MTT.BMActionU;
import MTT.BMUserKey;
import MTT.BookMarkPushCmdS;
import MTT.BookMarkU;
import MTT.BookMarksActionUReq;
import MTT.BookMarksActionURsp;
import MTT.BookMarksUReq;
import MTT.BookMarksURsp;
import MTT.UserPushDataU;

import android.content.ContentValues;
import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.OperationsSerializaUtil;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.utils.UserAgentUtils2;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.base.wup.WupRequestManager;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.account.AccountConst;
import com.tencent.mtt.browser.crash.CrashReporter;
import com.tencent.mtt.browser.push.PushMessageParser;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.SettingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every request built here registers this instance as its callback, so the type byte set on the
 * request is the only link between a request and the handler its response reaches.
 */
public class BookmarkSyncManager implements IWUPRequestCallBack {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile BookmarkSyncManager sInstance;
    private Context context;
    /**
     * Guarded by synchronizing on the list itself, in both the add/remove methods and the notify
     * loops, so listener callbacks run while that lock is held.
     */
    private ArrayList<BookmarkSyncListener> listeners;
    /**
     * These seven constants are sent as the request type byte and are also used as switch labels
     * in the WUP callbacks, so they must stay distinct compile-time constants that fit in a byte.
     */
    private final int typeMobileUpload = 0;
    private final int typeMobileDownload = 1;
    private final int typeActionUpload = 2;
    private final int typePcPadDownload = 3;
    private final int typeMergeDownload = 4;
    private final int typeAllDownload = 5;
    private final int typeUploadThenDownload = 6;
    /**
     * Set after the merged actions are re-uploaded and cleared when the next mobile download
     * completes; while it is true, a further -5 conflict does not start another merge download,
     * which keeps the merge/upload cycle from repeating.
     */
    private boolean requestPending = false;
    /**
     * Receives onSyncFinished only through notifyIfReady; it is set and cleared without a lock.
     */
    private SyncCallback syncCallback;
    /**
     * Starts at the account-change value and returns to it through resetTriggerType, so a download
     * not started by a push handler or doAllBookmarkSync reads as an account change.
     */
    private int triggerType = TYPE_CHANGE_ACCOUNT;
    /**
     * Serializes mergeBookmarksToUserDb, so two merges cannot interleave their clear-then-insert
     * batches on the mobile bookmark table.
     */
    Object lock;

    /**
     * 同步的触发类型
     */
    private static final int TYPE_HANDLESTARTPUSHMSG = 0x01;
    /**
     * Also the reset value; isTriggeredByAccountChange tests for it when the all-download response
     * arrives.
     */
    private static final int TYPE_CHANGE_ACCOUNT = 0x05; // 切换账号时，继续
    /**
     * The only value isTriggeredByPushMsg accepts. TYPE_HANDLESTARTPUSHMSG does not count as a
     * push for the MD5 bypass or the callback.
     */
    private static final int TYPE_HANDLEPUSHMSG = 0x06;

    private BookmarkSyncManager() {
        context = AppContext.getContext();
        listeners = new ArrayList<BookmarkSyncListener>();

        lock = new Object();
    }

    /**
     * Lazily creates the single instance. The second null check inside the class lock stops two
     * threads that both saw null from each building one.
     */
    public static BookmarkSyncManager getInstance() {
        if (sInstance == null) {
            synchronized (BookmarkSyncManager.class) {
                if (sInstance == null) {
                    sInstance = new BookmarkSyncManager();
                }
            }
        }
        return sInstance;
    }

    private void setTriggerType(int type) {
        this.triggerType = type;
    }

    /**
     * Replaces the local mobile bookmarks with the server's set (key 1) in one batch update
     * through the content resolver. It clears the table and inserts every server item, rather than
     * applying a diff. On success it records the server MD5, so an unchanged digest skips the next
     * merge.
     */
    private void mergeBookmarksToUserDb(BookMarksURsp rsp, String user) {
        LogUtils.t(TAG, "mergeBookmarksToUserDB() user = " + user);
        long begin = System.currentTimeMillis();

        // On the first login the merge is skipped once and the flag is cleared, so the local
        // default bookmarks are not wiped before they are imported into the new account.
        if (AccountManager.getInstance().isFirstLogin()) {
            LogUtils.t(TAG, "mergeBookmarksToUserDB() 首次登录不同步书签，以保证把本地默认书签导入到登录的账号");
            AccountManager.getInstance().clearFirstLogin();
            return;
        }

        String serverMd5 = rsp.md5s.get(1);
        String localMd5 = SettingManager.getInstance().getBookmarkSyncMd5();
        // An empty server digest also counts as changed. For example, server "" with local "x"
        // merges, and server "x" with local "x" merges only when the trigger is a push message.
        boolean md5Changed = TextUtils.isEmpty(serverMd5) || !serverMd5.equals(localMd5);
        if (!(md5Changed || isTriggeredByPushMsg())) {
            LogUtils.t(TAG, "mergeBookmarksToUserDB() md5相同，不更新");
            return;
        }
        // Holding the lock around both building and applying the batch makes a second concurrent
        // merge wait until this one has cleared, inserted and reset the trigger.
        synchronized (lock) {
            LogUtils.t(TAG, "mergeBookmarksToUserDB() rsp = " + rsp);
            ArrayList<BookMarkU> listFromServer = rsp.bookmarks.get(1);
            // A null or empty server list changes nothing and stores no MD5, so the local table is
            // never cleared down to nothing here; only the trigger is reset.
            if (listFromServer != null && listFromServer.size() > 0) {
                // Change notifications stay off while the batch runs, and every exit from this
                // block turns them back on and sends a single notifyChange.
                BookmarkManager.getInstance().setNotifyChangeEnabled(false);
                LogUtils.t(TAG, "mergeBookmarksToUserDB() 开始add前，先clear表内数据");
                ArrayList<BookmarkOperation> ops = new ArrayList<BookmarkOperation>();

                // The clear goes first in the batch, so the provider wipes the old rows before any
                // insert from the server list.
                BookmarkOperation clearOp = new BookmarkOperation();
                clearOp.operation = BookmarkOperation.OP_CLEAR;
                ops.add(clearOp);

                int listCount = listFromServer.size();
                for (int i = 0; i < listCount; i++) {
                    // Checked for each item because the account can switch during a long merge. A
                    // switch abandons the whole batch before anything is written and leaves the
                    // MD5 and the trigger untouched.
                    if (!isCurrentUser(user)) {
                        LogUtils.t(TAG, "mergeBookmarksToUserDB() 用户已切换，丢掉回应");
                        BookmarkManager.getInstance().setNotifyChangeEnabled(true);
                        context.getContentResolver().notifyChange(BookmarkUris.BOOKMARK_URI, null);
                        return;
                    }
                    BookMarkU m = listFromServer.get(i);
                    if (m != null) {
                        BookmarkOperation item = new BookmarkOperation();
                        item.operation = BookmarkOperation.OP_INSERT;
                        item.serverId = m.id;
                        item.name = m.name; // name
                        item.url = m.url;
                        item.icon = m.icon; // icon data
                        // Server order looks 1-based and local order 0-based: a server order of 3
                        // is stored as 2.
                        item.order = m.order - 1; // idx
                        item.type = m.type; // type
                        item.createTime = System.currentTimeMillis(); // creation time
                        item.checked = 0; // checked
                        item.reserved = 0; // reserved
                        ops.add(item);
                    }
                }

                ContentValues vs = new ContentValues();
                int count;
                try {
                    // The whole operation list travels to the provider as one serialized byte
                    // array under a single key, so the clear and the inserts are applied in one
                    // update call.
                    vs.put("batch_operation_key", OperationsSerializaUtil
                            .listObjectSerializaToByteArray(ops));
                    count = AppContext.getContext().getContentResolver().update(BookmarkUris.BATCH_MERGE_URI,
                            vs, null, null);
                } catch (RuntimeException e) {
                    BookmarkManager.getInstance().setNotifyChangeEnabled(true);
                    throw e;
                }
                LogUtils.t(TAG, "mergeBookmarksToUserDB() count = " + count);

                // Both helpers run after the batch, whether or not the update reported any rows.
                BookmarkConverter.refreshAfterMerge(context);
                BookmarkConverter.cleanupAfterMerge(context);

                // A count of zero means the batch failed, so the old MD5 is kept and the next sync
                // will try the merge again.
                if (count != 0) {
                    SettingManager.getInstance().setBookmarkSyncMd5(serverMd5);
                } else {
                    LogUtils.t(TAG, "mergeBookmarksToUserDB() 事务处理失败");
                }
                BookmarkManager.getInstance().setNotifyChangeEnabled(true);
                context.getContentResolver().notifyChange(BookmarkUris.BOOKMARK_URI, null);
            }
            resetTriggerType();
        }
        LogUtils.t(TAG, "mergeBookmarksToUserDB() elapsed = " + (System.currentTimeMillis() - begin));
    }

    /**
     * Handles a pc/pad download (typePcPadDownload). Each of the two sets whose server digest is
     * non-empty and differs from the stored one has its table cleared and refilled, and then its
     * new digest is saved.
     */
    private void onDownloadPcAndPadBmCompleted(WUPResponseBase ret) {
        LogUtils.t(TAG, "onDownloadPcAndPadBMCompleted()");
        try {
            SettingManager sm = SettingManager.getInstance();

            Integer code = ret.getReturnCode();
            if (code == null || code.intValue() != 0) {
                return;
            }
            BookMarksURsp rsp = (BookMarksURsp) ret.get("rsp");
            if (rsp == null) {
                return;
            }
            boolean changed = false;

            String serverPcMd5 = rsp.md5s.get(2);
            String localPcMd5 = sm.getPcBookmarkMd5();

            // The pc and pad checks are independent: a response whose pc digest matches can still
            // refresh the pad table, and the reverse.
            if (!TextUtils.isEmpty(serverPcMd5) && !serverPcMd5.equals(localPcMd5)) {
                ArrayList<BookMarkU> listFromServer = rsp.bookmarks.get(Integer.valueOf(2));
                ArrayList<ContentValues> values = BookmarkConverter.toContentValues(listFromServer);
                try {
                    BookmarkManager.getInstance().clearTable("pc_bookmark");
                    BookmarkManager.getInstance().insertBookmarks("pc_bookmark", values, false);
                    sm.setPcBookmarkMd5(serverPcMd5);
                    changed = true;
                } catch (Exception e) {
                }
            }

            String serverPadMd5 = rsp.md5s.get(4);
            String localPadMd5 = sm.getPadBookmarkMd5();
            boolean padChanged = false;
            if (!TextUtils.isEmpty(serverPadMd5) && !serverPadMd5.equals(localPadMd5)) {
                ArrayList<BookMarkU> listFromServer = rsp.bookmarks.get(Integer.valueOf(4));
                ArrayList<ContentValues> values = BookmarkConverter.toContentValues(listFromServer);
                try {
                    BookmarkManager.getInstance().clearTable("pad_bookmark");
                    BookmarkManager.getInstance().insertBookmarks("pad_bookmark", values, false);
                    sm.setPadBookmarkMd5(serverPadMd5);
                    padChanged = true;
                } catch (Exception e) {
                }
            }

            // Last sync time and the sync callback are updated only when a table really changed
            // and the trigger is a push message; listeners are not notified on this path.
            if (changed || padChanged) {
                if ((isTriggeredByPushMsg())) {
                    SettingManager.getInstance().setLastSyncTime(System.currentTimeMillis());
                    notifyIfReady(false);
                }
            }
            resetTriggerType();

        } catch (Exception e) {
            resetTriggerType();
        }
    }

    /**
     * Handles the response to an action upload sent as typeMobileUpload or typeUploadThenDownload.
     * The type decides what to download next. A non-zero code or an exception reports failure to
     * listeners.
     */
    private void onUploadBmThenDownloadCompleted(WUPResponseBase ret, byte type) {
        LogUtils.t(TAG, "onUploadBmThenDownloadCompleted() type = " + type);
        try {
            Integer code = ret.getReturnCode();
            if (code != null && code.intValue() == 0) {
                // A zero return code marks the upload as successful even if some actions come back
                // with a conflict result.
                BookmarkManager.getInstance().getActionManager().onUploadSuccess();
                BookMarksActionURsp rsp = (BookMarksActionURsp) ret.get("rsp");
                if (rsp != null) {
                    LogUtils.t(TAG,
                            "onUploadBmThenDownloadCompleted() rsp = " + rsp.toString());

                    Map<Integer, Integer> result = rsp.results;

                    boolean conflict = false;
                    if (result != null) {
                        Set<Map.Entry<Integer, Integer>> iterator = result.entrySet();
                        for (Iterator<Map.Entry<Integer, Integer>> ir = iterator.iterator(); ir
                                .hasNext();) {
                            Map.Entry<Integer, Integer> entry = ir.next();
                            // A single entry with result -5 is enough to treat the whole upload as
                            // conflicting.
                            if (-5 == entry.getValue().intValue()) {
                                conflict = true;
                                break;
                            }
                        }
                    }

                    // 有冲突
                    if (conflict && !requestPending) {
                        // Starts the merge chain. After an upload-then-download it also fetches
                        // both pc and pad sets, because the all-download that would have covered
                        // them is skipped.
                        doDownloadBookmarksForMerge();
                        // 下pc和pad上来
                        if (typeUploadThenDownload == type) {
                            doDownloadPcAndPadBookmarks(true, true);
                        }
                    } else {
                        // No conflict, or a merge re-upload is already pending: a mobile upload
                        // ends with a mobile download, and an upload-then-download ends with a
                        // full download. Either way the final download is what notifies listeners.
                        if (type == typeMobileUpload) {
                            doDownloadMobileBms(true);
                        } else if (typeUploadThenDownload == type) {
                            doDownloadAllBookmark();
                        }
                    }

                }
            } else {
                // Leaves the recorded actions to the action manager and tells listeners the sync
                // failed.
                BookmarkManager.getInstance().getActionManager().onUploadFail();
                notifySyncFail();
            }
        } catch (Exception e) {
            notifySyncFail();
        }
    }

    /**
     * Handles the final mobile download of a sync. It merges the server's mobile set into the user
     * database, then notifies listeners of success.
     */
    private void onDownloadMobileBmCompleted(WUPResponseBase ret, String user) {
        LogUtils.t(TAG, "onDownloadMobileBmCompleted() user = " + user);
        // Cleared before anything else, so any outcome, including an early return or a failure,
        // ends a pending merge re-upload cycle.
        requestPending = false;
        try {
            Integer code = ret.getReturnCode();
            if (code != null && code.intValue() == 0) {
                BookMarksURsp rsp = (BookMarksURsp) ret.get("rsp");
                // An empty response body returns without telling listeners about success or
                // failure; the finally block still resets the trigger.
                if (rsp == null) {
                    return;
                }
                mergeBookmarksToUserDb(rsp, user);
                notifySyncSuccess();

            } else {
                notifySyncFail();
            }
        } catch (Exception e) {
            notifySyncFail();
        } finally {
            resetTriggerType();
        }
    }

    /**
     * Binds the current user id to the request at send time; onWUPTaskSuccess compares it with the
     * user current when the response arrives.
     */
    private void sendRequest(WUPRequest request) {
        if (request != null) {
            request.setBindObject(AccountManager.getInstance().getCurrentUserId());
            WUPTaskProxy.send(request);
        }
    }

    /**
     * Ids match case-insensitively, and null or empty on both sides also counts as a match. For
     * example, "Abc" matches "abc", and null matches "".
     */
    private boolean isCurrentUser(String user) {
        String currentUser = AccountManager.getInstance().getCurrentUserId();
        return (TextUtils.isEmpty(user) && TextUtils.isEmpty(currentUser))
                || (user != null && user.equalsIgnoreCase(currentUser));
    }

    /**
     * Handles a standalone action upload (typeActionUpload). Success never leads to a download,
     * and failure reaches only the action manager, not the listeners.
     */
    private void onUploadBmActionCompleted(WUPResponseBase ret) {
        LogUtils.t(TAG, "onUploadBmActionCompleted()");
        try {
            Integer code = ret.getReturnCode();
            if (code == null || code.intValue() != 0) {
                BookmarkManager.getInstance().getActionManager().onUploadFail();
                return;
            }
            BookmarkManager.getInstance().getActionManager().onUploadSuccess();
            BookMarksActionURsp rsp = (BookMarksActionURsp) ret.get("rsp");
            if (rsp == null) {
                return;
            }

            LogUtils.t(TAG, "onUploadBmActionCompleted() rsp.toString() = " + rsp.toString());

            Map<Integer, Integer> result = rsp.results;

            boolean conflict = false;
            if (result != null) {
                Set<Map.Entry<Integer, Integer>> iterator = result.entrySet();
                for (Iterator<Map.Entry<Integer, Integer>> ir = iterator.iterator(); ir.hasNext();) {
                    Map.Entry<Integer, Integer> entry = ir.next();
                    if (-5 == entry.getValue().intValue()) {
                        conflict = true;
                        break;
                    }
                }
            }

            // 有冲突，下一次下书签
            if (conflict && !requestPending) {
                // On a conflict only the merge chain runs; without one, this upload ends here.
                doDownloadBookmarksForMerge();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles the full download (typeAllDownload) and refreshes pc, pad and mobile sets in that
     * order, each only if its server digest is non-empty and differs from the stored one.
     */
    private void onDownloadAllBookmark(WUPResponseBase ret, String user) {
        LogUtils.t(TAG, "onDownloadAllBookmark() user = " + user);
        try {
            SettingManager sm = SettingManager.getInstance();
            Integer code = ret.getReturnCode();
            if (code == null || code.intValue() != 0) {
                return;
            }
            BookMarksURsp rsp = (BookMarksURsp) ret.get("rsp");
            if (rsp == null) {
                return;
            }

            // 更新pc书签
            String serverPcMd5 = rsp.md5s.get(2);
            String localPcMd5 = sm.getPcBookmarkMd5();
            if (!TextUtils.isEmpty(serverPcMd5) && !serverPcMd5.equals(localPcMd5)) {
                LogUtils.t(TAG, "onDownloadAllBookmark() pcMd5不同，更新pc书签");

                ArrayList<BookMarkU> listFromServer = rsp.bookmarks.get(Integer.valueOf(2));
                ArrayList<ContentValues> values = BookmarkConverter.toContentValues(listFromServer);
                try {
                    BookmarkManager.getInstance().clearTable("pc_bookmark");
                    BookmarkManager.getInstance().insertBookmarks("pc_bookmark", values, false);
                    sm.setPcBookmarkMd5(serverPcMd5);
                } catch (Exception e) {
                    LogUtils.t(TAG, "onDownloadAllBookmark() 清空、插入pc表过程中抛异常");
                }
            }

            // 更新pad书签
            String serverPadMd5 = rsp.md5s.get(4);
            String localPadMd5 = sm.getPadBookmarkMd5();
            if (!TextUtils.isEmpty(serverPadMd5) && !serverPadMd5.equals(localPadMd5)) {
                LogUtils.t(TAG, "onDownloadAllBookmark() padMd5不同，更新pad书签");
                ArrayList<BookMarkU> listFromServer = rsp.bookmarks.get(Integer.valueOf(4));
                ArrayList<ContentValues> values = BookmarkConverter.toContentValues(listFromServer);
                try {
                    BookmarkManager.getInstance().clearTable("pad_bookmark");
                    BookmarkManager.getInstance().insertBookmarks("pad_bookmark", values, false);
                    sm.setPadBookmarkMd5(serverPadMd5);
                } catch (Exception e) {
                    LogUtils.t(TAG, "onDownloadAllBookmark() 清空、插入pad表过程中抛异常");
                }
            }

            // 更新手机书签
            String serverMdMd5 = rsp.md5s.get(1);
            String localMdMd5 = sm.getBookmarkSyncMd5();
            // This check is stricter than the one inside mergeBookmarksToUserDb: an empty server
            // digest skips the merge here, and a push trigger alone does not force it.
            if (!TextUtils.isEmpty(serverMdMd5) && !serverMdMd5.equals(localMdMd5)) {
                LogUtils.t(TAG, "onDownloadAllBookmark() md5不同，更新手机书签");
                mergeBookmarksToUserDb(rsp, user);
            }

            // Success is reported even when no set changed. A non-zero return code or a missing
            // body returns earlier without any listener notification.
            notifySyncSuccess();

        } catch (Exception e) {
            notifySyncFail();
        } finally {
            resetTriggerType();
        }
    }

    /**
     * Handles the merge download started by a -5 conflict. The server's mobile set is merged with
     * the local one; any resulting items are uploaded, and otherwise a mobile download ends the
     * sync.
     */
    private void onDownloadBookmarkForMerge(WUPResponseBase ret) {
        LogUtils.t(TAG, "onDownloadBookmarkForMerge()");
        try {
            Integer code = ret.getReturnCode();
            if (code != null && code.intValue() == 0) {
                BookMarksURsp rsp = (BookMarksURsp) ret.get("rsp");
                if (rsp == null) {
                    return;
                }

                ArrayList<BookMarkU> listFromServer = rsp.bookmarks.get(1);

                List<BookmarkItem> localList = BookmarkManager.getInstance().getMobileBookmarks();

                ArrayList<BookmarkItem> listFromServerBI = BookmarkConverter
                        .toBookmarkItems(listFromServer);

                ArrayList<BookmarkItem> merges = new ArrayList<BookmarkItem>();
                // The result list is filled in place by BookmarkMerger; only what it puts there is
                // sent back to the server.
                BookmarkMerger.merge(localList, listFromServerBI, merges);

                if (merges != null && merges.size() != 0) {
                    BookMarksActionUReq req = new BookMarksActionUReq();
                    req.userKey = buildUserKey();
                    ArrayList<BMActionU> listBau = new ArrayList<BMActionU>();

                    int count = merges.size();
                    for (int i = 0; i < count; i++) {
                        BookmarkItem item = merges.get(i);

                        BookMarkU um = BookmarkConverter.toBookMarkU(item, 1);
                        BMActionU bu = new BMActionU();
                        bu.bookmark = um;
                        bu.oldBookmark = null;
                        // Each merged item goes up with action type 0 and no old bookmark, as the
                        // same kind of action for every item.
                        bu.actionType = 0;
                        listBau.add(bu);
                    }

                    req.actions = listBau;

                    WUPRequest wr = new WUPRequest("bookmarku", "setBookMarksU");
                    wr.setRequestCallBack(this);
                    // Sent as a mobile upload, so its response goes through
                    // onUploadBmThenDownloadCompleted and, because requestPending is now true,
                    // ends with a mobile download instead of another merge.
                    wr.setType((byte) typeMobileUpload);
                    wr.put("req", req);

                    sendRequest(wr);
                    // Set after sending, so a response handled before this line would not see the
                    // flag.
                    requestPending = true;

                } else {
                    // 没有需要merge的
                    doDownloadMobileBms(true);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Calls the sync callback only when the current sync was started by a push message, or when
     * the caller passes true to skip that check; nothing happens if no callback is set.
     */
    private void notifyIfReady(boolean noCheck) {
        if ((isTriggeredByPushMsg() || noCheck) && syncCallback != null) {
            syncCallback.onSyncFinished();
        }
    }

    private boolean isTriggeredByPushMsg() {
        boolean succ = false;

        if (triggerType == TYPE_HANDLEPUSHMSG) {
            succ = true;
        }

        return succ;
    }

    private boolean isTriggeredByAccountChange() {
        boolean succ = false;

        if (triggerType == TYPE_CHANGE_ACCOUNT) {
            succ = true;
        }

        return succ;
    }

    /**
     * The account-change type is the resting value, so after a reset the next all-download that is
     * not push-started will also copy default-user data into the current user.
     */
    private void resetTriggerType() {
        LogUtils.t(TAG, "resetTriggerType() _TE_TYPE_CHANGE_ACCOUNT");
        triggerType = TYPE_CHANGE_ACCOUNT;
    }

    /**
     * Listeners hear onSyncStart when a mobile or upload-first sync begins; the standalone action
     * upload and the pc/pad and merge downloads never call this.
     */
    private void notifyUploadStart() {
        LogUtils.t(TAG, "onUploadBmActionStart() 通知同步操作开始");
        synchronized (listeners) {
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                BookmarkSyncListener listener = listeners.get(i);
                if (listener != null) {
                    listener.onSyncStart();
                }
            }
        }
    }

    /**
     * Marks that a bookmark sync has succeeded at least once, stamps the last sync time, and then
     * tells every listener.
     */
    private void notifySyncSuccess() {
        SettingManager sm = SettingManager.getInstance();
        final String KEY_BOOKMARK_SUCCESS_ALREADY = "key_bookmark_success_already";
        if (!sm.getBoolean(KEY_BOOKMARK_SUCCESS_ALREADY, false)) {
            sm.setBoolean(KEY_BOOKMARK_SUCCESS_ALREADY, true);
        }
        sm.setLastSyncTime(System.currentTimeMillis());
        LogUtils.t(TAG, "onDownlodBmSuccess() 通知同步操作成功");
        synchronized (listeners) {
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                BookmarkSyncListener listener = listeners.get(i);
                if (listener != null) {
                    listener.onSyncSuccess();
                }
            }
        }
    }

    private void notifySyncFail() {
        LogUtils.t(TAG, "onDownloadBmFail() 通知同步操作失败");
        synchronized (listeners) {
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                BookmarkSyncListener listener = listeners.get(i);
                if (listener != null) {
                    listener.onSyncFail();
                }
            }
        }
    }

    /**
     * Copies the default user's data into the signed-in account after a full download triggered by
     * an account change. It skips a first login and the default user itself.
     */
    private static void mergeLocalBookmarkToUserDb() {
        LogUtils.t(TAG, "mergeLocalBookmarkToUserDb()");
        AccountManager am = AccountManager.getInstance();
        if (am == null) {
            return;
        }

        if (am.isFirstLogin()) {
            return;
        }

        String userId = am.getCurrentUserId();
        if (!"default_user".equals(userId)) {
            LogUtils.t(TAG, "mergeLocalBookmarkToUserDb() 非default_user，copyDefaultDataToCurrentUser");
            am.getUserDataManager().copyDefaultDataToUser(userId);
        }
    }

    /**
     * Fetches only the mobile set (key 1) with the stored digest. Its response goes to
     * onDownloadBookmarkForMerge.
     */
    private void doDownloadBookmarksForMerge() {
        final String method = "getBookMarksU";
        LogUtils.t(TAG, "doDownloadBookmarksForMerge() 为了解决上报bookmark_action的冲突");

        BookMarksUReq req = new BookMarksUReq();
        req.userKey = buildUserKey();

        Map<Integer, String> md5s = new HashMap<Integer, String>(1);
        md5s.put(1, SettingManager.getInstance().getBookmarkSyncMd5());
        req.md5s = md5s;
        req.needMd5 = true;

        WUPRequest wr = new WUPRequest("bookmarku", method);
        wr.setRequestCallBack(this);
        wr.setType((byte) typeMergeDownload);
        wr.put("req", req);

        sendRequest(wr);
    }

    /**
     * Builds the account key that every request carries. QQ gives account type 0 and login type 1;
     * WeChat gives 1 and 3. The A2 ticket, app id and open id are filled only for a logged-in
     * user, and otherwise go out as "", 0 and "".
     */
    private BMUserKey buildUserKey() {
        BMUserKey key = new BMUserKey();

        AccountManager am = AccountManager.getInstance();
        if (am.isQQLogined()) {
            key.accountType = 0; // 帐号类型
            key.loginType = 1;
        } else if (am.isWxLogined()) {
            key.accountType = 1; // 帐号类型
            key.loginType = 3;
        }

        String a2 = "";
        int appId;
        String openId;
        AccountInfo info = AccountManager.getInstance().getCurrentUserInfo();
        if (info != null) {
            key.token = info.getQQorWxToken();
            key.accountId = info.getQQorWxId();
            key.qbId = info.qbId; // qb id

            if (info.isLogined()) {
                a2 = info.A2;
                // Only QQ accounts send the fast-login app id; WeChat accounts send 0.
                appId = info.isQQAccount() ? (int) AccountConst.QQ_FAST_LOGIN_APPID : 0;
                openId = info.getQQorWxId();
            } else {
                appId = 0;
                openId = "";
            }
        } else {
            appId = 0;
            openId = "";
        }

        key.clientId = WupConfig.getInstance().getClientId();
        key.userAgent = UserAgentUtils2.getDefaultUserAgent();
        key.clientType = 1; // 客户端是个int，当前固定为1：QB客户端
        key.a2 = a2;
        key.appId = appId; // Qq appid
        key.openId = openId; // qq openid 或者 微信openid

        return key;
    }

    /**
     * Runs the upload-first full sync on a background thread. If there are actions to upload, the
     * full download waits until the upload response arrives; otherwise the full download is sent
     * at once.
     */
    public void doAllBookmarkSync(int type) {
        LogUtils.t(TAG, "doAllBookmarkSync() triggerType = " + type);
        // Set before the task is posted, so both the request and its response see this trigger
        // type.
        setTriggerType(type);
        BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {
                boolean hasMobileBmTobeUpload = doMobileBmUpload();
                if (!hasMobileBmTobeUpload) {
                    doDownloadAllBookmark();
                }
            }
        });
    }

    /**
     * Null and duplicate listeners are ignored, so each listener is called at most once per event.
     */
    public void addListener(BookmarkSyncListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }

    }

    public void setSyncCallback(SyncCallback callback) {
        syncCallback = callback;
    }

    public void clearSyncCallback() {
        syncCallback = null;
    }

    /**
     * Replaces the app bookmark table with the given list and records statistics. It always ends
     * by calling the sync callback, without the push check, unless an exception was swallowed
     * first.
     */
    public void onSyncAppBMCompleted(ArrayList<BookMarkU> listFromServer) {
        LogUtils.t(TAG, "onSyncAppBMCompleted()");
        try {
            ArrayList<ContentValues> values = BookmarkConverter.toContentValues(listFromServer);
            BookmarkManager.getInstance().clearAppTable("app_bookmark");
            BookmarkManager.getInstance().insertAppBookmarks("app_bookmark", values, true);

            if (listFromServer != null) {
                int count = listFromServer.size();
                if (count > 0) {
                    // The N362 count is recorded only once, the first time a non-empty list
                    // arrives, because the preference flag is then set to false.
                    if (AppSettings.getInstance().getBoolean("key_first_add_app_bookmark_folder_530", true)) {
                        StatManager.getInstance().statCount("N362");
                        AppSettings.getInstance().setBoolean("key_first_add_app_bookmark_folder_530", false);
                    }
                    // Only entries with a URL are counted: a list of three items where one has an
                    // empty URL reports N365 = 2.
                    int tmpCount = 0;
                    for (int i = 0; i < count; i++) {
                        // 只统计有url的书签
                        BookMarkU u = listFromServer.get(i);
                        if (u != null && !TextUtils.isEmpty(u.url)) {
                            tmpCount++;
                        }
                    }
                    if (tmpCount > 0) {
                        StatManager.getInstance().statValue("N365", tmpCount);
                    }

                }
            }

            notifyIfReady(true);
        } catch (Exception e) {
        }
    }

    /**
     * Requests all three sets at once, each with its stored digest so the server can compare. The
     * current trigger type is sent too, and the response goes to onDownloadAllBookmark.
     */
    void doDownloadAllBookmark() {
        LogUtils.t(TAG, "doDownloadAllBookmark()");
        final String method = "getBookMarksU";
        BookMarksUReq req = new BookMarksUReq();
        req.userKey = buildUserKey();
        req.triggerType = triggerType;

        SettingManager sm = SettingManager.getInstance();
        Map<Integer, String> md5s = new HashMap<Integer, String>(3);
        md5s.put(1, sm.getBookmarkSyncMd5());
        md5s.put(2, sm.getPcBookmarkMd5());
        md5s.put(4, sm.getPadBookmarkMd5());
        req.md5s = md5s;
        req.needMd5 = true;

        WUPRequest wr = new WUPRequest("bookmarku", method);
        wr.setRequestCallBack(this);
        wr.setType((byte) typeAllDownload);
        wr.put("req", req);

        sendRequest(wr);
    }

    private static final String TAG = "bm-BookMarkSyncManager";

    /**
     * Runs the mobile-only sync: listeners hear onSyncStart, then pending actions are uploaded
     * first if there are any. Either path ends in a mobile download, with needMd5 applied when it
     * is sent directly from here.
     */
    public void doMobileBookmarkSync(boolean isNeedMd5) {
        LogUtils.t(TAG, "doMobileBookmarkSync() isNeedMd5 = " + isNeedMd5);
        notifyUploadStart();

        ArrayList<BMActionU> actionList = BookmarkManager.getInstance().getActionManager().getActions();
        LogUtils.t(TAG, "doMobileBookmarkSync() actionList = " + actionList);
        if (actionList == null || actionList.size() == 0) {
            LogUtils.t(TAG, "doMobileBookmarkSync() 没有要上报的，则直接下载");
            this.doDownloadMobileBms(isNeedMd5);
        } else {
            LogUtils.t(TAG, "doMobileBookmarkSync() 先上报bookmark_action，再下载手机书签");
            final String method = "setBookMarksU";
            BookMarksActionUReq req = new BookMarksActionUReq();
            req.userKey = buildUserKey();
            req.actions = actionList;

            WUPRequest wr = new WUPRequest("bookmarku", method);
            wr.setRequestCallBack(this);
            wr.setType((byte) typeMobileUpload);
            wr.put("req", req);

            sendRequest(wr);
        }
    }

    /**
     * Sends pending actions with no follow-up download unless a conflict is reported. With no
     * actions it returns without any notification.
     */
    public void doUploadBookmarkOperations() {
        LogUtils.t(TAG, "doUploadBookmarkOperations() 上报bookmark_action，若上报未出错，结束时不会去全量下载");

        if (WupRequestManager.getInstance() == null) {
            return;
        }

        ArrayList<BMActionU> actionList = BookmarkManager.getInstance().getActionManager().getActions();
        if (actionList == null || actionList.size() == 0) {
            return;
        }
        LogUtils.t(TAG, "actionList = " + actionList);

        final String method = "setBookMarksU";
        BookMarksActionUReq req = new BookMarksActionUReq();
        req.userKey = buildUserKey();
        req.actions = actionList;

        WUPRequest wr = new WUPRequest("bookmarku", method);
        wr.setRequestCallBack(this);
        wr.setType((byte) typeActionUpload);
        wr.put("req", req);

        sendRequest(wr);
    }

    public void removeListener(BookmarkSyncListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                if (listeners.contains(listener)) {
                    listeners.remove(listener);
                }
            }
        }
    }

    /**
     * Sends pending actions as an upload-then-download request and returns true if a request was
     * sent. The caller then skips its own full download, because the upload response will start
     * it.
     */
    boolean doMobileBmUpload() {
        notifyUploadStart();
        boolean uploading = false;

        ArrayList<BMActionU> actionList = BookmarkManager.getInstance().getActionManager().getActions();
        if (actionList != null && actionList.size() > 0) {
            final String method = "setBookMarksU";
            BookMarksActionUReq req = new BookMarksActionUReq();
            req.userKey = buildUserKey();
            req.actions = actionList;

            WUPRequest wr = new WUPRequest("bookmarku", method);
            wr.setRequestCallBack(this);
            wr.setType((byte) typeUploadThenDownload);
            wr.put("req", req);

            sendRequest(wr);
            LogUtils.t(TAG,
                    "doMobileBmUpload() WUP_UPLOAD_ACTION_THEN_DOWNLOAD_ALL");
            uploading = true;
        } else {
            LogUtils.t(TAG, "doMobileBmUpload() 没有需要上报的bookmark_action");
        }
        return uploading;
    }

    /**
     * Asks for the mobile set with the stored digest; needMd5 is passed through unchanged.
     */
    public void doDownloadMobileBms(boolean needMd5) {
        LogUtils.t(TAG, "doDownloadMobileBms() isNeedMd5 = " + needMd5);
        final String method = "getBookMarksU";

        BookMarksUReq req = new BookMarksUReq();
        req.userKey = buildUserKey();

        Map<Integer, String> md5s = new HashMap<Integer, String>(1);
        md5s.put(1, SettingManager.getInstance().getBookmarkSyncMd5());
        req.md5s = md5s;
        req.needMd5 = needMd5;

        WUPRequest wr = new WUPRequest("bookmarku", method);
        wr.setRequestCallBack(this);
        wr.setType((byte) typeMobileDownload);
        wr.put("req", req);

        sendRequest(wr);
    }

    /**
     * Downloads pc, pad or both, sending the stored digest only for the requested sets. With both
     * flags false the request goes out with an empty digest map.
     */
    public void doDownloadPcAndPadBookmarks(boolean isPcHave, boolean isIpadHave) {
        LogUtils.t(TAG, "doDownloadPcAndPadBookmarks() pcHave = " + isPcHave + ", ipadHave = "
                + isIpadHave);
        final String method = "getBookMarksU";
        BookMarksUReq req = new BookMarksUReq();
        req.userKey = buildUserKey();

        Map<Integer, String> md5s = null;
        SettingManager sm = SettingManager.getInstance();
        if (isPcHave && isIpadHave) {
            md5s = new HashMap<Integer, String>(2);
            md5s.put(2, sm.getPcBookmarkMd5());
            md5s.put(4, sm.getPadBookmarkMd5());
        } else {
            md5s = new HashMap<Integer, String>(1);
            if (isPcHave) {
                md5s.put(2, sm.getPcBookmarkMd5());
            } else if (isIpadHave) {
                md5s.put(4, sm.getPadBookmarkMd5());
            }
        }
        req.md5s = md5s;
        req.needMd5 = true;

        WUPRequest wr = new WUPRequest("bookmarku", method);
        wr.setRequestCallBack(this);
        wr.setType((byte) typePcPadDownload);
        wr.put("req", req);

        sendRequest(wr);
    }

    /**
     * Handles a bookmark push for the signed-in user. Position 1 runs a mobile sync without MD5, 2
     * downloads pc and 4 downloads pad. The trigger is set to the push type first, so the merge
     * ignores matching digests and the callback fires.
     */
    public void handlePushMsg(byte data[]) {
        LogUtils.t(TAG,
                "handlePushMsg() length = " + ((data != null) ? data.length : 0));
        if (!(AccountManager.getInstance().isLogined())) {
            return;
        }
        try {
            UserPushDataU userPushDataU = PushMessageParser.parse(UserPushDataU.class, data);
            if (userPushDataU != null
                    && userPushDataU.userId.equals(AccountManager.getInstance().getCurrentUserId())
                    && userPushDataU.dataType == 1) {
                setTriggerType(TYPE_HANDLEPUSHMSG);
                // For any other position the push trigger stays set but no request is sent, so it
                // lasts until a later handler resets it.
                if (userPushDataU.bookmarkPos == 1) {
                    LogUtils.t(TAG, "handlePushMsg() doMobileBookmarkSync");
                    doMobileBookmarkSync(false);
                } else if (userPushDataU.bookmarkPos == 2) {
                    LogUtils.t(TAG, "handlePushMsg() doDownloadPcAndPadBookmarks");
                    doDownloadPcAndPadBookmarks(true, false);
                } else if (userPushDataU.bookmarkPos == 4) {
                    LogUtils.t(TAG, "handlePushMsg() doDownloadPcAndPadBookmarks");
                    doDownloadPcAndPadBookmarks(false, true);
                }

            }

        } catch (OutOfMemoryError e) {
            CrashReporter.getInstance().handleOutOfMemory(e);
        } catch (Exception e) {
        }
    }

    /**
     * Handles the start-up bookmark push. Bits 1, 2 and 4 of changeFlags mark changed mobile, pc
     * and pad sets, and only the changed ones are fetched. The counter stored by
     * setBmPushRequestCount is reset to 0 whenever the command reports result 0.
     */
    public void handleStartPushMsg(byte data[]) {
        LogUtils.t(TAG,
                "handleStartPushMsg() length:" + ((data != null) ? data.length : 0));
        if (!(AccountManager.getInstance().isLogined())) {
            return;
        }
        try {
            BookMarkPushCmdS pushCmd = PushMessageParser.parse(BookMarkPushCmdS.class, data);
            if (pushCmd != null && pushCmd.result == 0) {
                setTriggerType(TYPE_HANDLESTARTPUSHMSG);

                // Flags 7 run the full upload-first sync. Flags 3 send a pc-only download and a
                // mobile sync as two separate requests. Flags 0 send nothing but still reset the
                // counter.
                boolean isNeedDownToMobile = (pushCmd.changeFlags & 1) == 1;
                boolean isNeedDownToPc = (pushCmd.changeFlags & 2) == 2;
                boolean isNeedDownToPad = (pushCmd.changeFlags & 4) == 4;
                // 同时有update
                if (isNeedDownToMobile && isNeedDownToPc && isNeedDownToPad) {
                    LogUtils.t(TAG, "handleStartPushMsg() 存在pc、pad、手机变化");
                    doAllBookmarkSync(TYPE_HANDLESTARTPUSHMSG);
                } else {
                    // The trigger stays at the start-push type, which isTriggeredByPushMsg does
                    // not accept, so these downloads keep the MD5 check and do not call the sync
                    // callback.
                    if (isNeedDownToPc || isNeedDownToPad) {
                        LogUtils.t(TAG, "handleStartPushMsg() 存在pc或pad变化");
                        doDownloadPcAndPadBookmarks(isNeedDownToPc, isNeedDownToPad);
                    }
                    if (isNeedDownToMobile) {
                        LogUtils.t(TAG, "handleStartPushMsg() 存在手机变化");
                        doMobileBookmarkSync(false);
                    }
                }
                LogUtils.t(TAG, "handleStartPushMsg() setUnSuccessBmPushRequestCount(0)");
                SettingManager.getInstance().setBmPushRequestCount(0);
            }

        } catch (OutOfMemoryError e) {
            CrashReporter.getInstance().handleOutOfMemory(e);
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder asBinder() {
        // do nothing
        return null;
    }

    /**
     * Only request types that belong to a listener-visible sync report failure; failed pc/pad
     * downloads and merge downloads end silently.
     */
    @Override
    public void onWUPTaskFail(WUPRequestBase base) {
        LogUtils.t(TAG, "onWUPTaskFail()");
        if (base == null) {
            return;
        }
        byte type = base.getType();
        switch (type) {
            case typeMobileUpload:
            case typeMobileDownload:
            case typeActionUpload:
            case typeAllDownload:
            case typeUploadThenDownload: {
                notifySyncFail();
                break;
            }
            default: {
                // do nothing
                break;
            }
        }
    }

    /**
     * Drops any response whose bound object is not a String or names a user other than the current
     * one, so a switched account never receives data for the previous one.
     */
    @Override
    public void onWUPTaskSuccess(WUPRequestBase base, WUPResponseBase ret) {
        LogUtils.t(TAG, "onWUPTaskSuccess()");
        if (base == null || ret == null) {
            return;
        }
        Object obj = base.getBindObject();
        if (obj == null || !(obj instanceof String)) {
            return;
        }
        String user = (String) obj;
        if (!(isCurrentUser(user))) {
            return;
        }
        byte type = base.getType();
        switch (type) {
            case typeMobileDownload: {
                onDownloadMobileBmCompleted(ret, user);
                break;
            }

            case typeActionUpload: {
                onUploadBmActionCompleted(ret);
                break;
            }

            case typePcPadDownload: {
                onDownloadPcAndPadBmCompleted(ret);
                break;
            }

            case typeMergeDownload: {
                LogUtils.t(TAG, "onWUPTaskSuccess() WUP_DOWNLOAD_MOBILE_BM_FOR_MERGE");
                onDownloadBookmarkForMerge(ret);
                break;
            }

            // Both upload kinds share one handler, which uses the type to pick the follow-up
            // download.
            case typeMobileUpload:
            case typeUploadThenDownload: {
                onUploadBmThenDownloadCompleted(ret, type);
                break;
            }
            case typeAllDownload: {
                // read before onDownloadAllBookmark, which resets the trigger
                boolean accountChange = isTriggeredByAccountChange();
                onDownloadAllBookmark(ret, user);
                if (accountChange) {
                    LogUtils.t(TAG, "onWUPTaskSuccess() WUP_DOWNLOAD_ALL_BM "
                            + "合并default_user数据到用户数据（只有登录时才导入default_user数据）");
                    // Runs after onDownloadAllBookmark whatever the response code was, as long as
                    // the sync started on an account change.
                    mergeLocalBookmarkToUserDb();
                }
                break;
            }
            default: {
                // do nothing
                break;
            }
        }
    }
}
