/*
 * Collects feed statistics and behaviour reports and sends them out through two channels. The
 * public report methods pack timing and error events into key/value maps and post them as numbered
 * messages to a private handler thread. That thread passes them to StatManager, sometimes after
 * bucketing by duration or resolving the URL's host to an IP. Click and action reports are queued
 * in mBzReportInfos and flushed after a 10-second quiet period or at 12 entries; each flush is
 * merged with a JSON cache file on a background executor and uploaded as a WUP request once
 * network-dependent thresholds are met. A successful upload deletes the cache file, while tag
 * actions and up/down items go out as separate data requests.
 */
package com.tencent.mtt.browser.homepage.feeds.data;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.request.error.WrappedException;
import com.tencent.mtt.base.utils.ClientIdProvider;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.browser.homepage.HomeFileCache;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.data.FeedsStatReporter;
import com.tencent.mtt.browser.homepage.data.HomeSettings;
import com.tencent.mtt.browser.homepage.feeds.MTT.FeedBzReportInfo;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsGetOrReportDataReq;
import com.tencent.mtt.browser.homepage.feeds.MTT.ReqFeedBzReportInfo;
import com.tencent.mtt.browser.homepage.view.feeds.BqAdapter;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance that is also the WUP callback for every request it sends, telling the two
 * request kinds apart by their type byte: 1 for batched business reports, 2 for data requests.
 */
public class FeedsReportManager implements IWUPRequestCallBack {
    /**
     * volatile so that a thread passing the unsynchronized check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile FeedsReportManager sInstance;
    private static Object sLock;
    private String mDeviceId;
    /**
     * When true, request-result messages (what 4) are reported unchanged instead of being bucketed
     * by duration.
     */
    protected boolean mSwitchOn;
    /**
     * Pending up/down items, sent as one batch when a 13th item arrives or when flushAll runs.
     */
    private ArrayList<JSONObject> mUpOrDownItems;
    private ArrayList<JSONObject> mSuggestItems;
    /**
     * Pending business reports, guarded by this object's monitor: addReportInfo is synchronized
     * and flushPendingReports swaps the contents out under the same lock.
     */
    private ArrayList<FeedBzReportInfo> mBzReportInfos;
    /**
     * Bound to mHandlerThread's looper, so stat reporting, including blocking host lookups, runs
     * off the caller's thread.
     */
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    static {
        FeedsReportManager.sLock = new Object();
        FeedsReportManager.sInstance = null;
    }

