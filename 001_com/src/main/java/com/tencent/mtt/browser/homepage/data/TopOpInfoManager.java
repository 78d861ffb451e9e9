/*
 * Fetches the home page top operation info from the server, downloads its images into a cache
 * directory, saves the info as JSON and tells registered listeners when it changes. getTopOpInfo
 * reads the cached JSON file lazily, at most once, and its sMd5 goes into each request. A code 0
 * response resets the guide counters in HomeSettings and hands the info to an ImageDownloader; the
 * info becomes current, is saved and reaches listeners only once every image URL has completed.
 * Code -101 schedules one retry a minute later, and -102 wipes the cache directory, drops the info
 * and notifies listeners with null.
 */
package com.tencent.mtt.browser.homepage.data;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.AppEnv;
import com.tencent.mtt.base.download.BaseTaskListener;
import com.tencent.mtt.base.download.DownloadTask;
import com.tencent.mtt.base.download.TaskManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.utils.ClientIdProvider;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.browser.homepage.MTT.GetTopOpInfoReq;
import com.tencent.mtt.browser.homepage.MTT.GetTopOpInfoRsp;
import com.tencent.mtt.browser.homepage.HomeFileCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class TopOpInfoManager implements IWUPRequestCallBack {
    // 缓存目录下的json文件
    private static final String TOP_OP_INFO_FILE_NAME = "top_info.json";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile TopOpInfoManager sInstance = null;

    private File cacheDir = null;

    protected GetTopOpInfoRsp topOpInfo = null;
    /**
     * Set after the first disk read so a missing or unreadable file is not read again; topOpInfo
     * alone cannot tell "not loaded" from "no data".
     */
    private boolean dataLoaded = false;

    /**
     * Counts -101 retries; capped at one and reset to 0 only by a code 0 response carrying info.
     */
    private int retryCount = 0;
    /**
     * Guarded by this; notifyListeners iterates a copy, so a listener may call addListener during
     * a callback.
     */
    private ArrayList<TopOpInfoListener> listeners = new ArrayList<TopOpInfoListener>();

    public interface TopOpInfoListener {
        void onTopOpInfoUpdated(GetTopOpInfoRsp data);
    }

    public static TopOpInfoManager getInstance() {
        if (sInstance == null) {
            synchronized (TopOpInfoManager.class) {
                if (sInstance == null) {
                    sInstance = new TopOpInfoManager();
                }
            }
        }
        return sInstance;
    }

    protected File getCacheDir() {
        if (cacheDir == null) {
            // Downloaded images and top_info.json share this directory, which a -102 response
            // cleans entirely.
            cacheDir = new File(ConfigUtils2.getDataDir(), "home_event");
        }
        return cacheDir;
    }

    private GetTopOpInfoRsp loadLocalTopOpInfo() {
        File file = new File(getCacheDir(), TOP_OP_INFO_FILE_NAME);
        String jsonText = HomeFileCache.readFileText(file);
        JSONObject json = null;
        GetTopOpInfoRsp info = null;

        // Empty or missing text returns null, and text that is not valid JSON fails in the
        // constructor before info is assigned, so it also returns null; fields absent from valid
        // JSON default to 0 or an empty string.
        if (!TextUtils.isEmpty(jsonText)) {
            try {
                json = new JSONObject(jsonText);
                info = new GetTopOpInfoRsp();
                // GetTopOpInfoRsp 对象中的成员变量都是非空/为0值的
                info.iId = json.optInt("iId", 0);
                info.iEffectTime = json.optInt("iEffectTime", 0);
                info.iInvalidTime = json.optInt("iInvalidTime", 0);
                info.iType = json.optInt("iType", 0);
                info.iGuideType = json.optInt("iGuideType", 0);
                info.iGuideShowTimes = json.optInt("iGuideShowTimes", 0);
                info.sPicUrl = json.optString("sPicUrl", "");
                info.sTitle = json.optString("sTitle", "");
                info.sJumpUrl = json.optString("sJumpUrl", "");
                info.iDropDownShowTimes = json.optInt("iDropDownShowTimes", 0);
                info.iShowHeight = json.optInt("iShowHeight", 0);
                info.sMd5 = json.optString("sMd5", "");
                info.sDropDownPicUrl = json.optString("sDropDownPicUrl", "");
            } catch (Exception e) {
            }
        }

        return info;
    }

    private WUPRequest buildTopOpInfoRequest() {
        GetTopOpInfoRsp localInfo = getTopOpInfo();
        GetTopOpInfoReq req = new GetTopOpInfoReq();
        // With no cached info or a blank hash the request carries an empty MD5.
        req.sMd5 = (null == localInfo || TextUtils.isEmpty(localInfo.sMd5)) ? "" : localInfo.sMd5;
        req.clientId = ClientIdProvider.getClientId();
        WUPRequest r = new WUPRequest();
        r.setServerName("basecom");
        r.setFuncName("getTopOpInfo");
        r.put("req", req);
        // The server's reply is handled by this manager's onWUPTaskSuccess and onWUPTaskFail.
        r.setRequestCallBack(this);
        r.setType((byte) 1);
        return r;
    }

    /**
     * Builds a new request on each call, like refresh, but returns it in a list instead of sending
     * it.
     */
    public ArrayList<WUPRequest> getPendingRequests() {
        ArrayList<WUPRequest> list = new ArrayList<WUPRequest>();
        list.add(buildTopOpInfoRequest());
        return list;
    }

    public void refresh() {
        sendTopOpInfoRequest();
    }

    protected void sendTopOpInfoRequest() {
        WUPTaskProxy.send(buildTopOpInfoRequest());
    }

    public GetTopOpInfoRsp getTopOpInfo() {
        if (null == topOpInfo && !dataLoaded) {
            topOpInfo = loadLocalTopOpInfo();
            dataLoaded = true;
        }
        return topOpInfo;

    }

    public Bitmap loadCachedImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            Bitmap bmp = null;
            // The name is derived from the URL the same way onTaskCompleted names saved downloads,
            // so only images downloaded into the cache directory are found.
            String fileName = FileUtils.getFileName(url);
            File file = new File(getCacheDir(), fileName);

            try {
                bmp = FileUtils.getImage(file);
            } catch (OutOfMemoryError e) {
            }
            return bmp;
        }
        return null;
    }

    /**
     * 上报主页图标事件
     *
     * @param id 图标id
     */
    public void reportTopImageAction(int id, int action) {
        HashMap<String, String> data = new HashMap<String, String>();
        // The success handler reports action 0 with the id of newly received info.
        data.put("id", "" + id);
        data.put("action", "" + action);
        StatManager.getInstance().reportEvent("topimage", data);
    }

    protected void saveTopOpInfo(GetTopOpInfoRsp info) {
        if (info != null) {
            File file = new File(getCacheDir(), TOP_OP_INFO_FILE_NAME);

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("iId", info.iId);
                jsonObject.put("iEffectTime", info.iEffectTime);
                jsonObject.put("iInvalidTime", info.iInvalidTime);
                jsonObject.put("iType", info.iType);
                jsonObject.put("iGuideType", info.iGuideType);
                jsonObject.put("iGuideShowTimes", info.iGuideShowTimes);
                jsonObject.put("sPicUrl", info.sPicUrl);
                jsonObject.put("sTitle", info.sTitle);
                jsonObject.put("sJumpUrl", info.sJumpUrl);
                jsonObject.put("iDropDownShowTimes", info.iDropDownShowTimes);
                jsonObject.put("iShowHeight", info.iShowHeight);
                jsonObject.put("sMd5", info.sMd5);
                jsonObject.put("sDropDownPicUrl", info.sDropDownPicUrl);

                // Uses the same keys loadLocalTopOpInfo reads, so both methods must change
                // together; any write or JSON error is ignored.
                HomeFileCache.writeTextFile(file, jsonObject.toString());

            } catch (Exception e) {
            }
        }
    }

    public void addListener(TopOpInfoListener l) {
        if (l == null)
            return;

        synchronized (this) {
            // Duplicates are skipped, so a listener gets one callback per notification.
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    protected void notifyListeners(GetTopOpInfoRsp info) {
        ArrayList<TopOpInfoListener> copy;
        synchronized (this) {
            copy = new ArrayList<TopOpInfoListener>(listeners);
        }
        for (TopOpInfoListener l : copy) {
            if (null != l) {
                l.onTopOpInfoUpdated(info);
            }
        }
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response)
            throws RemoteException {
        // Without a response or return code nothing happens and no retry is scheduled.
        if (null ==  response) {
            return;
        }

        Object obj = response.getResponseData("rsp");
        Integer returnCode = response.getReturnCode();
        if (returnCode == null) {
            return;
        }
        switch (returnCode) {
            case -101: {
                // Allows a single delayed retry: after one, further -101 codes are ignored until a
                // code 0 response with info resets the count.
                if (retryCount < 1) {
                    // 定义延迟任务
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            sendTopOpInfoRequest();
                        }
                    };
                    // 定时后再次请求
                    AppEnv.getInstance().postDelayed(r,
                            1000 * 60);
                    retryCount++;
                }
            }
            break;
            case 0: {
                // Other payload types change nothing; topOpInfo is not set here but by the
                // downloader once its images are done.
                if (obj instanceof GetTopOpInfoRsp) {
                    retryCount = 0;
                    // 重置引导和弹出的次数
                    resetShowCounters();
                    // 保存运营图标信息
                    new ImageDownloader().startDownloads((GetTopOpInfoRsp) obj);
                    // 上报主页图标下发
                    reportTopImageAction(((GetTopOpInfoRsp) obj).iId, 0);
                }
            }
            break;
            // 清除旧图标信息
            case -102: {
                // Counters are reset before cleaning, so a failed clean still leaves them at 0;
                // topOpInfo is cleared whether or not cleaning threw.
                try {
                    resetShowCounters();
                    FileUtils.cleanDirectory(getCacheDir());
                } catch (Exception exception) {
                }
                topOpInfo = null;
                // Null tells listeners the top info was removed.
                notifyListeners(null);
            }
            break;
        }
    }

    private void resetShowCounters() {
        // 重置引导和弹出的次数
        HomeSettings.getInstance().setGuideEntryShowTime(0);
        // Both guide counters restart at 0 for each new or cleared top info.
        HomeSettings.getInstance().setGuideOpenTime(0);
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request) throws RemoteException {
    }

    private class ImageDownloader extends BaseTaskListener {
        /**
         * URLs whose downloads have not completed; the info is published when this list empties.
         */
        private ArrayList<String> pendingUrls;
        private GetTopOpInfoRsp pendingInfo;

        public void startDownloads(GetTopOpInfoRsp info) {
            if (null != info) {

                pendingInfo = info;
                pendingUrls = new ArrayList<String>();

                if (!TextUtils.isEmpty(info.sPicUrl)) {
                    pendingUrls.add(info.sPicUrl);
                    DownloadTask t = new DownloadTask(info.sPicUrl, this);
                    TaskManager.getInstance().addTask(t);
                }

                if (!TextUtils.isEmpty(info.sDropDownPicUrl)) {
                    pendingUrls.add(info.sDropDownPicUrl);
                    DownloadTask t = new DownloadTask(info.sDropDownPicUrl, this);
                    TaskManager.getInstance().addTask(t);
                }

                // With no image URLs the info is published at once; removing null from the empty
                // list changes nothing.
                if (pendingUrls.isEmpty()) {
                    onUrlDone(null);
                }

            }
        }

        /**
         * Synchronized on this downloader so each removal and size check runs as one step; with
         * two URLs, the first completion leaves size 1 and the second leaves 0 and publishes.
         */
        private synchronized void onUrlDone(String url) {
            if (pendingUrls != null) {
                pendingUrls.remove(url);

                if (pendingUrls.size() == 0) {
                    topOpInfo = pendingInfo;
                    saveTopOpInfo(topOpInfo);
                    notifyListeners(topOpInfo);
                }
            }
        }

        @Override
        public void onTaskCompleted(Task task) {
            super.onTaskCompleted(task);
            if ((task != null) && (task instanceof DownloadTask)) {
                String taskUrl = task.getTaskUrl();
                // Saved under the URL-derived name that loadCachedImage looks up.
                String fileName = FileUtils.getFileName(taskUrl);

                File file = new File(getCacheDir(), fileName);
                try {
                    FileUtils.save(file, ((DownloadTask) task).getData());
                } catch (Exception e) {
                }

                // Runs even when saving threw, so the URL still counts as done.
                onUrlDone(taskUrl);
            }
        }

        @Override
        public void onTaskFailed(Task task) {
            super.onTaskFailed(task);
        }

    }

}
