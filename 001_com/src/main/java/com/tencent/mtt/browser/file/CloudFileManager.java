/*
 * Lazily loads cloud-storage managers (Weiyun and Baidu yun) and a file system window controller
 * from the filemgr module jar through ModuleLoader, and caches the two managers in static fields.
 * The class itself is a lazily created singleton. When load() runs with auto upload enabled, on
 * Wi-Fi it posts a delayed message to a main-looper handler, whose handleMessage asks the Weiyun
 * manager to continue interrupted uploads. On any other available network it adds a tip instead,
 * so the user can resume by hand. Most window and lifecycle callbacks are empty.
 */
package com.tencent.mtt.browser.file;

import MTT.TipsMsg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.common.http.Apn;
import com.tencent.mtt.base.functionwindow.FunctionWindow2;
import com.tencent.mtt.base.functionwindow.FunctionWindowHost;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.boot.browser.BrowserEventListener;
import com.tencent.mtt.boot.browser.BrowserLifecycle;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.browser.module.ModuleLoader;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.external.StringIds;

public class CloudFileManager implements Handler.Callback, FunctionWindow2, BrowserEventListener,
        BrowserLifecycle {
    /**
     * Created by the first getInstance call; until then peekInstance returns null.
     */
    private static CloudFileManager instance = null;
    /**
     * Filled on the first getter call; a null result from the loader is not stored, so the next
     * getter call tries loading again.
     */
    private static IWeiyunManager weiyunManager = null;
    private static IBaiduyunManager baiduyunManager = null;

    Handler handler;

    private CloudFileManager() {
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread
        // created the instance.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public static CloudFileManager peekInstance() {
        return instance;
    }

    public static CloudFileManager getInstance() {
        if (instance == null) {
            instance = new CloudFileManager();
        }
        return instance;
    }

    public static IWeiyunManager getWeiyunManager() {
        if (weiyunManager == null) {
            weiyunManager = createWeiyunManager();
        }
        return weiyunManager;
    }

    public static IBaiduyunManager getBaiduyunManager() {
        if (baiduyunManager == null) {
            baiduyunManager = createBaiduyunManager();
        }
        return baiduyunManager;
    }

    static IWeiyunManager createWeiyunManager() {
        IWeiyunManager mgr = null;
        ModuleLoader<IWeiyunManager> moduleLoader = new ModuleLoader<IWeiyunManager>("com.tencent.mtt.filemgr.jar",
                "com.tencent.mtt.browser.file.export.weiyun.WeiyunManager");
        mgr = moduleLoader.accessInterface();
        return mgr;
    }

    static IBaiduyunManager createBaiduyunManager() {
        IBaiduyunManager mgr = null;
        ModuleLoader<IBaiduyunManager> moduleLoader = new ModuleLoader<IBaiduyunManager>("com.tencent.mtt.filemgr.jar",
                "com.tencent.mtt.browser.file.export.baiduyun.BaiduyunManager");
        mgr = moduleLoader.accessInterface();
        return mgr;
    }

    /**
     * Unlike the manager getters, builds a new controller on every call, passing context and host
     * to the loaded class's constructor; parameterTypes and params must stay in the same order,
     * since each value is paired with the type at its index.
     */
    public FunctionWindow2 createFileSystemController(Context context, FunctionWindowHost host) {
        FunctionWindow2 func = null;

        Class<?>[] parameterTypes = { Context.class, FunctionWindowHost.class };
        Object[] params = { context, host };
        ModuleLoader<FunctionWindow2> loader = new ModuleLoader<FunctionWindow2>("com.tencent.mtt.filemgr.jar",
                "com.tencent.mtt.browser.file.export.FileSystemController", null, "20160721_155829", parameterTypes, params);
        func = loader.createInstance();

        return func;
    }

    /**
     * Not cached: each call constructs a new loader, unlike the Weiyun and Baidu getters.
     */
    public IWeiyunofflineManager getWeiyunOfflineManager() {
        IWeiyunofflineManager mgr = null;
        ModuleLoader<IWeiyunofflineManager> moduleLoader = new ModuleLoader<IWeiyunofflineManager>(
                "com.tencent.mtt.filemgr.jar",
                "com.tencent.mtt.browser.file.export.weiyun.offline.WeiyunOfflineManager");
        mgr = moduleLoader.accessInterface();
        return mgr;
    }

    @Override
    public void startBusiness() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        // 6: resume interrupted Weiyun uploads
        case 6: {
            IWeiyunManager mgr = getWeiyunManager();
            if (mgr != null) {
                mgr.continueInterruptedUploadTask();
            }
            break;
        }
        default:
            break;
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }

    @Override
    public void onStart(boolean backOrForward) {
    }

    @Override
    public void onStop(boolean backOrForward) {
    }

    /**
     * With auto upload off nothing happens; with it on, Wi-Fi schedules the resume message,
     * another available network shows the tip, and no network does nothing.
     */
    @Override
    public void load() {
        SettingManager settingManager = SettingManager.getInstance();
        if (settingManager.isAutoUploadEnabled()) {
            if (Apn.isWifiMode()) {
                if (handler != null) {
                    // 60 * 1000 ms is one minute before case 6 in handleMessage resumes uploads.
                    handler.sendEmptyMessageDelayed(6, 60 * 1000);
                }
            } else {
                if (Apn.isNetworkAvailable()) {
                    TipsMsg tipsMsg = new TipsMsg();
                    tipsMsg.title = ResourceUtils.getString(StringIds.continue_upload_title);
                    tipsMsg.content = ResourceUtils.getString(StringIds.continue_upload_content);
                    tipsMsg.type = (byte) 1;
                    tipsMsg.url = "qb://filesystem/collectfile?continueinterrupted";
                    BrowserEngine3.getInstance().getTipsManager().addTips(0, 0, 0L, tipsMsg);
                }
            }
        }

    }

    @Override
    public boolean enableMenu() {
        return false;
    }

    @Override
    public void onRequestResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean onBackPressed(int iCallFrom) {
        return false;
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Reads the field rather than the getter, so shutdown never loads the module just to shut it
     * down; the Baidu manager is not shut down here.
     */
    @Override
    public void shutdown() {
        if (weiyunManager != null) {
            weiyunManager.shutdown();
        }
    }

    @Override
    public int getWindowId() {
        return 0;
    }

    @Override
    public void onReceiveInfo(Bundle info) {

    }
}
