/*
 * Declares the contract that the market module implements, on top of the browser lifecycle and
 * module interfaces. In the code shown, QQMarketService gets an implementation from
 * QQMarketManager and checks it for null. It then calls updateUsage from a background thread and
 * showNotify from the main looper.
 */
package com.tencent.mtt.external.market.inhost;

import MTT.TipsMsg;
import MTT.UpdateMTTSoft;

import android.content.Context;
import android.content.Intent;

import com.tencent.mtt.base.functionwindow.ViewPool;
import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.boot.browser.BrowserLifecycle;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.layer.BaseLayer;
import com.tencent.mtt.browser.module.IModuleImpl;

import java.util.ArrayList;

public interface IQQMarketInterface extends BrowserLifecycle, IModuleImpl {
    String getManifestMd5(String packageName, Context context);

    void refrashStatus(String packageName);

    void addSoftUpdateListener(QQMarketManager.SoftUpdateListener softUpdateListener);

    void checkUpdate(boolean isClickCheck, boolean showIficon);

    void autoCheckUpdate();

    ContainerPage getQQMarketContainer(Context context, BaseLayer layer, ViewPool viewPool, int currentSkinTitleBarHeight);

    int genNewApk(String destApkPath, String baseApkPath, String patchApkPath);

    void uploadLocalSofts();

    /**
     * QQMarketService calls this on the main thread and, when it returns, leaves its handlingPush
     * flag set and its pendingTasks count raised.
     */
    void showNotify(QQMarketService service, Intent intent, TipsMsg tipMsg, UpdateMTTSoft soft);

    void onPushSettingChange(int pushType, int push, boolean status);

    /**
     * QQMarketService calls this on a background thread only when two hours have passed since the
     * recorded last run or the clock went back, and it ignores NoClassDefFoundError and
     * NoSuchMethodError from the call.
     */
    void updateUsage(Context context);

    ArrayList<QQMarketManager.UsageInfo> getUsageInfoList(String pkgStr, String pkgDlidStr);

    ArrayList<QQMarketManager.UsageInfo> getUsageInfoList(ArrayList<String> array);

    boolean isQQMarketHomePageUrl(String url);

    int getUpdateCount();

    void doSilentInstall(String str, String apkPath, String extUid, QQMarketManager.SilentInstallCallback callback, Object userData);

    void checkSuPermission(QQMarketManager.SuPermissionCallback callback);

    void installApk(DownloadTask2 task, String apkPath, Context context);

    void reportDownloadInfoSuccessOrApkBroken(DownloadTask2 task, int eventType, int stepnum);

    void reportDownloadInfoCancel(DownloadTask2 task, int stepnum);

    String getPkgNameFromTask(DownloadTask2 task);
}
