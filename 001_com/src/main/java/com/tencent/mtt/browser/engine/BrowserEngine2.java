/*
 * A process-wide singleton that collects browser-wide requests and carries them out on the main
 * thread. Most post methods wrap a request in a Message for a Handler bound to the main Looper,
 * with this object as its callback; handleMessage then sends each message id on to the tab window
 * manager, the menu, the share manager, the settings managers or the logging engine. Most post
 * methods drop their request while the handler is still null, but postShareIntent, postShareData
 * and scheduleInit create it through getHandler. Key events pass through the window controller and
 * layers first, then the tab container, and then the registered volume-key listeners. The object
 * also holds shared state: the current engine callback, the listener list, the upload setting, the
 * exiting flag, and a lazily built user record and plugin factory.
 */
package com.tencent.mtt.browser.engine;

import MTT.CommUserBase;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.common.imagecache.ImageCacheManager;
import com.tencent.common.plugin.QBPluginFactory;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.AppEnv;
import com.tencent.mtt.BrowserConfig;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.memory.MemoryManager;
import com.tencent.mtt.base.resource.ResourceImpl;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.task.DeferredTaskManager;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.base.ui.dialog.InvalidSessionDialog;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.base.wup.WupRequestManager;
import com.tencent.mtt.boot.browser.BootLoader;
import com.tencent.mtt.boot.browser.BrowserBootManager;
import com.tencent.mtt.boot.stat.LoginStatManager;
import com.tencent.mtt.boot.browser.AppLifecycleListener;
import com.tencent.mtt.browser.command.CommandHandler;
import com.tencent.mtt.browser.layer.BrowserStateManager;
import com.tencent.mtt.browser.layer.LayerManager;
import com.tencent.mtt.browser.layer.MainFrame;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.layer.TabContainer;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.layer.WebPage;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.menu.BrowserMenuView;
import com.tencent.mtt.browser.multiwindow.WindowBackground;
import com.tencent.mtt.browser.multiwindow.WindowController;
import com.tencent.mtt.browser.multiwindow.libblur;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.browser.setting.prefs.FontSizeManager;
import com.tencent.mtt.browser.setting.prefs.ImageLoadManager;
import com.tencent.mtt.browser.setting.prefs.SearchEngineManager;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.browser.share.ShareItem;
import com.tencent.mtt.browser.share.ShareManager;
import com.tencent.mtt.browser.video.manager.VideoManager;
import com.tencent.mtt.browser.x5.x5webview.X5WebView;
import com.tencent.mtt.external.market.inhost.QQMarketManager;
import com.tencent.mtt.external.snifferconn.proxy.inhost.SnifferPluginProxy;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.resource.BlurEffect;
import com.tencent.mtt.uifw2.base.resource.BlurEffectProvider;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mttkankan.R;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.ArrayList;

import org.json.JSONObject;

public class BrowserEngine2 implements Handler.Callback, BroadcastListener {

    // handler message ids
    private static final int MSG_OPEN_URL = 1;
    private static final int MSG_TAB_ACTION = 4;
    private static final int MSG_CLOSE_MENU = 5;
    private static final int MSG_GOBACK = 6;
    private static final int MSG_DISMISS = 7;
    private static final int MSG_SWITCH_WINDOW = 9;
    private static final int MSG_HOMEPAGE = 10;
    private static final int MSG_NIGHTMODE_UPDATED = 19;
    public static final int MSG_FONTSIZE_ZOOM_UPDATE = 20;
    public static final int MSG_FALCON_MODE_UPDATE = 21;
    private static final int MSG_PAGE_CHANGED = 22;
    private static final int MSG_SHOW_DIALOG_NETWORK_ERROR = 38;
    private static final int MSG_SHARE_VIA_SMS_URI = 40;
    private static final int MSG_SHARE_VIA_SMS = 49;
    private static final int MSG_ACCOUNT_RESET = 50;
    private static final int MSG_HANDLE_COMMAND = 51;
    private static final int MSG_MOVE_WINDOW = 53;
    public static final int MSG_ENSURE_TAB = 55;
    private static final int MSG_NOOP = 56;
    private static final int MSG_SHARE = 57;
    private static final int MSG_OPEN_MULTI_PAGES = 61;
    private static final int MSG_SHARE_PAGEINFO = 63;
    private static final int MSG_HANDLE_BUNDLE = 115;
    private static final int MSG_MEDIA_BROADCAST = 116;
    private static final int MSG_SET_INVALIDATE = 118;
    private static final int MSG_CLEANUP = 130;
    private static final int MSG_TAB_SELECT = 131;
    private static final int MSG_SET_FOCUS = 133;
    private static final int MSG_FORCE_BUSINESS_RECYCLE = 233;
    private static final int MSG_MENU_ENTRY_LOGDIALOG = 250;
    private static final int MSG_POST_LAUNCH_BOOT = 251;
    private static final int MSG_PROTECT_EYE_UPDATE = 260;
    private static final int MSG_EXPORT_LOG = 300;
    private static final int MSG_DUMP_DISPLAYTREE = 301;
    private static final int MSG_APP_FINAL = 998;

