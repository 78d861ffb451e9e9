/*
 * Lazily provides file-manager services that live in the separately loaded
 * com.tencent.mtt.filemgr.jar module, each reached through a ModuleHolder by class name. The
 * singleton also joins the browser lifecycle: load looks for an interrupted Weiyun upload and
 * either schedules its resumption on Wi-Fi or shows a tip on other networks, and shutdown stops
 * the Weiyun manager. The window callbacks at the end do nothing and return defaults.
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
import com.tencent.mtt.base.functionwindow.FunctionWindowParams;
import com.tencent.mtt.base.functionwindow.IFunctionWindow;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.boot.browser.AppLifecycleListener;
import com.tencent.mtt.boot.browser.BrowserLifecycle;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.browser.module.ModuleHolder;
import com.tencent.mtt.browser.setting.prefs.MediaPrefs;
import com.tencent.mtt.external.ResourceIds;

public class FileModuleManager implements Handler.Callback, IFunctionWindow, AppLifecycleListener, BrowserLifecycle
{

    /**
     * Bound to the main looper so the delayed resume in handleMessage runs on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper(), this);
    private static FileModuleManager sInstance = null;
    private static IWeiyunManager weiyunManager = null;
    private static IBaiduyunManager baiduyunManager = null;

    private FileModuleManager()
    {}

    /**
     * Returns the instance only if getInstance already created it; never creates one.
     */
    public static FileModuleManager peekInstance()
    {
        return sInstance;
    }

    /**
     * Created on first call and reused afterwards.
     */
    public static FileModuleManager getInstance()
    {
        if (sInstance == null)
            sInstance = new FileModuleManager();
        return sInstance;
    }

    /**
     * Cached after the first non-null result; if the module yields null, the next call tries
     * again.
     */
    public static IWeiyunManager getWeiyunManager()
    {
        if (weiyunManager == null)
            weiyunManager = createWeiyunManager();
        return weiyunManager;
    }

    public static IBaiduyunManager getBaiduyunManager()
    {
        if (baiduyunManager == null)
            baiduyunManager = createBaiduyunManager();
        return baiduyunManager;
    }

    static IWeiyunManager createWeiyunManager()
    {
        // Names the module jar and the implementing class; accessInterface supplies the
        // IWeiyunManager.
        ModuleHolder<IWeiyunManager> holder = new ModuleHolder<IWeiyunManager>("com.tencent.mtt.filemgr.jar", "com.tencent.mtt.browser.file.export.weiyun.WeiyunManager");
        return holder.accessInterface();
    }

    static IBaiduyunManager createBaiduyunManager()
    {
        ModuleHolder<IBaiduyunManager> holder = new ModuleHolder<IBaiduyunManager>("com.tencent.mtt.filemgr.jar", "com.tencent.mtt.browser.file.export.baiduyun.BaiduyunManager");
        return holder.accessInterface();
    }

    /**
     * Builds a new FileSystemController on every call, passing context and param to its (Context,
     * FunctionWindowParams) constructor.
     */
    public IFunctionWindow createFileController(Context context, FunctionWindowParams param)
    {
        ModuleHolder<IFunctionWindow> holder = new ModuleHolder<IFunctionWindow>("com.tencent.mtt.filemgr.jar", "com.tencent.mtt.browser.file.export.FileSystemController", null, "20160810_191110",
                new Class[]
                { Context.class, FunctionWindowParams.class }, new Object[]
                { context, param });
        return holder.createInstance();
    }

    /**
     * Unlike the Weiyun and Baiduyun managers, this one is not cached; each call builds a new
     * holder.
     */
    public IWeiyunofflineManager getWeiyunOfflineManager()
    {
        ModuleHolder<IWeiyunofflineManager> holder = new ModuleHolder<IWeiyunofflineManager>("com.tencent.mtt.filemgr.jar",
                "com.tencent.mtt.browser.file.export.weiyun.offline.WeiyunOfflineManager");
        return holder.accessInterface();
    }

    @Override
    public void load()
    {
        // Acts only when an interrupted upload is recorded: on Wi-Fi it resumes after 60 seconds
        // through message 6, on another connection it shows a tip offering to resume, and with no
        // network it does nothing.
        if (MediaPrefs.getInstance().hasWeiyunUploadTask())
        {
            if (Apn.isWifiMode())
            {
                if (handler != null)
                    handler.sendEmptyMessageDelayed(6, 60 * 1000);
            } else if (Apn.isNetworkAvailable())
            {
                TipsMsg tipsMsg = new TipsMsg();
                tipsMsg.content = ResourceUtils.getString(ResourceIds.weiyun_interrupted_continue);
                tipsMsg.buttonText = ResourceUtils.getString(ResourceIds.resume_download);
                tipsMsg.type = 1;
                tipsMsg.url = "qb://filesystem/collectfile?continueinterrupted";
                BrowserEngine3.getInstance().getTipsManager().showTips(0, 0, 0, tipsMsg);
            }
        }
    }

    @Override
    public void startBusiness()
    {}

    @Override
    public void shutdown()
    {
        // Only shuts down a Weiyun manager that was already created, so shutdown never loads the
        // module.
        if (weiyunManager != null)
            weiyunManager.shutdown();
    }

    @Override
    public int getWindowId()
    {
        return 0;
    }

    @Override
    public boolean onBackPressed(int source)
    {
        return false;
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        boolean ret = false;
        switch (msg.what)
        {
            // Posted from load; fetching the manager here may load the module on first use.
            case 6:
                IWeiyunManager weiyunManager = getWeiyunManager();
                if (weiyunManager != null)
                    weiyunManager.continueInterruptedUploadTask();
                break;
        }
        return ret;
    }

    @Override
    public void onStart(boolean isAnimation)
    {
    }

    @Override
    public void onStop(boolean isAnimation)
    {
    }

    @Override
    public void onDestroy()
    {
    }

    @Override
    public void onReceiveInfo(Bundle info)
    {
    }

    @Override
    public void onRequestResult(int RequestCode, int ResultCode, Intent data)
    {
    }

    @Override
    public boolean enableMenu()
    {
        return false;
    }

}
