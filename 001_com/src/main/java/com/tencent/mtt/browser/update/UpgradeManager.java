/*
 * Builds upgrade-check requests, takes the server reply through the request callback, and turns it
 * into a forced update, an install prompt, a full-update prompt or a Wi-Fi automatic update.
 * Automatic (login) and delayed checks feed the reply into dispatchUpdate. Manual checks only
 * report found, none or failed to the one registered UpdateListener. The latest reply lives in
 * upgradeRsp and is shared by the decision helpers. isUpdatable, isForceUpdate and
 * isLocalPackageReady read its fields directly, so they must run only after a successful reply has
 * stored it. isLocalPackageReady also fills installPath as a side effect.
 */
package com.tencent.mtt.browser.update;

import android.os.IBinder;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ClientInfoUtils;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.boot.browser.BrowserFlags;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.GeneralPrefs;
import com.tencent.mtt.browser.update.model.UpgradeReq;
import com.tencent.mtt.browser.update.model.UpgradeRsp;
import com.tencent.mtt.browser.update.tools.BSPatch;
import com.tencent.mtt.browser.update.tools.ZipalignUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Properties;

/**
 *
 * 更新管理器，升级文件下载及请求的管理入口
 */

public class UpgradeManager implements IWUPRequestCallBack{
    /**
     * setType stores these request types on the WUP request, and the callbacks read them back.
     * Auto and delay replies go to dispatchUpdate, and manual replies go to the listener.
     */
    final byte TYPE_AUTO = 1;
    final byte TYPE_MANUAL = 2;
    final byte TYPE_DELAY = 3;

    /**
     * Single listener slot: setListener replaces any earlier listener, and only manual checks
     * report to it.
     */
    UpdateListener listener = null;
    /**
     * The last server reply. It is replaced on each successful response, and handleUpgradeError
     * sets it to null.
     */
    public UpgradeRsp upgradeRsp;

    /**
     * isLocalPackageReady queries this cache with the reply's annotation to find a package that
     * was already downloaded.
     */
    UpdateTaskFactory qarFileCache = UpdateTaskFactory.getInstance();
    private UpgradeManager(){
        // installPath starts empty and is only written by isLocalPackageReady when it finds a
        // ready package.
        installPath = "";
    }


    /**
     * Statistic keys passed to StatManager. dispatchUpdate and startWifiAutoUpdate record some of
     * them, and UpgradeDialogs records STAT_KEY_22 to STAT_KEY_24.
     */
    public static String STAT_FORCE_UPDATE = "BBNUG1";
    public static String STAT_INSTALL_READY = "BBNUG2";
    public static String STAT_FULL_UPDATE = "BBNUG3";
    public static String STAT_DELAYED_UPDATE = "BBNUG4";
    public static String STAT_KEY_5 = "BBNUG5";
    public static String STAT_KEY_6 = "BBNUG6";
    public static String STAT_KEY_7 = "BBNUG7";
    public static String STAT_KEY_8 = "BBNUG8";
    public static String STAT_INCREMENTAL_UPDATE = "BBNUG9";
    public static String STAT_WIFI_AUTO_UPDATE = "BBNUG10";
    public static String STAT_WIFI_AUTO_OFF = "BBNUG11";
    public static String STAT_KEY_12 = "BBNUG12";
    public static String STAT_KEY_13 = "BBNUG13";
    public static String STAT_KEY_14 = "BBNUG14";
    public static String STAT_KEY_15 = "BBNUG15";
    public static String STAT_KEY_16 = "BBNUG16";
    public static String STAT_KEY_17 = "BBNUG17";
    public static String STAT_KEY_18 = "BBNUG18";
    public static String STAT_KEY_19 = "BBNUG19";
    public static String STAT_KEY_20 = "BBNUG20";
    public static String STAT_KEY_21 = "BBNUG21";
    public static String STAT_KEY_22 = "BBNUG22";
    public static String STAT_KEY_23 = "BBNUG23";
    public static String STAT_KEY_24 = "BBNUG24";
    public static String STAT_KEY_25 = "BBNUG25";
    public static String STAT_KEY_26 = "BBNUG26";

    private static UpgradeManager instance;