    /**
     * One blur implementation is shared by every call to the provider below. It is created on the
     * first getBlurEffect call and passes each blur on to libblur.
     */
    private static BlurEffect blurEffect = null;

    /**
     * This is never null: it starts as a DefaultEngine, and setEngine ignores null.
     */
    private EngineCallback engine = new DefaultEngine();
    /**
     * Null until ensureHandler or getHandler runs. It is bound to the main Looper with this object
     * as the callback, so every message posted here runs in handleMessage on the UI thread,
     * whatever thread posted it.
     */
    private Handler handler;

    /**
     * Set only by exitApp and never cleared here. Once it is set, postTabSelect drops its
     * requests.
     */
    private boolean exiting = false;

    private CommUserBase commUser = null;
    private QBPluginFactory pluginFactory = null;

    /**
     * Keeps the last posted check so that a new schedule can withdraw one still pending, which
     * leaves at most one check queued.
     */
    private Runnable memoryCheckTask = null;

    /**
     * Runs one memory check 1000 ms from now. If total PSS is above the MemoryManager threshold,
     * the check queues a forced recycle of every window. Before sending, it removes any recycle
     * already queued, so repeated checks never stack up recycles. Nothing is scheduled while the
     * handler or AppEnv is missing.
     */
    public void scheduleMemoryCheck() {
        if (handler == null) {
            return;
        }

        AppEnv appEnv = AppEnv.getInstance();

        if (appEnv != null) {
            if (memoryCheckTask != null) {
                appEnv.removeTask(memoryCheckTask);
            }

            memoryCheckTask = new Runnable() {
                @Override
                public void run() {
                    // force the tabs to recycle when the process memory exceeds the threshold
                    if (IX5WebView.UtilitiesMem.getTotalPss() > MemoryManager.getInstance().getPssThreshold()) {
                        handler.removeMessages(MSG_FORCE_BUSINESS_RECYCLE);
                        handler.sendMessage(handler.obtainMessage(MSG_FORCE_BUSINESS_RECYCLE));
                    }
                }

            };

            appEnv.postTask(memoryCheckTask, 1000);
        }
    }

    /**
     * Created eagerly when the class loads. The constructor is private, so getInstance always
     * returns this one object.
     */
    private static BrowserEngine2 instance = new BrowserEngine2();

    private BrowserEngine2() {
    }

    /**
     * Only the first call configures the UI engine, while it has no application context yet; later
     * calls do nothing. It installs the lazy blur provider and two resource implementations, one
     * built with true and one with false.
     */
    public static void initEngine(Application app) {
        if (QBUIAppEngine.getInstance().getApplicationContext() == null) {
            QBUIAppEngine.getInstance().setApplicationContext(app.getApplicationContext(),
                    new BlurEffectProvider() {

                        @Override
                        public BlurEffect getBlurEffect() {
                            if (blurEffect == null) {
                                blurEffect = new BlurEffect() {
                                    @Override
                                    public void blur(Bitmap img, int radius) {
                                        libblur.getInstance().blur(img, radius);
                                    }
                                };
                            }
                            return blurEffect;
                        }
                    });
            QBUIAppEngine.setResourceImpls(new ResourceImpl(true), new ResourceImpl(false));
        }
    }

    public static BrowserEngine2 getInstance() {
        return instance;
    }

    public EngineCallback getEngine() {
        return engine;
    }

    /**
     * The action is boxed as a Byte because MSG_TAB_ACTION unboxes msg.obj. The launch type is
     * reset only when the message could actually be posted.
     */
    public void postStateChange(byte action) {
        if (handler != null) {
            handler.obtainMessage(MSG_TAB_ACTION, Byte.valueOf(action)).sendToTarget();
            BrowserBootManager.getInstance().resetLaunchType();
        }
    }

    /**
     * Passes the protect-eye value to every open window, not only the current one.
     */
    void dispatchToTabs(int type) {
        ArrayList<MainFrame> windows = TabWindowManager.getInstance().getWindows();

        for (MainFrame w : windows) {
            w.onProtectEyeColorChanged(type);
        }
    }

    /**
     * Sleeps on its own thread so the caller is not blocked. An interrupted sleep ends the wait
     * early and kills at once. If the thread cannot be created or started, the process is killed
     * right away on the caller's thread.
     */
    public void killProcess(final long milseconds) {
        try {
            new Thread("kill_process") {
                @Override
                public void run() {
                    if (milseconds > 0) {
                        try {
                            sleep(milseconds);
                        } catch (InterruptedException e) {
                        }
                    }
                    ActivityUtils.killProcess();
                }
            }.start();
        } catch (Throwable e) {
            ActivityUtils.killProcess();
        }
    }

    /**
     * This shares MSG_SHARE with postShareData, so ShareManager.doShare may get either an Intent
     * or a ShareData in msg.obj. Cancelling first means only the latest share request of either
     * kind stays queued.
     */
    public void postShareIntent(Intent intent) {
        cancelMessage(MSG_SHARE);
        Message msg = getHandler().obtainMessage(MSG_SHARE);
        msg.obj = intent;
        msg.sendToTarget();
    }

