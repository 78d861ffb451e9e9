/*
 * Keeps the data behind the frequent-visit desktop shortcut and its badge current. Payloads passed
 * to onDefaultPush or onRecommPush start a WUP request for the default or recommended link list.
 * onWUPTaskSuccess saves each reply to its own cache file, whose version the next request sends,
 * then notifies the listener with type 0 or 1. refreshShortcuts, run for pushes with business id 2
 * and at browser shutdown, re-ranks history with a temporary boost for default entries. It then
 * rebuilds the badge from software-update counts and pending pushes on worker threads. getInstance
 * returns null until obtainInstance creates the instance.
 */
package com.tencent.mtt.browser.desktop;

import MTT.CommonAccessDefultReq;
import MTT.CommonAccessDefultRsp;
import MTT.CommonAccessLinkInfo;
import MTT.CommonAccessRecommReq;
import MTT.CommonAccessRecommRsp;
import MTT.FastLinkPushCmdS;

import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceSynchronizedPool;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.boot.browser.BrowserLifecycle;
import com.tencent.mtt.browser.crash.CrashReporter;
import com.tencent.mtt.browser.bookmark.engine.BookmarkItem;
import com.tencent.mtt.browser.history.HistoryManager;
import com.tencent.mtt.browser.homepage.HomeFileCache;
import com.tencent.mtt.browser.push.PushMessageParser;
import com.tencent.mtt.browser.push.center.PushCenter;
import com.tencent.mtt.browser.push.center.PushListener;
import com.tencent.mtt.browser.push.tips.PushInfo;
import com.tencent.mtt.browser.push.tips.TipsConfig;
import com.tencent.mtt.browser.push.tips.TipsConfigManager;
import com.tencent.mtt.browser.push.tips.PushTipsManager;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.MediaPrefs;
import com.tencent.mtt.browser.shortcut.ShortcutManager;
import com.tencent.qlauncher.external.sdk.QlauncherExtManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 常用访问相关管理类 1.接收push并拉取信息 2.桌面快捷方式更新
 * 
 */
public class FrequentVisitManager implements IWUPRequestCallBack, BrowserLifecycle, PushListener {

    /**
     * Created lazily by obtainInstance; getInstance never creates it.
     */
    private static FrequentVisitManager instance = null;
    /**
     * The single receiver of data-change notifications. setListener replaces any earlier one, and
     * null stops notifications.
     */
    private DataChangeListener listener;

    private FrequentVisitManager() {
        // Registration happens in the constructor, so it occurs once, when obtainInstance first
        // creates the instance.
        PushCenter.getInstance().addListener(this);
    }

    public static FrequentVisitManager getInstance() {
        return instance;
    }

    public static FrequentVisitManager obtainInstance() {
        if (instance == null) {
            instance = new FrequentVisitManager();
        }
        return instance;
    }