    /**
     * Shared by every recordCatcher call: entries accumulate across calls, and a repeated key
     * overwrites its earlier value.
     */
    static HashMap<String,String> catcherMap = new HashMap<String,String>();

    /**
     * Creates the single manager lazily; the second null check inside the lock stops two racing
     * threads from each building one.
     */
    public static UpgradeManager getInstance(){
        if(instance == null){
            synchronized (UpgradeManager.class) {
                if (instance == null) {
                    instance = new UpgradeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stores or overwrites one pair, then reports the whole accumulated map under
     * "update_catcher", so each report carries every pair recorded so far.
     */
    public static void recordCatcher(String k, String v) {

        catcherMap.put(k, v);

        StatManager.getInstance().recordMapStat("update_catcher", catcherMap);
    }

    /**
     * Returns the request without sending it, so the caller must send it. Because the type is
     * TYPE_AUTO, the reply ends in dispatchUpdate.
     */
    public WUPRequest startLoginCheck(int updateSrc){
        LogUtils.t("ZHUPGRADE", "开始Login检查更新");
        return buildUpgradeRequest(updateSrc, TYPE_AUTO);
    }
    /**
     * Builds and sends on a new "update_manager" thread with update source 1 and TYPE_MANUAL, so
     * the reply is only passed to the listener.
     */
    public void startManualUpdate(){
        new Thread("update_manager") {
            public void run() {
                LogUtils.t("ZHUPGRADE", "manualUpdate");
                WUPRequest request = buildUpgradeRequest(1, TYPE_MANUAL);
                WUPTaskProxy.send(request);
            }
        }.start();
    }

    /**
     * Same as the manual check but with source 3 and TYPE_DELAY. dispatchUpdate then ends such a
     * reply in Wi-Fi automatic update rather than a full-update prompt.
     */
    public void startDelayUpdate(){
        new Thread("update_manager") {
            public void run() {
                LogUtils.t("ZHUPGRADE", "delayUpdate");
                WUPTaskProxy.send(buildUpgradeRequest(3, TYPE_DELAY));
            }
        }.start();
    }


    /**
     * Fills an UpgradeReq in a fixed set of steps: client info, update source, client type 1,
     * client id, device info, optional qar md5 and extra device info. It then registers this
     * manager as the callback and tags the request with updateType.
     */
    WUPRequest buildUpgradeRequest(int updateSrc,byte updateType){
        WUPRequest request = new WUPRequest("upgrade","upgrade");
        UpgradeReq req = new UpgradeReq();
        req.buildInfo = ClientInfoUtils.getClientInfo(7);
        req.updateSource = updateSrc;
        req.clientType = 1;

        req.clientId = BrowserEngine3.getInstance().getClientId();
        req.deviceInfo = DeviceUtils.getDeviceInfo();

        // Sets qarMd5 only when the flag check passes and the properties file loads; otherwise the
        // field is left as constructed.
        attachQarMd5(req);

        req.deviceExtraInfo = DeviceUtils.getDeviceExtraInfo();


        request.put("upgradeReq", req);
        // Registering this manager routes the reply to onWUPTaskSuccess or onWUPTaskFail.
        request.setRequestCallBack(this);
        // The callbacks read this type back through req.getType() to pick the path for the reply.
        request.setType(updateType);

        LogUtils.t("ZHUPGRADE","getUpdateRequest() --> exit");

        return request;
    }

    /**
     * Entry point used by onWUPTaskSuccess for auto and delayed replies.
     */
    void startUpgradeFlow(byte upgradeType) {
        dispatchUpdate(upgradeType);
    }

    /**
     * Hands a finished download to IncrementalUpdateManager for merging, then completes or fails
     * the download task by the merge result. setAnnotation gets the annotation only when it is
     * non-empty, but startIncrUpdate always receives it. The file path is folder + separator +
     * name, e.g. "/sdcard/qb" + "/" + "a.qar" gives "/sdcard/qb/a.qar".
     */
    public void mergeIncrementalPatch(final DownloadTask2 task){
        final String md5 = task.getAnnotation();
        if(!TextUtils.isEmpty(md5)) {
            LogUtils.t("ZHUPGRADE", "download task :"+md5);
            IncrementalUpdateManager.getInstance().setAnnotation(md5);
        }
        IncrementalUpdateManager.getInstance().startIncrUpdate(task.getStatus(),md5,task.getFileFolderPath()+ File.separator+task.getFileName(),new IncrementalUpdateManager.UpdateCallback() {
            @Override
            public void onFailure() {
                // On a failed merge: error code 13 and status 5 are set, DownloadManager is told
                // the task failed, the merge callback is cleared and isMerging is reset.
                task.errorCode = 13;
                LogUtils.t("ZHUPGRADE", "end merge failed");
                task.setStatus((byte) 5);
                DownloadManager.getDefaultInstance().onTaskFailed(task);
                IncrementalUpdateManager.getInstance().clearCallback();
                task.isMerging = false;
            }

            @Override
            public void onSuccess(String path) {
                LogUtils.t("ZHUPGRADE", "end merge");
                // On success: status 3 is set, the task's file path is swapped for the merged
                // file's path, and the task is reported complete before the callback is cleared.
                task.setStatus((byte) 3);
                task.updateFilePath(path, true);
                DownloadManager.getDefaultInstance().onTaskCompleted(task);
                IncrementalUpdateManager.getInstance().clearCallback();
                task.isMerging = false;
            }
        });
    }
    /**
     * Used only for manual checks: notifyListener calls onUpdateFound or onNoUpdate, and
     * handleUpgradeError calls onUpdateFailed.
     */
    public interface  UpdateListener
    {
        public void onUpdateFound(UpgradeRsp upgradeRsp);
        public void onNoUpdate();
        public void onUpdateFailed();
    }
    public void setListener(UpdateListener upListener) {
        listener = upListener;
    }

    /**
     * Path of the package ready to install, written only by isLocalPackageReady.
     */
    public String installPath;

    /**
     * Reads the "md5" property from exclude/qar_md5/qar_md5 when flag 131072 is set. If the file
     * does not load, it logs an empty value. Any exception while loading leaves qarMd5 unset, and
     * the request is still built.
     */
    public void attachQarMd5(UpgradeReq req) {
        try {
            if(BrowserFlags.hasFlag(131072)) {
                String fileName = "exclude" + File.separator + "qar_md5" + File.separator + "qar_md5";
                Properties qarMd5Profile = ConfigUtils2.loadProperties(fileName);
                if(qarMd5Profile != null) {
                    String s = qarMd5Profile.getProperty("md5");
                    LogUtils.t("ZHUPGRADE", "do md5 == " + s);
                    req.qarMd5 = s;
                }
                else {
                    LogUtils.t("ZHUPGRADE", "do md5 == "+ "");
                }
            }
        }
        catch(Exception e) {}
    }


    /**
     * Order of checks: no update, then force, then local package ready, then full prompt, then
     * Wi-Fi auto. Example: a delayed check with flag 1, type 1 and no cached package records
     * STAT_DELAYED_UPDATE and calls startWifiAutoUpdate. A reply with flag 3 counts as no update
     * here, even though applyUpgradeSettings treats flag 3 as an update.
     */
    void dispatchUpdate(byte upgradeType) {
        //检查更新类型，先判断强制更新，后判断普通更新

        if(!isUpdatable() || (upgradeRsp.updateFlag == 3)){
            // The early return skips applyUpgradeSettings, so isNewVersion still holds the value
            // stored by an earlier reply. Background auto and incremental work is stopped only for
            // delayed checks or when no new version was recorded.
            if(upgradeType == TYPE_DELAY || !GeneralPrefs.getInstance().isNewVersion()) {
                AutoUpdateManager.getInstance().stop();
                IncrementalUpdateManager.getInstance().clearTasks();
            }
            LogUtils.t("ZHUPGRADE","无需更新");
            return;
        }

        // Runs before the branches so the new-version flag and the hotpoint are set on every path
        // that follows.
        applyUpgradeSettings();//设置新版本标记，并点亮主界面设置按钮
        if(isForceUpdate()){
            StatManager.getInstance().recordStat(STAT_FORCE_UPDATE);
            LogUtils.t("ZHUPGRADE", "强制更新");
            // Stops the background auto download and clears incremental tasks before
            // UpdateManager.forceUpdate takes over.
            AutoUpdateManager.getInstance().stop();
            IncrementalUpdateManager.getInstance().clearTasks();
            UpdateManager.getInstance().forceUpdate();
        }
        else if(isLocalPackageReady()){
            StatManager.getInstance().recordStat(STAT_INSTALL_READY);
            LogUtils.t("ZHUPGRADE", "可以安装了");
            FullUpdateManager.getInstance().showInstallPrompt();
        }
        else if(upgradeType != TYPE_DELAY) {
            StatManager.getInstance().recordStat(STAT_FULL_UPDATE);
            LogUtils.t("ZHUPGRADE", "全量更新");
            FullUpdateManager.getInstance().showFullUpdatePrompt();
        }//定时检查更新 只支持wifi全量更新和增量更新
        else{
            StatManager.getInstance().recordStat(STAT_DELAYED_UPDATE);
            startWifiAutoUpdate();
        }
    }

    /**
     * Drops the stored reply so later helpers do not act on stale data; only manual checks report
     * the failure to the listener.
     */
    void handleUpgradeError(byte upgradeType) {
        upgradeRsp = null;
        if(upgradeType == TYPE_MANUAL && listener != null) {
            listener.onUpdateFailed();
        }
    }

    /**
     * Requires upgradeRsp to be non-null, since isUpdatable reads its fields; onWUPTaskSuccess
     * calls this only after storing a reply.
     */
    void notifyListener() {
        if(listener != null) {
            if(isUpdatable()) {
                listener.onUpdateFound(upgradeRsp);
            }
            else {
                listener.onNoUpdate();
            }
        }
    }

    /**
     * Clears the slot only when the same instance is passed, so an old caller cannot remove a
     * newer listener.
     */
    public void removeListener(UpdateListener upListener) {
        if(listener == upListener) {
            listener = null;
        }
    }

    /**
     * Does nothing beyond a statistic when the user's automatic-update setting is off. When it is
     * on, an incremental update is preferred if canUseIncremental holds; otherwise the full
     * automatic download starts.
     */
    public void startWifiAutoUpdate(){
        if (isWifiAutoUpdateEnabled()) {
            if (canUseIncremental()) {
                StatManager.getInstance().recordStat(STAT_INCREMENTAL_UPDATE);
                LogUtils.t("ZHUPGRADE", "增量更新");
                IncrementalUpdateManager.getInstance().resumeUpdate();
            }else {
                StatManager.getInstance().recordStat(STAT_WIFI_AUTO_UPDATE);
                LogUtils.t("ZHUPGRADE", "wifi下自动更新");
                AutoUpdateManager.getInstance().start();
            }
        } else {
            StatManager.getInstance().recordStat(STAT_WIFI_AUTO_OFF);
            LogUtils.t("ZHUPGRADE", "没有开启wifi下自动更新");
        }
    }

    /**
     * Applies settings first so the new-version flag is stored, records "BONU1", then hands off to
     * FullUpdateManager. applyUpgradeSettings does nothing when no reply is held.
     */
    public void startFullDownload() {
        LogUtils.t("ZHUPGRADE", "全量下载");
        applyUpgradeSettings();
        StatManager.getInstance().recordStat("BONU1");
        FullUpdateManager.getInstance().startFullDownload();
    }
    /**
     *根据服务器返回的更新类型和更新标志，设置新版本标记
     */
    public void applyUpgradeSettings() {
        // Flags 1, 2 and 3 count as an update, and flag 3 also stores the by-check flag. Only
        // update types 1 and 3 store hasUpdate and may light the hotpoint; every other type clears
        // the new-version flag. Examples: flag 2, type 1 sets new version true and the hotpoint;
        // flag 0, type 1 stores false; flag 1, type 5 stores false.
        if(upgradeRsp != null) {
            int updateFlag = upgradeRsp.updateFlag;
            int updateType = upgradeRsp.updateType;
            boolean hasUpdate = false;

            if (3 == updateFlag
                    || 1 == updateFlag || 2 == updateFlag) {
                LogUtils.t("ZHUPGRADE", "has update");
                hasUpdate = true;
            }

            UpgradePrefs prefs = UpgradePrefs.getInstance();
            if(3 == updateFlag) {
                prefs.setNewVersionByCheck(true);
            }
            switch (updateType) {
                case 1:
                case 3:
                    GeneralPrefs.getInstance().setNewVersion(hasUpdate);
                    if (hasUpdate) {
                        AppSettings.getInstance().setBoolean("key_main_setting_hotpoint", true);
                    }
                    LogUtils.t("ZHUPGRADE", "set version update type = " + updateType);
                    break;
                default:
                    GeneralPrefs.getInstance().setNewVersion(false);
                    break;
            }
        } //end if(upgradeRsp != null)
    }

    /**
     * True only when updateType is not 0, 2, 4 or 5, updateFlag is non-zero and ConfigUtils2
     * allows updates. For example, type 3 with flag 1 is updatable, but type 2 with any flag is
     * not.
     */
    boolean isUpdatable() {
        //不能更新
        return !(upgradeRsp.updateType == 0 ||
                upgradeRsp.updateFlag == 0
                 || upgradeRsp.updateType == 5
                || upgradeRsp.updateType == 2
                || upgradeRsp.updateType == 4
                || ! ConfigUtils2.isUpdateAllowed());
    }

    boolean isForceUpdate() {
        return upgradeRsp.updateFlag == 2;
    }

    public boolean isWifiAutoUpdateEnabled(){
        return GeneralPrefs.getInstance().isAutoUpdateAuthor();
    }

    /**
     * Needs both patch tools available and a non-empty diffUrl; returns false when no reply is
     * held. The log line handles a null reply separately so it does not throw.
     */
    public boolean canUseIncremental(){
        LogUtils.t("ZHUPGRADE", "diff url : " + (upgradeRsp == null ? null : upgradeRsp.diffUrl));

        return !ZipalignUtils.unavailable && !BSPatch.unavailable
                && upgradeRsp != null && !TextUtils.isEmpty(upgradeRsp.diffUrl);
    }

    /**
     * Checks two sources in order: the package cache keyed by the reply's annotation, then the
     * incremental package path stored in UpgradePrefs if that file exists. On a match, installPath
     * is set to that path. When neither matches, it returns false and leaves installPath
     * unchanged.
     */
    public boolean isLocalPackageReady(){
        boolean ready = false;
        String annotation = upgradeRsp.annotation;
        if(qarFileCache.contains(annotation)){
            installPath = qarFileCache.getFile().getAbsolutePath();
            ready = true;
        }else{
            String incrInstallPath = UpgradePrefs.getInstance().getIncrementalQarPath();
            if(!TextUtils.isEmpty(incrInstallPath)){
                File incrInstallFile = new File(incrInstallPath);
                if(incrInstallFile.exists()){
                    installPath = incrInstallPath;
                    ready = true;
                }
            }
        }
        return ready;
    }


    /**
     * A transport failure goes through the same error path as a reply without an upgradeRsp.
     */
    @Override
    public void onWUPTaskFail(WUPRequestBase req) {
        handleUpgradeError(req.getType());
    }

    /**
     * The reply is stored before routing so the helpers can read it. A null response or a missing
     * "upgradeRsp" entry counts as an error. Auto and delay types go to dispatchUpdate, manual
     * goes to the listener, and other types only store the reply.
     */
    @Override
    public void onWUPTaskSuccess(WUPRequestBase req, WUPResponseBase rsp) {
        LogUtils.t("ZHUPGRADE","onWUPTaskSuccess :"+Thread.currentThread().getName());

        if(rsp != null && rsp.get("upgradeRsp") != null) {
            upgradeRsp = (UpgradeRsp)rsp.get("upgradeRsp");
            if (req.getType() == TYPE_AUTO || req.getType() == TYPE_DELAY){
                startUpgradeFlow(req.getType());
            }else{
                if (req.getType() == TYPE_MANUAL) {
                    notifyListener();
                }
            }
        }
        else {
            handleUpgradeError(req.getType());
        }
    }

    /**
     * Returns null because no binder object is provided for this callback.
     */
    @Override
    public IBinder asBinder() {
        return null;
    }
}