    /**
     * Requests with a null bundle are dropped. The bundle's "type" string chooses the branch in
     * handleMessage.
     */
    public void postSharePageInfo(Bundle bundle) {
        if (handler != null && bundle != null) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_SHARE_PAGEINFO;
            msg.obj = bundle;
            handler.sendMessage(msg);
        }
    }

    public void setEngine(EngineCallback en) {
        if (en != null)
            engine = en;
    }

    /**
     * Created on the first addListener call. It keeps registration order, which is the order
     * dispatchVolumeKeyDown calls the listeners in.
     */
    private ArrayList<VolumeKeyListener> listeners;

    /**
     * A listener already in the list, by equals, is not added a second time.
     */
    public void addListener(VolumeKeyListener listener) {
        if (listeners == null)
            listeners = new ArrayList<VolumeKeyListener>();

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void switchWindow(WindowBackground wb) {
        showWindowNow(wb);
    }

    /** Shares through the share module on the engine's thread (the same as postShareData). */
    public void share(ShareData shareData) {
        postShareData(shareData);
    }

    public void doShare(ShareData shareData) {
        postShareData(shareData);
    }

    /**
     * Uses getHandler, so, unlike most post methods, it works before ensureHandler has been
     * called.
     */
    public void postShareData(ShareData shareData) {
        cancelMessage(MSG_SHARE);
        Message msg = getHandler().obtainMessage(MSG_SHARE);
        msg.obj = shareData;
        msg.sendToTarget();
    }

    public void postMessageString(String text) {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_SHARE_VIA_SMS);
            msg.obj = text;
            msg.sendToTarget();
        }
    }

    /**
     * Each openUrl overload ends in the seven-argument form. Incognito comes from the
     * "key_incongnito" setting, default false, unless it is passed in; pic defaults to null,
     * needBg to true and the referrer to an empty string.
     */
    public void openUrl(String url, byte openType, int windowState) {
        openUrl(url, openType, windowState, AppSettings.getInstance().getBoolean(
                "key_incongnito", false), null, true, "");
    }

    public void openUrl(String url, byte openType, int windowState, String pic, boolean needBg,
            String referrer) {
        openUrl(url, openType, windowState, AppSettings.getInstance().getBoolean(
                "key_incongnito", false), pic, needBg, referrer);
    }

    public void openUrl(String url, byte openType, int windowState, boolean inCongnito) {
        openUrl(url, openType, windowState, inCongnito, null, true, "");
    }

    public void openUrl(String url, byte openType, int windowState, boolean inCongnito, String referer) {
        openUrl(url, openType, windowState, inCongnito, null, true, referer);
    }

    public void openUrl(String url, byte openType, int windowState, boolean inCongnito, String pic,
            boolean needBg, String referer) {
        SearchEngineManager.getInstance().openUrl(url, openType, windowState, inCongnito, pic, needBg, referer);
    }

    /**
     * Searches for the text with the current engine, in a reused window (open type 60).
     */
    public void startSearch(String query, byte from, int openType, String pid, boolean needStatLogin,
            String recogName) {
        // An empty or null query returns before the login-stat flag is changed, so that flag is
        // set only for real searches.
        if (TextUtils.isEmpty(query)) {
            return;
        }
        LoginStatManager.getInstance().setNeedStatLogin(needStatLogin);
        SearchEngineManager sem = SearchEngineManager.getInstance();
        // The encoded query is joined straight onto the current engine's search URL, with no
        // separator added here; the search URL must already end where the keyword belongs.
        String url = sem.getSearchUrl(sem.getCurrentEngine()) + SearchEngineManager.encodeKeyword(query);
        new OpenRequest(url).setOpenType(openType).setFromWhere(from).setPid(pid).open();
    }

    /**
     * A null list is dropped. arg1 carries the index that openMultiPages receives with the list.
     */
    public void postMultiPages(ArrayList<ShareItem> items, int index) {
        if (handler != null && items != null) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_OPEN_MULTI_PAGES;
            msg.obj = items;
            msg.arg1 = index;
            handler.sendMessage(msg);
        }
    }

    /**
     * Shows or hides the main menu over the page; the tab container's focus state follows.
     */
    public void setMenuState(boolean show) {
        // The focus state changes even when the menu does not. The menu is shown only if a main
        // activity exists and it is not already showing. Hiding uses hide(true), unlike the
        // hide(false) in postCloseMenu and postGoBack.
        setFocusState(show);
        MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
        if (show && activity != null && !BrowserMenu.isShowing()) {
            BrowserMenu.getInstance().show(new BrowserMenuView(activity));
        } else if (!show && BrowserMenu.isShowing()) {
            BrowserMenu.getInstance().hide(true);
        }
    }

    public void setWindowState(boolean fullScreen, boolean fromAnim) {
        TabWindowManager.getInstance().setWindowState(fullScreen, fromAnim);
    }

    /**
     * Layers get the key first. The tab container is asked only if no layer consumed it, and the
     * result is true if either one consumed it.
     */
    public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (!LayerManager.getInstance().dispatchKeyDownToLayers(keyCode, event)) {
            TabContainer tabContainer = TabWindowManager.getInstance().getTabContainer();
            if (tabContainer == null || !tabContainer.onKeyDown(keyCode, event)) {
                handled = false;
            } else {
                handled = true;
            }
        } else {
            handled = true;
        }
        return handled;
    }

    public boolean handleKeyDown(KeyEvent event) {
        boolean ret = false;

        // The window controller is asked before the layers. Because of the short-circuit, layers
        // never see a key the controller has consumed.
        if ((WindowController.getInstance().handleKeyEvent(event) || LayerManager.getInstance().dispatchKeyEventToLayers(event))) {
            ret = true;
        } else {
            int keyCode = event.getKeyCode();

            // A volume key returns false at once, so it is not consumed here, when the active
            // video proxy is in screen mode 102 or playing, when the VideoManager player is
            // active, or when a plugin is full screen. Only after these checks do the listeners
            // and then BrowserStateManager get the key.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                X5WebView currentWebView = getCurrentWebView();
                if (currentWebView != null) {
                    IX5WebView x5WebView = currentWebView.getX5WebView();
                    if (x5WebView != null) {
                        IH5VideoProxy videoProxy = x5WebView.getActiveVideoProxy();
                        if (videoProxy != null) {
                            int model = videoProxy.getScreenMode();
                            if (model == 102 || videoProxy.isVideoPlaying()) {
                                return false;
                            }
                        }
                    }
                }

                if (VideoManager.hasInstance() && VideoManager.getInstance().isPlayerActive()) {
                    return false;
                }

                if (currentWebView != null && currentWebView.getX5WebView() != null
                        && currentWebView.getX5WebView().isPluginFullScreen()) {
                    return false;
                } else {
                    // BrowserStateManager is asked only when no volume listener consumed the key.
                    if (dispatchVolumeKeyDown(event)) {
                        ret = true;
                    } else {
                        ret = BrowserStateManager.getInstance().handleKeyEvent(event, false, null);
                    }
                }

            } else {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Any open menu is closed before the action runs. With no current window, a new one is opened
     * and this action is not applied to it.
     */
    void dispatchTabAction(byte action) {
        if (BrowserMenu.isShowing()) {
            getInstance().setMenuState(false);
        }

        MainFrame mf = TabWindowManager.getInstance().getCurrentWindow();
        if (mf != null) {
            mf.handleAction(action);
        } else {
            TabWindowManager.getInstance().openNewWindow();
        }
    }

    public void cancelMessage(int msgWhat) {
        if (handler != null) {
            handler.removeMessages(msgWhat);
        }
    }

    /**
     * Nothing is removed first, so each call queues another MSG_APP_FINAL, and runFinalTasks runs
     * once for each call.
     */
    public void scheduleIdleTask(long delay) {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_APP_FINAL);
            handler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * On slow devices the bundle waits 100 ms. Otherwise it goes to the back of the queue at once.
     */
    public void postBundleInfo(Bundle commandLine) {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_HANDLE_BUNDLE);
            msg.obj = commandLine;

            if (DeviceUtils.isSlowDevice) {
                handler.sendMessageDelayed(msg, 100);
            } else {
                handler.sendMessage(msg);
            }
        }
    }

    public void removeListener(VolumeKeyListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Ignored while the window controller or the menu is animating. When the menu is open, it is
     * closed first and the windows are shown 16 ms later through a Handler on the calling thread's
     * Looper, so this must run on a thread that has a Looper.
     */
    void showWindowNow(final WindowBackground onlyUpdateWindows) {
        if (!WindowController.getInstance().isAnimating() && !BrowserMenu.getIsAnimation()) {
            if (BrowserMenu.isShowing()) {
                getInstance().setMenuState(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WindowController.getInstance().showWindows(onlyUpdateWindows);
                    }

                }, 16);
            } else {
                WindowController.getInstance().showWindows(onlyUpdateWindows);
            }
        }
    }

    /**
     * The text travels as MSG_DUMP_DISPLAYTREE and reaches filterAndExport as its filter.
     */
    public void postDisplayString(String text) {
        if (handler != null) {
            handler.obtainMessage(MSG_DUMP_DISPLAYTREE, text).sendToTarget();
        }
    }

    void setTabsVisible(boolean visible) {
        MainFrame mainFrame = TabWindowManager.getInstance().getCurrentWindow();
        if (mainFrame != null) {
            mainFrame.setTabsVisible(visible);
        }
    }

    /**
     * Mirrors dispatchKeyDown: layers first, then the tab container.
     */
    public boolean dispatchKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (!LayerManager.getInstance().dispatchKeyUpToLayers(keyCode, event)) {
            TabContainer tabContainer = TabWindowManager.getInstance().getTabContainer();
            if (tabContainer == null || !tabContainer.onKeyUp(keyCode, event)) {
                handled = false;
            } else {
                handled = true;
            }
        } else {
            handled = true;
        }
        return handled;
    }

    /**
     * Only ACTION_DOWN events are passed on. Every listener is called even after one has consumed
     * the key, and the result is true if any listener returned true. Keys other than volume up and
     * down go to no listener.
     */
    public boolean dispatchVolumeKeyDown(KeyEvent event) {
        boolean ret = false;

        if (null != listeners) {
            int action = event.getAction();

            if (KeyEvent.ACTION_DOWN == action) {
                int keyCode = event.getKeyCode();

                for (VolumeKeyListener listener : listeners) {
                    if (listener != null) {
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                            if (listener.onVolumeUpKeyDown()) {
                                ret = true;
                            }
                        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                            if (listener.onVolumeDownKeyDown()) {
                                ret = true;
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Same lazy creation as getHandler. Call it before the post methods that skip their work while
     * the handler is null.
     */
    public void ensureHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), this);
        }
    }

    /**
     * Releases memory in order: manager-held memory, then the image memory cache, then a GC
     * request. A toast of 0 shows nothing; any other value is used as a string resource id for the
     * tip.
     */
    public void releaseMemory(int toast) {

        MemoryManager.getInstance().releaseMemory();

        ImageCacheManager.getInstance().clearMemoryCache();

        System.gc();

        if (toast != 0) {
            TipsToast.showResourceTip(toast, 0);
        }
    }

    public void handleBundle(Bundle bundle) {
        CommandHandler.getInstance().handleBundle(bundle);
    }

    public void postIntentUri(String uri) {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_SHARE_VIA_SMS_URI);
            msg.obj = uri;
            msg.sendToTarget();
        }
    }

    /**
     * Does nothing while there is no tab container.
     */
    void setFocusState(boolean has) {
        if (TabWindowManager.getInstance().getTabContainer() != null) {
            TabWindowManager.getInstance().getTabContainer().setFocusState(has);
        }
    }

    private String uploadFileConfig;

    /** The server's file-upload setting (which pickers a page's file input offers). */
    public void setUploadFileConfig(String config) {
        uploadFileConfig = config;
    }

    public String getUploadFileConfig() {
        return uploadFileConfig;
    }

    /**
     * Creates the main-Looper handler on first use, the same way ensureHandler does.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), this);
        }

        return handler;
    }

    /**
     * arg1 carries the index that TabWindowManager.moveWindow receives.
     */
    public void postTabIndex(int index) {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_MOVE_WINDOW);
            msg.arg1 = index;
            handler.sendMessage(msg);
        }
    }

    /**
     * Dropped after exitApp, as well as while the handler is missing.
     */
    public void postTabSelect(int index) {
        if (handler != null && !exiting) {
            Message msg = handler.obtainMessage(MSG_TAB_SELECT);
            msg.arg1 = index;
            msg.sendToTarget();
        }
    }

    public boolean isHandlerReady() {
        return handler != null;
    }

    /**
     * Returns null until boot has started, and also when there is no current window.
     */
    public WebPage getCurrentPage() {
        WebPage web = null;

        if (BrowserBootManager.getInstance().isStarted()) {
            MainFrame f = TabWindowManager.getInstance().getCurrentWindow();
            if (f != null) {
                web = f.getCurrentPage();
            }
        }

        return web;
    }

    /**
     * The menu is hidden at once, without hide(true). Hiding the tabs waits for the queued
     * MSG_CLOSE_MENU.
     */
    public void postCloseMenu() {
        if (handler != null) {
            if (BrowserMenu.isShowing()) {
                BrowserMenu.getInstance().hide(false);
            }
            handler.obtainMessage(MSG_CLOSE_MENU).sendToTarget();
        }
    }

    public void stopCurrent() {
        if (BrowserMenu.isShowing()) {
            getInstance().setMenuState(false);
        }

        MainFrame mf = TabWindowManager.getInstance().getCurrentWindow();
        if (mf != null) {
            mf.stop();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each id listed here returns true, even the ones that do nothing. Unknown ids return
        // false, so the Handler's own handleMessage gets them.
        switch (msg.what) {
            case MSG_OPEN_URL:
                // The obj must be an OpenRequest; execute runs it on this thread.
                OpenRequest or = (OpenRequest) msg.obj;
                or.execute();
                break;
            case MSG_TAB_ACTION: {
                byte action = ((Byte) msg.obj).byteValue();
                dispatchTabAction(action);
                break;
            }

            case MSG_CLOSE_MENU:
                setTabsVisible(false);
                break;

            case MSG_GOBACK:
                goBack();
                break;
            case MSG_DISMISS:
                dismissCurrentPage();
                break;

            // These ids are consumed with no effect.
            case MSG_HOMEPAGE:
            case MSG_SHARE_VIA_SMS:
            case MSG_NOOP:
                break;

            case MSG_SWITCH_WINDOW:
                showWindowNow((WindowBackground) msg.obj);
                break;

            case MSG_HANDLE_BUNDLE:
                handleBundle((Bundle) msg.obj);
                break;

            case MSG_SHOW_DIALOG_NETWORK_ERROR:
                // The obj must be the message text; it is shown with a single OK button.
                String message = (String) msg.obj;
                DialogBuilder abuilder = new DialogBuilder();
                abuilder.setPositiveButton(ResourceUtils.getString(R.string.ok), 1);
                AlertDialog commonDialog = abuilder.create();
                commonDialog.showMessage(message);
                break;

            case MSG_SHARE:
                ShareManager.getInstance().doShare(msg);
                break;

            case MSG_SHARE_VIA_SMS_URI:
                String uriString = (String) msg.obj;
                try {
                    // Component and selector are cleared so
                    // the parsed URI cannot name an explicit target and is resolved by its action
                    // and data. setSelector exists only from API 15. A parse failure is swallowed,
                    // no current activity means nothing happens, and an unresolvable intent shows
                    // the failure tip.
                    Intent intent = Intent.parseUri(uriString, Intent.URI_INTENT_SCHEME);
                    intent.setComponent(null);
                    if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
                    if (activity != null) {
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            TipsToast.showResourceTip(R.string.share_by_sms_failed, 1);
                        }
                    }
                } catch (Exception e) {
                }
                break;

            // User info is cleared before the invalid-session dialog appears.
            case MSG_ACCOUNT_RESET:
                AccountManager.getInstance().clearUserInfo();
                InvalidSessionDialog.show();
                break;

            case MSG_HANDLE_COMMAND:
                String command = (String) msg.obj;
                CommandHandler.getInstance().handleCommand(command);
                break;

            case MSG_OPEN_MULTI_PAGES:
                ArrayList<ShareItem> pages = (ArrayList<ShareItem>) msg.obj;
                ShareManager.getInstance().openMultiPages(pages, msg.arg1);
                break;

            // Only the "snifferInfo" and "notifyInfo" types do anything. For sniffer info, the
            // "info" string is parsed as JSON. Any exception, such as a null bundle or bad JSON,
            // is swallowed.
            case MSG_SHARE_PAGEINFO: {
                try {
                    Bundle bundle = (Bundle) msg.obj;
                    if ("snifferInfo".equals(bundle.getString("type"))) {
                        SnifferPluginProxy.sendTaskInfo(new JSONObject(bundle.getString("info")));
                    } else if ("notifyInfo".equals(bundle.getString("type"))) {
                        ShareManager.getInstance().handleSharePageNotify(bundle);
                    }
                } catch (Exception e1) {
                }
                break;
            }
            case MSG_APP_FINAL:
                BrowserConfig.runFinalTasks();
                break;
            case MSG_MEDIA_BROADCAST:
                Intent intent = (Intent) msg.obj;
                String action = intent.getAction();
                if ("android.intent.action.MEDIA_EJECT".equals(action) ||
                        "android.intent.action.MEDIA_REMOVED".equals(action)) {
                } else if ("android.intent.action.MEDIA_MOUNTED".equals(action)) {
                }
                break;

            case MSG_SET_INVALIDATE:
                setFocusState(false);
                break;

            case MSG_CLEANUP:
                System.currentTimeMillis();

                // Only the current window is trimmed with true, so it can be treated differently
                // from background windows. After that, global memory is released with no tip and a
                // second GC is requested.
                for (MainFrame mf : TabWindowManager.getInstance().getWindows()) {
                    mf.trimMemory(mf == TabWindowManager.getInstance().getCurrentWindow());
                }

                BrowserEngine2.getInstance().releaseMemory(0);

                System.gc();

                break;

            case MSG_SET_FOCUS:
                setFocusState(true);
                break;

            case MSG_FORCE_BUSINESS_RECYCLE:
                // Every window is recycled, and only the current one gets true.
                for (MainFrame mf : TabWindowManager.getInstance().getWindows()) {
                    mf.forceRecycle(mf == TabWindowManager.getInstance().getCurrentWindow());
                }
                break;

            case MSG_MOVE_WINDOW:
                TabWindowManager.getInstance().moveWindow(msg.arg1);
                break;

            case MSG_TAB_SELECT: {
                // Only the current window receives onTabSelect, with arg1 as the index.
                ArrayList<MainFrame> windows = TabWindowManager.getInstance().getWindows();
                for (MainFrame mf : windows) {
                    boolean selected = mf == TabWindowManager.getInstance().getCurrentWindow();
                    if (selected) {
                        mf.onTabSelect(selected, msg.arg1);
                    }
                }
                break;
            }
            case MSG_ENSURE_TAB: {
                ensureCurrentTab();
                break;
            }
            case MSG_NIGHTMODE_UPDATED:
                // Night mode is read once and the same value goes to every window.
                boolean nightmode = BrowserSettingHelper.getInstance().isNightMode();
                ArrayList<MainFrame> windows = TabWindowManager.getInstance().getWindows();
                for (MainFrame mw : windows) {
                    mw.onNightModeChanged(nightmode);
                }
                break;
            case MSG_PAGE_CHANGED:
                // Turns off debug info on each window's current page when it is an X5WebView;
                // other page types are skipped.
                ArrayList<MainFrame> frames = TabWindowManager.getInstance().getWindows();
                for (MainFrame mainframe : frames) {
                    WebPage wp = mainframe.getCurrentPage();
                    if (wp instanceof X5WebView) {
                        ((X5WebView) wp).setShowDebugInfo(false);
                    }
                }
                break;
            case MSG_EXPORT_LOG:
                // Logging is turned off before the dump and the export. The display tree is dumped
                // only when the current page is an X5WebView.
                BrowserEngine3.getInstance().setLogEnabled(false);
                if (getInstance().getCurrentWebView() != null)
                    getInstance().getCurrentWebView().getX5WebView().dumpDisplayTree();
                BrowserEngine3.getInstance().exportLog();
                break;
            case MSG_DUMP_DISPLAYTREE:
                // A non-String obj becomes a null filter.
                String filterandexport = msg.obj instanceof String ? (String) msg.obj : null;
                BrowserEngine3.getInstance().filterAndExport(filterandexport);
                break;
            case MSG_FALCON_MODE_UPDATE: {
                // arg1 == 0 gives falcon true, and any other value gives false. For example, arg1
                // = 1 notifies false.
                boolean falcon = (msg.arg1 == 0 ? true : false);
                ImageLoadManager.getInstance()
                        .notifyImageLoadChanged(falcon);
                break;
            }
            case MSG_FONTSIZE_ZOOM_UPDATE: {
                // obj must be a non-null Boolean, since it is unboxed here. arg1 is passed on as
                // the ratio and arg2 as the text zoom.
                boolean fontZoom = (Boolean) msg.obj;
                int ratio = msg.arg1;
                int textZoom = msg.arg2;
                FontSizeManager.getInstance()
                        .notifyFontSizeChanged(fontZoom, ratio, textZoom);
                break;
            }
            case MSG_MENU_ENTRY_LOGDIALOG: {
                showLogDialog();
                break;
            }
            case MSG_POST_LAUNCH_BOOT: {
                initAfterBoot();
                break;
            }
            case MSG_PROTECT_EYE_UPDATE: {
                // arg1 is stored as the color and arg2 as the index, before any skin is restored.
                // Only the color is sent to the tabs.
                int color = msg.arg1;
                int filter = msg.arg2;
                AppSettings.getInstance().setInt(
                        "key_protect_eye_color", color);
                AppSettings.getInstance().setInt(
                        "key_protect_eye_index", filter);
                if (BrowserSettingHelper.getInstance().needRestoreSkin()) {
                    String key = AppSettings.getInstance().getString("key_last_skin_name_600_1500", "lsjd");
                    BrowserSettingHelper.getInstance().applySkin(key);
                }
                dispatchToTabs(color);
                break;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * Hides any menu at once with hide(false) and then queues the back navigation.
     */
    public void postGoBack() {
        if (handler != null) {
            if (BrowserMenu.isShowing()) {
                BrowserMenu.getInstance().hide(false);
            }

            handler.obtainMessage(MSG_GOBACK).sendToTarget();
        }
    }

    public void postDismissPage() {
        if (handler != null) {
            handler.obtainMessage(MSG_DISMISS).sendToTarget();
        }
    }

    /**
     * goBack and goForward do nothing when there is no current window.
     */
    public void goBack() {
        MainFrame mainFrame = TabWindowManager.getInstance().getCurrentWindow();
        if (mainFrame != null) {
            mainFrame.goBack();
        }
    }

    public void goForward() {
        MainFrame mainFrame = TabWindowManager.getInstance().getCurrentWindow();
        if (mainFrame != null) {
            mainFrame.goForward();
        }
    }

    /**
     * Closes any open menu before dismissing the current window's page with false.
     */
    void dismissCurrentPage() {
        if (BrowserMenu.isShowing()) {
            getInstance().setMenuState(false);
        }

        MainFrame mainFrame = TabWindowManager.getInstance().getCurrentWindow();
        if (mainFrame != null) {
            mainFrame.dismiss(false);
        }
    }

    public void postNightModeUpdate() {
        if (handler != null)
            handler.obtainMessage(MSG_NIGHTMODE_UPDATED).sendToTarget();
    }

    /**
     * Marks the app as exiting with exit type 1 and moves it to the background; the process is not
     * killed here.
     */
    public void exitApp() {
        exiting = true;
        BrowserConfig.setExitType(1);
        BrowserBootManager.getInstance().moveToBackground();
    }

    /**
     * Records the quit type before the shared exit path runs.
     */
    public void quitApp() {
        BrowserConfig.setQuitType(1);
        exitApp();
    }

    @Override
    public void onBroadcastReceiver(Intent intent) {
        // Screen off sets page type 1. Package added or removed events go to BrowserEngine3. Other
        // actions are ignored.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            BrowserBootManager.getInstance().setPageType(1);
        } else if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED") ||
                intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
            BrowserEngine3.getDefault().onPackagesChanged();
        }
    }

    /**
     * Queues the trim, release and GC pass of MSG_CLEANUP.
     */
    public void postCleanup() {
        if (handler != null)
            handler.obtainMessage(MSG_CLEANUP).sendToTarget();
    }

    public void postLogDialog() {
        if (handler != null)
            handler.obtainMessage(MSG_MENU_ENTRY_LOGDIALOG).sendToTarget();
    }

    /**
     * Acts as a toggle. It does nothing without a BrowserEngine3 instance or during an export.
     * When logging is off, it asks the user and then turns logging on or leaves it off. When
     * logging is on, it turns it off, dumps the display tree if the page is an X5WebView, and
     * exports the log.
     */
    public void showLogDialog() {
        if (BrowserEngine3.getInstance() == null)
            return;

        if (BrowserEngine3.getInstance().isExporting()) {
            return;
        }

        if (!BrowserEngine3.getInstance().isLogEnabled()) {
            DialogBuilder abuilder = new DialogBuilder();
            abuilder.setPositiveButton(ResourceUtils.getString(R.string.open), 1);
            abuilder.setNegativeButton(ResourceUtils.getString(R.string.cancel), 3);
            final AlertDialog dialog = abuilder.create();
            dialog.addMessageText("打开日志系统？", ResourceUtils.getColor(R.color.theme_dialog_text_normal),
                    ResourceUtils.getDimensionPixelSize(R.dimen.textsize_18));
            dialog.setOnButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked view's id selects the action. Clicks on other ids leave the
                    // dialog open.
                    switch (v.getId()) {
                        // "open" button
                        case 100:
                            BrowserEngine3.getInstance().setLogEnabled(true);
                            dialog.dismiss();
                            break;
                        // "cancel" button
                        case 101:
                            BrowserEngine3.getInstance().setLogEnabled(false);
                            dialog.dismiss();
                            break;
                    }
                }
            });
            dialog.show();
        } else {
            BrowserEngine3.getInstance().setLogEnabled(false);
            if (getInstance().getCurrentWebView() != null)
                getInstance().getCurrentWebView().getX5WebView().dumpDisplayTree();
            BrowserEngine3.getInstance().exportLog();
        }
    }

    /**
     * Makes sure some window is current, opening a new one if needed.
     */
    public void ensureCurrentTab() {
        if (TabWindowManager.getInstance().getCurrentWindow() == null) {
            TabWindowManager.getInstance().openNewWindow();
        }
    }

    /** The toolbar's windows button, where a page opened in the background flies to. */
    public com.tencent.mtt.browser.toolbar.MultiWindowToolBarItem getAnimTarget() {
        return com.tencent.mtt.browser.toolbar.BrowserToolBar.getInstance(null).getWindowsButton();
    }

    /**
     * Returns null when there is no current page or the page is not an X5WebView.
     */
    public X5WebView getCurrentWebView() {
        WebPage cw = TabWindowManager.getInstance().getCurrentPage();
        if (cw instanceof X5WebView) {
            return (X5WebView) cw;
        }
        return null;
    }

    /**
     * Makes scheduleInit a one-shot; it is never reset here.
     */
    private boolean scheduled = false;

    /**
     * The record is built on first use. Its guid is copied from WupConfig only while the record's
     * guid is empty and the config's guid is not, so later calls keep trying until a guid is
     * available.
     */
    public CommUserBase getCommUser() {
        if (commUser == null) {
            commUser = new CommUserBase();
        }

        if (WupConfig.getInstance().isEmptyGuid(commUser.guid)) {
            byte[] guid = WupConfig.getInstance().getGuidBytes();
            if (!WupConfig.getInstance().isEmptyGuid(guid)) {
                commUser.setGuid(guid);
            }
        }

        return commUser;
    }

    /**
     * Only the first call does anything. It queues the post-boot step 10 000 ms later and clears
     * any copy already queued.
     */
    public void scheduleInit() {
        if (!scheduled) {
            scheduled = true;
            Handler handler = getHandler();
            handler.removeMessages(MSG_POST_LAUNCH_BOOT);

            int timout = 10 * 1000;
            handler.sendEmptyMessageDelayed(MSG_POST_LAUNCH_BOOT, timout);
        }
    }

    /**
     * While a splash is still pending this re-posts itself every 5000 ms, so the deferred work
     * waits for the splash to go. The casts require both managers to implement AppLifecycleListener,
     * otherwise ClassCastException.
     */
    /** The debug tools: the pages' web views can be inspected from a connected computer. */
    public void openDebugTools() {
        // This static WebView switch applies to every platform WebView in the process, not only
        // the current page.
        android.webkit.WebView.setWebContentsDebuggingEnabled(true);
        com.tencent.mtt.base.ui.TipsToast.showTextTip("web debugging on", 0);
    }

    /**
     * Timing example: first run about 10 000 ms after scheduleInit; while a splash is still
     * pending, it runs again every 5000 ms. After the splash is gone it starts the deferred task
     * manager and hands the market and WUP managers to a BootLoader as background tasks.
     */
    public void initAfterBoot() {
        if (BrowserBootManager.getInstance().hasPendingSplash()) {
            Handler handler = getHandler();
            handler.removeMessages(MSG_POST_LAUNCH_BOOT);
            handler.sendEmptyMessageDelayed(MSG_POST_LAUNCH_BOOT, 5000);
        } else {
            DeferredTaskManager.getInstance().start();

            BootLoader loader = new BootLoader();

            loader.addBackgroundTask((AppLifecycleListener) QQMarketManager.getInstance());
            loader.addBackgroundTask((AppLifecycleListener) WupRequestManager.getInstance());

            loader.runBackgroundTasks();
        }
    }

    public boolean hasNoActivity() {
        return FunctionWindowManager.getInstance().getCurrentActivity() == null;
    }

    /**
     * Built lazily from the application context on first request and reused after that.
     */
    public QBPluginFactory getPluginFactory() {
        if (pluginFactory == null) {
            pluginFactory = QBPluginFactory.getInstance(AppContext.getContext());
        }

        return pluginFactory;
    }
}