    /**
     * Starts the reporting thread, then reads the device id and the switch once.
     */
    private FeedsReportManager() {
        mSwitchOn = false;
        mUpOrDownItems = new ArrayList<>();
        mSuggestItems = new ArrayList<>();
        mBzReportInfos = new ArrayList<>();
        mHandler = null;
        mHandlerThread = null;
        // The thread must be started before its looper can be handed to the Handler below.
        mHandlerThread = new HandlerThread("FeedsReportThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // msg.what values: 1 duration, 2 duration with cache, 3 load result, 4 request
                // result, 5 request error, 6 delayed flush of business reports; each obj is the
                // map built by the matching public method.
                switch (msg.what) {
                    case 1: {
                        HashMap<String, String> extMap = (HashMap<String, String>) msg.obj;
                        StatManager.getInstance().reportStat("MTT_FEEDS_QCUP", extMap);
                        break;
                    }
                    case 2: {
                        HashMap<String, String> extMap = (HashMap<String, String>) msg.obj;
                        StatManager.getInstance().reportStat("MTT_FEEDS_QCUP", extMap);
                        break;
                    }
                    // BQFD001 is counted for every request result; with the switch on, the map is
                    // reported unchanged.
                    case 4: {
                        BqAdapter.addBqTestStatistics("BQFD001");
                        if (mSwitchOn) {
                            HashMap<String, String> extMap = (HashMap<String, String>) msg.obj;
                            StatManager.getInstance().reportStat("MTT_FEEDS_QCUP", extMap);
                            break;
                        }
                        HashMap<String, String> extMap = (HashMap<String, String>) msg.obj;
                        // Without the switch, B57 holds the duration in milliseconds; a missing or
                        // non-numeric value makes parseLong throw, the exception is swallowed, and
                        // nothing is reported.
                        try {
                            String url = extMap.get("B58");
                            String durationStr = extMap.get("B57");
                            long duration = Long.parseLong(durationStr);
                            // Fast requests are only counted, not reported in detail
                            if (duration < 1000L) {
                                BqAdapter.addBqTestStatistics("BQFD110");
                                break;
                            }
                            // Example: 1500 ms passes the first check and stops here with BQFD120;
                            // only 3000 ms or more reaches the detailed report.
                            if (duration < 2000L) {
                                BqAdapter.addBqTestStatistics("BQFD120");
                                break;
                            }
                            if (duration < 3000L) {
                                BqAdapter.addBqTestStatistics("BQFD130");
                                break;
                            }
                            // A failed host resolution leaves ip empty, so the report still goes
                            // out with an empty B59.
                            String ip = "";
                            if (!TextUtils.isEmpty(url)) {
                                try {
                                    final URL targetUrl = new URL(url);
                                    final InetAddress address = InetAddress.getByName(targetUrl.getHost());
                                    ip = address.getHostAddress();
                                } catch (Exception ex) {
                                }
                            }
                            extMap.put("B59", ip);
                            StatManager.getInstance().reportStatWithOptions("MTT_FEEDS_QCUP", false, -1L, -1L, extMap, false);
                        } catch (Exception ex) {
                        }
                        break;
                    }
                    case 5: {
                        // BQFD002 is counted only when the network type is not 0, but the map is
                        // reported in every case, with B59 set to the resolved IP or left empty.
                        if (FeedsStatReporter.getInstance().getNetworkType() != 0) {
                            BqAdapter.addBqTestStatistics("BQFD002");
                        }
                        HashMap<String, String> extMap = (HashMap<String, String>) msg.obj;
                        final String url = extMap.get("B58");
                        final String errMsg = extMap.get("B56");
                        String ip = "";
                        if (!TextUtils.isEmpty(url)) {
                            try {
                                final URL targetUrl = new URL(url);
                                final InetAddress address = InetAddress.getByName(targetUrl.getHost());
                                ip = address.getHostAddress();
                            } catch (Exception ex) {
                            }
                        }
                        extMap.put("B59", ip);
                        StatManager.getInstance().reportStatWithOptions("MTT_FEEDS_QCUP", false, -1L, -1L, extMap, false);
                        break;
                    }
                    case 6: {
                        // Fired by the timer from addReportInfo when no further report arrived for
                        // 10 seconds.
                        FeedsReportManager.this.flushPendingReports();
                        break;
                    }
                    case 3: {
                        HashMap<String, String> extMap = (HashMap<String, String>) msg.obj;
                        StatManager.getInstance().reportStat("MTT_FEEDS_QCUP", extMap);
                        break;
                    }
                }
            }
        };
        mDeviceId = ClientIdProvider.getDeviceId();
        mSwitchOn = HomeSettings.getInstance().isSwitchOn();
    }

    /**
     * Double-checked locking on sLock: the outer check keeps later calls lock-free, and the inner
     * check stops two threads that both saw null from building two instances.
     */
    public static FeedsReportManager getInstance() {
        if (FeedsReportManager.sInstance == null) {
            synchronized (FeedsReportManager.sLock) {
                if (FeedsReportManager.sInstance == null) {
                    FeedsReportManager.sInstance = new FeedsReportManager();
                }
            }
        }
        return FeedsReportManager.sInstance;
    }

    /**
     * Renders a throwable as "cause:...;msg:...;stack:...;errNo:N;sc:N". A WrappedException is
     * unwrapped one level and supplies errNo and sc, while any other throwable leaves both at 0.
     * Null input gives an empty string, and a wrapper with no real cause gives "noCause" and
     * "noMsg".
     */
    private String formatThrowable(final Throwable throwable) {
        String errMsg = "";
        if (throwable != null) {
            int errNo = 0;
            int statusCode = 0;
            Throwable realCause = throwable;
            if (realCause instanceof WrappedException) {
                WrappedException exception = (WrappedException) realCause;
                errNo = exception.errorNo;
                statusCode = exception.statusCode;
                realCause = exception.realCause;
            }
            final StringBuilder sbBuffer = new StringBuilder();
            sbBuffer.append("cause:" + ((realCause != null) ? realCause.toString() : "noCause"));
            sbBuffer.append(";");
            sbBuffer.append("msg:" + ((realCause != null) ? realCause.getMessage() : "noMsg"));
            sbBuffer.append(";");
            sbBuffer.append("stack:");
            if (realCause != null) {
                StackTraceElement[] stackTrace = realCause.getStackTrace();
                if (stackTrace != null) {
                    for (StackTraceElement element : stackTrace) {
                        // Each frame is written as a tab, "at ", the frame text and a newline.
                        sbBuffer.append("\tat ");
                        sbBuffer.append(element.toString());
                        sbBuffer.append("\n");
                    }
                }
            }
            sbBuffer.append(";");
            sbBuffer.append("errNo:" + errNo);
            sbBuffer.append(";");
            sbBuffer.append("sc:" + statusCode);
            errMsg = sbBuffer.toString();
        }
        return errMsg;
    }

    /**
     * Reads the JSON array written by saveReportInfos. Returns null when the file is missing,
     * empty or unparsable, or holds an empty array. Entries with id -1 (or no id) or with empty
     * data are dropped. Entries parsed before a malformed element are still returned, because the
     * list is already assigned when the exception is caught.
     */
    protected static ArrayList<FeedBzReportInfo> loadReportInfos(final File cacheFile) {
        ArrayList<FeedBzReportInfo> reportInfos = null;
        if (cacheFile.exists()) {
            final String fileContent = HomeFileCache.readFileText(cacheFile);
            if (!TextUtils.isEmpty(fileContent)) {
                try {
                    final JSONArray array = new JSONArray(fileContent);
                    if (array != null && array.length() > 0) {
                        reportInfos = new ArrayList<FeedBzReportInfo>();
                        for (int index = 0; index < array.length(); ++index) {
                            final JSONObject item = array.getJSONObject(index);
                            final int id = item.optInt("id", -1);
                            final String data = item.optString("data", "");
                            if (!TextUtils.isEmpty(data) && id != -1) {
                                final FeedBzReportInfo info = new FeedBzReportInfo();
                                info.id = id;
                                info.data = data;
                                reportInfos.add(info);
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
        return reportInfos;
    }

    /**
     * Sends jsonData under businessId as a type-2 request; empty data is dropped without a
     * request. onWUPTaskSuccess ignores type 2, so nothing is cached or retried for these.
     */
    private void sendDataRequest(final int businessId, final String jsonData) {
        if (!TextUtils.isEmpty(jsonData)) {
            final HomepageFeedsGetOrReportDataReq request = new HomepageFeedsGetOrReportDataReq();
            request.businessId = businessId;
            request.deviceId = mDeviceId;
            request.guid = WupConfig.getInstance().getGuid();
            request.data = jsonData;
            final WUPRequest req = new WUPRequest();
            req.setServerName("FeedsHomepage");
            req.setFuncName("getOrReportDataByBusinessId");
            req.put("req", request);
            req.setRequestCallBack(this);
            req.setType((byte) 2);
            req.setClassLoader(this.getClass().getClassLoader());
            WUPTaskProxy.send(req);
        }
    }

    /**
     * Queues a report and debounces the flush: each call cancels the pending what-6 message and
     * re-arms it for 10 seconds. A steady stream therefore delays the flush until the 12th queued
     * entry forces it at once on the caller's thread.
     */
    private synchronized void addReportInfo(final FeedBzReportInfo info) {
        if (mBzReportInfos == null) {
            mBzReportInfos = new ArrayList<FeedBzReportInfo>();
        }
        mBzReportInfos.add(info);
        mHandler.removeMessages(6);
        if (mBzReportInfos.size() < 12) {
            mHandler.sendEmptyMessageDelayed(6, 10000L);
        } else {
            flushPendingReports();
        }
    }

    /**
     * Overwrites cacheFile with a JSON array of {data, id} objects, skipping entries with empty
     * data. A null or empty list writes nothing, so an existing file is left as it is; write and
     * JSON errors are swallowed.
     */
    protected static void saveReportInfos(final ArrayList<FeedBzReportInfo> infos, final File cacheFile) {
        if (infos != null && infos.size() != 0 && cacheFile != null) {
            try {
                final JSONArray array = new JSONArray();
                for (final FeedBzReportInfo info : infos) {
                    if (!TextUtils.isEmpty(info.data)) {
                        final JSONObject item = new JSONObject();
                        item.put("data", info.data);
                        item.put("id", info.id);
                        array.put(item);
                    }
                }
                HomeFileCache.writeTextFile(cacheFile, array.toString());
            } catch (Exception ex) {
            }
        }
    }

    protected static File getCacheFile() {
        return new File(HomeFileCache.getFeedsDir(), "stat_cache");
    }

    /**
     * A fresh map for each event, so the handler thread owns it once posted and may add B59 to it.
     */
    private HashMap<String, String> buildBaseParams() {
        final HashMap<String, String> extParams = new HashMap<String, String>();
        extParams.put("B11", mDeviceId);
        extParams.put("B12", FeedsStatReporter.getInstance().getStatInfo());
        extParams.put("B13", FeedsStatReporter.getInstance().getNetworkType() + "");
        return extParams;
    }

    /**
     * Wraps the queued items as {"func":"suggest","param":{"item":[...]}} and sends them under
     * business id 3, then empties the queue whether or not the request later succeeds.
     */
    private void flushSuggestItems() {
        if (mSuggestItems != null && mSuggestItems.size() != 0) {
            final JSONObject suggestParam = new JSONObject();
            try {
                suggestParam.put("func", "suggest");
                final JSONObject paramJson = new JSONObject();
                final JSONArray itemArray = new JSONArray();
                for (final JSONObject itemJson : mSuggestItems) {
                    itemArray.put(itemJson);
                }
                paramJson.put("item", itemArray);
                suggestParam.put("param", paramJson);
            } catch (JSONException ex) {
            }
            sendDataRequest(3, suggestParam.toString());
            mSuggestItems.clear();
        }
    }

    /**
     * Same envelope and business id as flushSuggestItems, with func "upOrDown".
     */
    private void flushUpOrDownItems() {
        if (mUpOrDownItems != null && mUpOrDownItems.size() != 0) {
            final JSONObject upOrDownParam = new JSONObject();
            try {
                upOrDownParam.put("func", "upOrDown");
                final JSONObject paramJson = new JSONObject();
                final JSONArray itemArray = new JSONArray();
                for (final JSONObject itemJson : mUpOrDownItems) {
                    itemArray.put(itemJson);
                }
                paramJson.put("item", itemArray);
                upOrDownParam.put("param", paramJson);
            } catch (JSONException ex) {
            }
            sendDataRequest(3, upOrDownParam.toString());
            mUpOrDownItems.clear();
        }
    }

    /**
     * Posted as what 1, with B54 fixed at "0" and B51 empty.
     */
    public void reportDuration(final int tabId, final long loadTime) {
        final HashMap<String, String> extParams = buildBaseParams();
        extParams.put("B50", tabId + "");
        extParams.put("B52", "1");
        extParams.put("B54", "0");
        extParams.put("B57", loadTime + "");
        extParams.put("B51", "");
        final Message msg = mHandler.obtainMessage(1);
        msg.obj = extParams;
        mHandler.sendMessage(msg);
    }

    /**
     * dataFrom 2 maps to B54 "2"; any other value, such as 0 or 1, maps to "1".
     */
    public void reportDurationWithCache(final int tabId, final long loadTime, final int dataFrom, final boolean cacheUseful) {
        String source = "1";
        switch (dataFrom) {
            case 2: {
                source = "2";
                break;
            }
        }
        final HashMap<String, String> extParams = buildBaseParams();
        extParams.put("B50", tabId + "");
        extParams.put("B51", "");
        extParams.put("B52", "1");
        extParams.put("B54", source);
        extParams.put("B57", loadTime + "");
        extParams.put("B56", cacheUseful ? "have_cache" : "no_cache");
        final Message msg = mHandler.obtainMessage(2);
        msg.obj = extParams;
        mHandler.sendMessage(msg);
    }

    /**
     * B52 is "6" on success and "5" otherwise; the what-4 handler uses mSwitchOn and the duration
     * in B57 to decide whether and how it is reported.
     */
    public void reportRequestResult(final long reqTime, final String reqId, final int tabId, final String url, final boolean success) {
        final HashMap<String, String> extParams = buildBaseParams();
        extParams.put("B52", success ? "6" : "5");
        extParams.put("B54", "0");
        extParams.put("B57", reqTime + "");
        extParams.put("B51", reqId);
        extParams.put("B50", tabId + "");
        extParams.put("B58", url);
        final Message msg = mHandler.obtainMessage(4);
        msg.obj = extParams;
        mHandler.sendMessage(msg);
    }

    /**
     * Same fields as reportRequestResult but with B54 "1", the tab name in B51 and the formatted
     * throwable in B56. Formatting runs on the caller's thread; the host lookup runs later on the
     * handler thread.
     */
    public void reportRequestError(final long requestErrorTime, final String tabName, final int tabId, final String url, final boolean success, final Throwable error) {
        final HashMap<String, String> extParams = buildBaseParams();
        extParams.put("B52", success ? "6" : "5");
        extParams.put("B54", "1");
        extParams.put("B57", requestErrorTime + "");
        extParams.put("B51", tabName);
        extParams.put("B50", tabId + "");
        extParams.put("B58", url);
        extParams.put("B56", this.formatThrowable(error));
        final Message msg = mHandler.obtainMessage(5);
        msg.obj = extParams;
        mHandler.sendMessage(msg);
    }

    public void reportClick(final FeedsItemData item) {
        reportAction(item, "click");
    }

    /**
     * Builds one JSON action record and queues it with the item's resourceType as the business id;
     * items with no resourceType are dropped. clickPosition is always empty, and numbers are
     * stored as strings.
     */
    public void reportAction(final FeedsItemData item, final String actionType) {
        if (item != null && item.resourceType != null) {
            String actionData = null;
            try {
                final JSONObject json = new JSONObject();
                json.put("actionType", actionType);
                json.put("tabId", item.tabId + "");
                json.put("clickPosition", "");
                json.put("resourceId", item.resourceId + "");
                json.put("exposureTimeStamp", item.exposureTimeStamp + "");
                json.put("resourceType", item.resourceType + "");
                json.put("networkType", FeedsStatReporter.getInstance().getNetworkType() + "");
                actionData = json.toString();
            } catch (JSONException ex) {
            }
            if (!TextUtils.isEmpty(actionData)) {
                final int bizId = item.resourceType;
                final FeedBzReportInfo bzInfo = new FeedBzReportInfo();
                bzInfo.id = bizId;
                bzInfo.data = actionData;
                addReportInfo(bzInfo);
            }
        }
    }

    /**
     * The flush check uses > 12, so the 13th item triggers a batch of 13; smaller queues wait for
     * flushAll.
     */
    public void addUpOrDownItem(final String itemId, final String action) {
        final JSONObject upOrDownItem = new JSONObject();
        try {
            upOrDownItem.put("itemId", itemId);
            upOrDownItem.put("action", action);
        } catch (JSONException ex) {
        }
        if (mUpOrDownItems == null) {
            mUpOrDownItems = new ArrayList<JSONObject>();
        }
        mUpOrDownItems.add(upOrDownItem);
        if (mUpOrDownItems.size() > 12) {
            flushUpOrDownItems();
        }
    }

    /**
     * Sent at once under business id 1, with actionId "1" for like and "2" otherwise; actionTime
     * is epoch milliseconds stored as a number, not a string.
     */
    public void reportTagAction(final String itemId, final String tagId, final boolean like) {
        final JSONObject tagActionData = new JSONObject();
        try {
            tagActionData.put("itemId", itemId);
            tagActionData.put("tagId", tagId);
            tagActionData.put("actionId", like ? "1" : "2");
            tagActionData.put("actionTime", System.currentTimeMillis());
            sendDataRequest(1, tagActionData.toString());
        } catch (JSONException ex) {
        }
    }

    /**
     * Uploads the batch as a type-1 request; its success callback deletes the cache file that
     * flushPendingReports wrote just before.
     */
    protected void reportToBzServer(final ArrayList<FeedBzReportInfo> infos) {
        if (infos != null && infos.size() != 0) {
            final ReqFeedBzReportInfo request = new ReqFeedBzReportInfo();
            request.guid = WupConfig.getInstance().getGuid();
            request.deviceId = mDeviceId;
            request.reportInfos = infos;
            final WUPRequest req = new WUPRequest();
            req.setServerName("FeedsBzRePort");
            req.setFuncName("report2BzServer");
            req.put("req", request);
            req.setRequestCallBack(this);
            req.setType((byte) 1);
            req.setClassLoader(this.getClass().getClassLoader());
            WUPTaskProxy.send(req);
        }
    }

    /**
     * Posted as what 3 with B52 "2", and B54 "0" for success or "1" for failure; the tab fields
     * stay empty.
     */
    public void reportLoadResult(final boolean success, final long duration) {
        final HashMap<String, String> extParams = buildBaseParams();
        extParams.put("B52", "2");
        extParams.put("B54", success ? "0" : "1");
        extParams.put("B57", duration + "");
        extParams.put("B50", "");
        extParams.put("B51", "");
        final Message msg = mHandler.obtainMessage(3);
        msg.obj = extParams;
        mHandler.sendMessage(msg);
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    /**
     * Copies and clears the queue under the lock, then hands the file work to a background
     * executor so that neither the caller nor the handler thread touches the disk.
     */
    protected void flushPendingReports() {
        final ArrayList<FeedBzReportInfo> infos = new ArrayList<FeedBzReportInfo>();
        synchronized (this) {
            infos.addAll(mBzReportInfos);
            mBzReportInfos.clear();
        }
        BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {
                final ArrayList<FeedBzReportInfo> cachedInfos = loadReportInfos(getCacheFile());
                // Example: network type 4 with 13 combined entries uploads; type 1 with 30 entries
                // only saves, and with 51 it uploads; type 0 never uploads, however many entries
                // pile up.
                final int requestCount = infos.size() + ((cachedInfos == null) ? 0 : cachedInfos.size());
                // Upload only once enough reports have piled up, otherwise keep them in the cache file
                if ((FeedsStatReporter.getInstance().getNetworkType() != 4 || requestCount <= 12) && (FeedsStatReporter.getInstance().getNetworkType() == 0 || requestCount <= 50)) {
                    if (cachedInfos != null) {
                        infos.addAll(cachedInfos);
                    }
                    // The merged list replaces the file, so cached entries are carried forward
                    // rather than duplicated.
                    saveReportInfos(infos, getCacheFile());
                } else {
                    if (cachedInfos != null) {
                        infos.addAll(cachedInfos);
                    }
                    // Saved before uploading so that a failed upload loses nothing; the file is
                    // removed only in onWUPTaskSuccess.
                    saveReportInfos(infos, getCacheFile());
                    reportToBzServer(infos);
                }
            }
        });
    }

    /**
     * Sends both batched item queues immediately; the business reports in mBzReportInfos are not
     * part of this.
     */
    public void flushAll() {
        flushUpOrDownItems();
        flushSuggestItems();
    }

    @Override
    public void onWUPTaskFail(final WUPRequestBase request) throws RemoteException {
        if (request != null) {
            switch (request.getType()) {
            }
        }
    }

    @Override
    public void onWUPTaskSuccess(final WUPRequestBase request, final WUPResponseBase response) throws RemoteException {
        if (request != null && response != null) {
            switch (request.getType()) {
                case 1: {
                    FileUtils.deleteQuietly(getCacheFile());
                    break;
                }
            }
        }
    }
}