    public void setListener(DataChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPushChanged(PushInfo item) {

        int business_id = item.businessId;
        // Only business id 2 triggers a shortcut refresh; all other push types are ignored here.
        switch (business_id) {
        case 2:
            refreshShortcuts();
            break;
        }
    }

    /**
     * Writes the badge number as text against the frequent-visit shortcut intent on a background
     * thread. A null manager makes it a no-op.
     */
    void updateShortcutBadge(final QlauncherExtManager finalManager, final int badgenumFinal) {
        BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {
                if (finalManager != null) {
                    finalManager.updateShortcutIconMessage(ShortcutManager.getFrequentVisitIntent(), String.valueOf(badgenumFinal));
                }
            }

        });
    }

    /**
     * A payload that is null or fails to parse is dropped silently. Only command type 0 starts a
     * fetch of the default list, and any error while requesting is swallowed.
     */
    public void onDefaultPush(byte[] buffers) {
        if (buffers != null) {
            FastLinkPushCmdS requst = null;
            try {
                requst = PushMessageParser.parse(FastLinkPushCmdS.class, buffers);
            } catch (Exception e) {
            }
            if (requst != null) {
                try {
                    if (requst.cmdType == 0) {
                        requestDefaultAccess();
                    }

                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    /**
     * Same handling as onDefaultPush, but command type 0 fetches the recommended list instead.
     */
    public void onRecommPush(byte[] buffers) {
        if (buffers != null) {
            FastLinkPushCmdS requst = null;
            try {
                requst = PushMessageParser.parse(FastLinkPushCmdS.class, buffers);
            } catch (Exception e) {
            }
            if (requst != null) {
                try {
                    if (requst.cmdType == 0) {
                        requestRecommAccess();
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * The version of the last saved default response is sent with the request; with no cache file
     * the request keeps its own default. The reply comes back asynchronously to onWUPTaskSuccess
     * on this object.
     */
    public void requestDefaultAccess() {
        CommonAccessDefultRsp last = loadDefaultResponse();
        CommonAccessDefultReq req = new CommonAccessDefultReq();
        if (last != null) {
            req.version = last.version;
        }

        WUPRequest wr = new WUPRequest();
        wr.setServerName("appcenter");
        wr.setFuncName("getCommonAccessDefult");
        wr.put("req", req);
        wr.setRequestCallBack(this);
        WUPTaskProxy.send(wr);
    }

    /**
     * Recommended-list counterpart of requestDefaultAccess: same server, same version scheme, its
     * own cache file.
     */
    public void requestRecommAccess() {
        CommonAccessRecommRsp last = loadRecommResponse();
        CommonAccessRecommReq req = new CommonAccessRecommReq();
        if (last != null) {
            req.version = last.version;
        }

        WUPRequest wr = new WUPRequest();
        wr.setServerName("appcenter");
        wr.setFuncName("getCommonAccessRecomm");
        wr.put("req", req);
        wr.setRequestCallBack(this);
        WUPTaskProxy.send(wr);
    }

    /**
     * Decodes the cached default response from its config file as UTF-8 JCE data and returns null
     * when the file does not exist. An out-of-memory error goes to the crash reporter instead of
     * propagating.
     */
    public CommonAccessDefultRsp loadDefaultResponse() {
        File file = HomeFileCache.getConfigFile("file_frequent_vist_default.dat");
        CommonAccessDefultRsp ret = null;

        if (file.exists()) {
            ByteBuffer buff;
            try {
                buff = FileUtils.read(file);
                JceInputStream jis = new JceInputStream(buff);
                jis.setServerEncoding("UTF-8");
                ret = new CommonAccessDefultRsp();
                ret.readFrom(jis);
                FileUtils.getInstance().releaseByteBuffer(buff);
            } catch (Exception ex) {
            } catch (OutOfMemoryError e) {
                CrashReporter.getInstance().handleOutOfMemory(e);
            }
        }
        return ret;
    }

    /**
     * Recommended counterpart of loadDefaultResponse, reading its own cache file.
     */
    public CommonAccessRecommRsp loadRecommResponse() {
        File file = HomeFileCache.getConfigFile("file_frequent_vist_recomm.dat");
        CommonAccessRecommRsp ret = null;

        if (file.exists()) {
            ByteBuffer buff;
            try {
                buff = FileUtils.read(file);
                JceInputStream jis = new JceInputStream(buff);
                jis.setServerEncoding("UTF-8");
                ret = new CommonAccessRecommRsp();
                ret.readFrom(jis);
                FileUtils.getInstance().releaseByteBuffer(buff);

            } catch (Exception ex) {
            } catch (OutOfMemoryError e) {
                CrashReporter.getInstance().handleOutOfMemory(e);
            }
        }
        return ret;
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request) throws RemoteException {

    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) throws RemoteException {
        // Only a non-null return code of 0 is processed. Both requests share this callback, so the
        // reply is told apart by the runtime type of its "rsp" object.
        Integer code = response.getReturnCode();
        if (code != null && code == 0) {
            Object cmd = response.getResponseData("rsp");
            if (cmd != null && cmd instanceof CommonAccessDefultRsp) {
                CommonAccessDefultRsp rsp = (CommonAccessDefultRsp) cmd;
                ArrayList<CommonAccessLinkInfo> contents = rsp.linkInfos;
                if (contents != null) {
                    for (int i = 0; i < contents.size(); i++) {
                        CommonAccessLinkInfo info = contents.get(i);
                    }
                }
                try {
                    // The whole response is written back to the file that loadDefaultResponse
                    // reads, so the next request carries this version. A write error is swallowed,
                    // and the listener is still notified.
                    JceOutputStream jos = JceSynchronizedPool.getInstance().acquireout();
                    jos.setServerEncoding("UTF-8");
                    rsp.writeTo(jos);
                    FileUtils.save(HomeFileCache.getConfigFile("file_frequent_vist_default.dat"), jos.toByteArray());
                    JceSynchronizedPool.getInstance().releaseOut(jos);
                } catch (Exception ex) {
                }
                // Saving comes before notification, so a listener that reloads from the cache file
                // can see the new data.
                if (listener != null) {
                    listener.onDataChange((byte) 0);
                }
            } else if (cmd != null && cmd instanceof CommonAccessRecommRsp) {
                CommonAccessRecommRsp rsp = (CommonAccessRecommRsp) cmd;
                ArrayList<CommonAccessLinkInfo> contents = rsp.linkInfos;
                if (contents != null) {
                    for (int i = 0; i < contents.size(); i++) {
                        CommonAccessLinkInfo info = contents.get(i);
                    }
                }
                try {
                    JceOutputStream jos = JceSynchronizedPool.getInstance().acquireout();
                    jos.setServerEncoding("UTF-8");
                    rsp.writeTo(jos);
                    // Stored in the recommended cache file read by loadRecommResponse, after which
                    // type 1 is reported to the listener.
                    FileUtils.save(HomeFileCache.getConfigFile("file_frequent_vist_recomm.dat"), jos.toByteArray());
                    JceSynchronizedPool.getInstance().releaseOut(jos);
                } catch (Exception ex) {
                }
                if (listener != null) {
                    listener.onDataChange((byte) 1);
                }
            }
        }

    }

    @Override
    public void shutdown() {
        refreshShortcuts();
    }

    public void refreshShortcuts() {
        // 刷新快捷方式
        if (!AppSettings.getInstance().getBoolean2("key_frequent_create_desktop_icon_add_history", false)) {
            FrequentVisitActvity.addDefaultHistory(true);
            AppSettings.getInstance().putBoolean2("key_frequent_create_desktop_icon_add_history", true);
        }
        ArrayList<BookmarkItem> history = new ArrayList<BookmarkItem>();
        List<BookmarkItem> tmp = HistoryManager.getOrCreateInstance().queryEntries(0, 50, 0);
        // An empty result triggers a forced reload of history and a second query before ranking.
        if (tmp.size() <= 0) {
            HistoryManager.getOrCreateInstance().reloadAll(true);
            tmp = HistoryManager.getOrCreateInstance().queryEntries(0, 50, 0);
        }
        history.addAll(tmp);
        // 临时提高默认历史的权重
        ArrayList<BookmarkItem> histories = new ArrayList<BookmarkItem>();
        // Default entries that are not deleted get 5 extra visits while updataHistoryList ranks
        // them. For example, a default page visited 3 times competes as 8. The loop below takes
        // the 5 away again.
        for (int k = 0; k < history.size(); k++) {
            BookmarkItem item = history.get(k);
            if (item != null) {
                if (FrequentVisitActvity.isDefaultHistory(item) && !item.deleted) {
                    item.visitCount += 5;
                    histories.add(item);
                }
            }
        }
        try {
            FrequentVisitActvity.updataHistoryList(histories, history);
        } catch (Exception e) {
            return;
        }
        // 恢复权重
        for (int k = 0; k < histories.size(); k++) {
            BookmarkItem item = histories.get(k);
            if (FrequentVisitActvity.isDefaultHistory(item)) {
                item.visitCount -= 5;
            }
        }
        final QlauncherExtManager finalManager = new QlauncherExtManager(AppContext.getAppContext());
        if (finalManager == null) {
            return;
        }
        int badgenum_freq = 0;
        try {
            // Each of the first 8 history entries whose URL begins with the market prefix adds the
            // last positive software-update count. For example, two such entries and a count of 3
            // give 6.
            for (int k = 0; k < history.size() && k < 8; k++) {
                BookmarkItem item = history.get(k);
                if (item != null && item.url != null) {
                    if (item.url.startsWith("qb://market")) {
                        int num2 = MediaPrefs.getInstance().getLastSoftUpdateNum();
                        if (num2 > 0) {
                            badgenum_freq += num2;
                        }
                    }
                }
            }
            final int softUpdateNum = badgenum_freq;
            // Loads pushes in the background, then computes the badge on an IO thread, where the
            // software-update count is written first and the push count is added to it.
            new AsyncTask<Void, Void, ArrayList<PushInfo>>() {
                // Runs off the main thread. The filtered list goes to onPostExecute, which runs on
                // the main thread and only posts the IO work.
                protected ArrayList<PushInfo> doInBackground(Void... params) {
                    return loadPushItems(params);
                }

                protected void onPostExecute(ArrayList<PushInfo> result) {
                    postIconBadge(result);
                }

                /**
                 * 读取推送列表，去掉无效或已过期的推送
                 */
                protected ArrayList<PushInfo> loadPushItems(Void... params) {
                    // Filters the list returned by getPushList in place through its iterator. A
                    // push is dropped when its app has no tips config, when its config is
                    // disabled, or when its non-empty URL pattern differs from the config's
                    // pattern, ignoring case. The last two cases also delete the push from the
                    // store, and a pattern mismatch also clears that app's tips.
                    PushCenter pushStore = PushCenter.getInstance();
                    ArrayList<PushInfo> items = pushStore.getPushList();
                    for (Iterator<PushInfo> itr = items.iterator(); itr.hasNext();) {
                        PushInfo item = itr.next();

                        TipsConfig tipConf = TipsConfigManager.getInstance().getConfig(item.appId);
                        if (tipConf == null) {
                            itr.remove();
                            continue;
                        }
                        if (!tipConf.isEnabled()) {
                            itr.remove();
                            pushStore.removePush(item.appId);
                            continue;
                        }

                        String pushUrlRegText = item.urlRegText;
                        {
                            if (!TextUtils.isEmpty(pushUrlRegText)) {
                                if (!pushUrlRegText.equalsIgnoreCase(tipConf.urlRegText)) {
                                    itr.remove();
                                    pushStore.removePush(item.appId);// 更新推送字符串后，把旧值删除
                                    PushTipsManager.getInstance().clearTips(item.appId);// 清除tips
                                    continue;
                                }
                            }
                        }
                    }
                    return items;
                }

                /**
                 * 根据推送和常用访问的前8条历史计算桌面图标角标
                 */
                protected void postIconBadge(final ArrayList<PushInfo> list) {
                    BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                        @Override
                        public void doRun() {
                            // Written even when 0, which clears any previous badge value. With no
                            // pushes, this is the only write.
                            finalManager.updateShortcutIconMessage(ShortcutManager.getFrequentVisitIntent(), String.valueOf(softUpdateNum));
                            // A null or empty push list leaves the software-update count as the
                            // final badge.
                            if (list == null) {
                                return;
                            }
                            if (list.isEmpty()) {
                                return;
                            }
                            if (list != null && history != null) {
                                if (list.size() <= 0) {
                                    return;

                                }
                            } else {
                                return;
                            }

                            int num = 0;
                            boolean isTodayPushActive = false;

                            String oldNumStr = null;
                            if (finalManager != null) {
                                oldNumStr = finalManager.getShortcutIconMessage(ShortcutManager.getFrequentVisitIntent());// 旧角标
                            }
                            // The old badge, the software-update count written above, is added to
                            // the new count. Non-positive old values are ignored.
                            if (!TextUtils.isEmpty(oldNumStr)) {
                                int oldNum = Integer.parseInt(oldNumStr);
                                if (oldNum > 0) {
                                    num += oldNum; // 新旧叠加
                                }
                            }
                            // Each push's app id is looked up in getAppIDs. The push counts only
                            // if the default URL at the same index appears among the first 8
                            // history entries. Only the first matching id and the first matching
                            // entry are used.
                            for (PushInfo push : list) {
                                int[] ids = FrequentVisitActvity.getAppIDs();
                                for (int i = 0; i < ids.length; i++) {
                                    if (ids[i] == push.appId) {
                                        String url = FrequentVisitActvity.getDefaultUrl(i);
                                        for (int k = 0; k < history.size() && k < 8; k++) {
                                            BookmarkItem item = history.get(k);
                                            if (url.equalsIgnoreCase(item.url)) {
                                                // Badge texts of one to three dots add no number but
                                                // mark a push as active. Any other text is parsed as
                                                // an integer and added, and text that does not parse
                                                // is skipped.
                                                if ("...".equals(push.badgeText) || "..".equals(push.badgeText)
                                                        || ".".equals(push.badgeText)) {
                                                    isTodayPushActive = true;
                                                } else {
                                                    try {
                                                        num += Integer.parseInt(push.badgeText);
                                                    } catch (Exception e) {
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                            // Dot badges alone still show 1. For example, an old badge of 0 with
                            // only a "..." push gives 1, while an old badge of 2 plus a push of
                            // "3" gives 5.
                            if (num <= 0 && isTodayPushActive) {
                                num = 1;
                            }
                            final int badgenumFinal = num;
                            // The final total is written on a further background task and replaces
                            // the software-update count set at the start of this task.
                            updateShortcutBadge(finalManager, badgenumFinal);
                        }
                    });
                }
            }.execute();
        } catch (OutOfMemoryError e) {

        }

    }

}
