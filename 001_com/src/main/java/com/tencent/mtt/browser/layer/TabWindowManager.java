/*
 * Keeps the browser's tab windows as one process-wide object. It builds MainFrame windows inside a
 * single TabContainer, which is created on first use and placed in a RootLayout. The windows are
 * tracked three ways: in tab order, by id, and by how recently each was activated, and registered
 * WindowListeners hear of every add, activation and removal. handleRequest routes each open
 * request by its request type to openRequest, openInCurrentWindow or openWithAppId; these decide
 * whether to create, insert and activate a window, and they post the page load to a main-thread
 * handler. The same object owns the top bar, the bottom bar and the overlay views, and raises them
 * after each change so they stay above the windows. Settings and skin changes arrive as handler
 * messages or listener callbacks and are applied to every window.
 */
package com.tencent.mtt.browser.layer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.common.http.IPostDataBuf;
import com.tencent.common.http.PostDataBundle;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.BrowserConfig;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.boot.browser.BootSettings;
import com.tencent.mtt.RootLayout;
import com.tencent.mtt.base.functionwindow.FunctionWindowEvents;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.ui.dialog.manager.DialogManager;
import com.tencent.mtt.base.ui.dialog.manager.ManagedDialog;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils2;
import com.tencent.mtt.boot.browser.BrowserBootManager;
import com.tencent.mtt.boot.browser.BrowserLifecycle;
import com.tencent.mtt.boot.browser.OpenTypeHelper;
import com.tencent.mtt.browser.account.QuickLoginManager;
import com.tencent.mtt.browser.engine.BroadcastListener;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.browser.engine.EngineEventHandler;
import com.tencent.mtt.browser.engine.record.WindowStateRecorder;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.multiwindow.WindowController;
import com.tencent.mtt.browser.navbar.BrowserTabInfo;
import com.tencent.mtt.browser.navbar.NavBarLayout;
import com.tencent.mtt.browser.navbar.ScreenUtils;
import com.tencent.mtt.browser.navbar.pad.PadNavBarLayout;
import com.tencent.mtt.browser.navbar.pad.PadTabBar;
import com.tencent.mtt.browser.plugin.jar.PluginManager;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.browser.setting.prefs.ImageLoadManager;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.browser.setting.theme.SkinManager;
import com.tencent.mtt.browser.setting.skin.SkinChangeEvent;
import com.tencent.mtt.browser.setting.skin.SkinChangeListener;
import com.tencent.mtt.browser.url.UrlPathUtils;
import com.tencent.mtt.browser.x5.x5webview.X5WebView;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;
import com.tencent.mttkankan.R;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * Serves as the Handler callback for its own settings messages, and as a lifecycle,
 * phone-broadcast, image-load-setting and skin listener; registerCallbacks subscribes it to the
 * broadcast, skin and image-load sources.
 */
public class TabWindowManager implements Handler.Callback, BrowserLifecycle, BroadcastListener,
        ImageLoadManager.ImageLoadListener, SkinChangeListener {
    /**
     * Created on first getInstance call with double-checked locking, using the application
     * context.
     */
    private static TabWindowManager instance;
    /**
     * The largest number of windows open at one time: insertWindow raises it to windows.size()
     * after each insert, and no code here ever lowers it.
     */
    public static int MAX_WINDOW_COUNT = 0;

    private RootLayout rootLayout = null;

    public static int FIRST_WINDOW_ID = 1001;
    private Context context;
    /**
     * Bound to the main looper with this object as callback, so sent messages reach handleMessage
     * and posted runnables run on the UI thread after the current call returns.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Tab order, as used by moveWindow, findNeighbourId and insertWindow's "after the active
     * window" placement.
     */
    private ArrayList<MainFrame> windows;
    /**
     * Activation order, with the most recently activated window at index 0; activateWindow moves a
     * window to the front, and insertWindow places new windows at index 1.
     */
    private ArrayList<MainFrame> recentWindows;
    /**
     * Lookup by window id. closeWindowById drops entries here and in recentWindows before
     * removeWindow drops the window from the windows list.
     */
    private SparseArray<MainFrame> windowsById;
    /**
     * Created lazily by createWindow, openWithCallback or ensureContainerAttached, so most readers
     * null-check it.
     */
    private TabContainer tabContainer;
    /**
     * Both bars stay null until showTopBar or showBottomBar first runs with a main activity
     * available.
     */
    FullscreenButton topBar;
    BottomBarView bottomBar;

    /** The bar under the windows (holds the toolbar); null until the first window is shown. */
    public BottomBarView getBottomBar() {
        return bottomBar;
    }
    private ArrayList<WindowListener> listeners;
    /**
     * Set only by activateWindow and 0 before the first activation. It is resolved through
     * windowsById, so it yields no window once that window is closed.
     */
    private int currentWindowId;
    /**
     * The last size seen by updateScreenSize; both start at 0, so the first nonzero size always
     * counts as a change.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Only builds the empty collections; the container, the root layout and the bars are created
     * later on demand.
     */
    public TabWindowManager(Context context) {
        this.context = context;
        this.windows = new ArrayList<MainFrame>();
        this.windowsById = new SparseArray<MainFrame>();
        this.recentWindows = new ArrayList<MainFrame>();
        this.listeners = new ArrayList<WindowListener>();
    }

    /**
     * Each caller sets a new EngineEventHandler on BrowserEngine2 right after this call.
     */
    @Deprecated
    private void createContainer() {
        this.tabContainer = new TabContainer(context);
    }

    /**
     * Opens a request in a new window or hands it on. It returns -1 when there is no root layout
     * or the window limit is reached. It returns 0 on the open type 19 path and on the tablet
     * tab-bar path, because id is only assigned when the general path creates a window or reuses
     * the current one.
     */
    private int openRequest(OpenRequest request, boolean background) {
        int id = 0;
        if (this.rootLayout == null) return -1;

        if (!canOpenWindow()) return -1;

        // A foreground open first closes dialogs (info dialogs too), dismisses the window switcher
        // and hides menus, so none of them cover the new window.
        if (!background) {
            prepareForNavigation(true);
            hideMenus();
        }

        releasePlugins();

        // Open type 19 always appends a blank type-0 window at the tail and loads the home content
        // into it, with the extras. On tablets the tab bar is also told, using the "currentTitle"
        // extra as the title.
        if (request.openType == 19) {
            MainFrame newWindow = createBlankWindow();
            insertWindow(newWindow, true, true);
            newWindow.loadHome(request.url, request.extras);
            StatManager.getInstance().statUrl(request.url, "002000");
            if (DeviceUtils.isPad()) {
                NavBarLayout n = ScreenUtils.getInstance().getNavBarLayout();
                if (n instanceof PadNavBarLayout) {
                    PadTabBar bar = ((PadNavBarLayout) n).getTabBar();
                    if (bar != null) {
                        String title = request.extras != null ? request.extras.getString("currentTitle") : null;
                        bar.onWindowOpened(!background, request.url, request.openType, newWindow, title);
                    }
                }
            }
        } else {
            byte type = resolveWindowType(request);
            // On a tablet whose nav bar is a PadNavBarLayout, the tab bar handles the open and the
            // method returns 0 without creating a window here, even when getTabBar returned null.
            if (DeviceUtils.isPad()) {
                NavBarLayout n = ScreenUtils.getInstance().getNavBarLayout();
                if (n instanceof PadNavBarLayout) {
                    PadTabBar bar = ((PadNavBarLayout) n).getTabBar();
                    if (bar != null) {
                        bar.onWindowOpened(!background, request.url, request.openType, null, "");
                    }
                    return id;
                }
            }
            // A new window is made when the launch type is 0, when there is no current window, or
            // when the current window asks for one; otherwise the request loads in the current
            // window.
            if (BrowserBootManager.getInstance().getLaunchType() == 0 || getCurrentWindow() == null
                    || (getCurrentWindow() != null && getCurrentWindow().shouldOpenNewWindow())) {
                MainFrame window = createWindow(type);
                window.setOpenType(request.openType);
                // External open types and open type 32 go to the end of the tab order; all others
                // go right after the active window. Windows for windowless URLs are created but
                // never inserted into the lists.
                boolean atTail = OpenTypeHelper.isExternalOpenType(request.openType) || request.openType == 32;
                if (!UrlUtils2.isWindowlessUrl(request.url)) {
                    insertWindow(window, true, atTail);
                }

                // Open type 18 records the current window as host, so closing the new window
                // returns to it through findNeighbourId.
                if (request.openType == 18 && getTabContainer().getCurrentWindow() != null) {
                    window.setHostWindowId(getTabContainer().getCurrentWindow().getWindowId());
                }

                if (!background) {
                    // A type-1 window that needs no new window is activated at once and its load
                    // is posted. Otherwise, activation is posted when a window is already showing;
                    // since the load is posted to the same queue afterwards, the activation runs
                    // first.
                    if (type == 1 && !needsNewWindow(request.openType)) {
                        loadRequestIn(request, window);
                    } else {
                        if (getTabContainer().getCurrentWindow() != null) {
                            this.handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    activateWindow(window);
                                }
                            });
                        } else {
                            activateWindow(window);
                        }
                        dispatchRequest(request, window);
                    }
                } else {
                    boolean showTip = true;
                    byte openType = request.openType;
                    // No "opened in background" tip for open type 19, or for open types 5, 7, 0,
                    // 14 or silent open types while in full screen.
                    if (openType == 19) {
                        showTip = false;
                    } else if ((openType == 5 || TabContainer.isSilentOpenType(openType) || openType == 7
                            || openType == 0 || openType == 14)
                            && BrowserEngine3.isFullScreen(AppContext.getContext())) {
                        showTip = false;
                    }
                    if (showTip) {
                        TipsToast.showResourceTip(R.string.open_url_background, 0);
                    }
                    // Background windows are handed to the container as background windows and
                    // made invisible; they are not activated, and the load is still posted.
                    this.tabContainer.addBackgroundWindow(window);
                    window.setVisibility(View.INVISIBLE);
                    dispatchRequest(request, window);
                }

                // The "appid" extra, which openWithAppId sets, tags the window only if it has no
                // app id yet, so the first tag wins.
                String appid = null;
                if (request.extras != null)
                    appid = request.extras.getString("appid");
                if (!TextUtils.isEmpty(appid) && TextUtils.isEmpty(window.getAppId())) {
                    window.setAppId(appid);
                }
                id = window.getWindowId();
            } else {
                id = openInCurrentWindow(request);
            }
        }
        return id;
    }

    public static TabWindowManager getInstance() {
        if (instance == null) {
            synchronized (TabWindowManager.class) {
                if (instance == null)
                    instance = new TabWindowManager(AppContext.getContext());
            }
        }
        return instance;
    }

    /**
     * Posting the load makes it run after the caller's current work, such as the activation in
     * openRequest, has finished.
     */
    private void dispatchRequest(final OpenRequest request, final MainFrame window) {
        this.handler.post(new Runnable() {

            @Override
            public void run() {
                window.load(request);
            }
        });
    }

    private void notifyWindowCreated(MainFrame window, boolean b) {
        // Iterates over a copy so that a listener can add or remove listeners during the callback
        // without a ConcurrentModificationException; notifyWindowRemoved and notifyWindowActivated
        // do the same.
        for (WindowListener listener : new ArrayList<WindowListener>(this.listeners))
            listener.onWindowAdded(window, b);
    }

    /**
     * Reports whether getInstance has already built the singleton, without creating it.
     */
    public static boolean isCreated() {
        synchronized (QuickLoginManager.class) {
            return instance != null;
        }
    }

    /**
     * True for external open types, open types 19 and 18, or while the boot manager is not
     * running; such type-1 windows take the deferred-activation path in openRequest.
     */
    private boolean needsNewWindow(byte openType) {
        return (OpenTypeHelper.isExternalOpenType(openType)) || (openType == 19)
                || (openType == 18)
                || (!BrowserBootManager.getInstance().isRunning());
    }

    /**
     * Returns the id of the window used, or -1 without a root layout. Open type 19 reuses the
     * current window, or creates a blank one and adds and activates it through closeWindow, and
     * loads the home content only when extras exist. Any other type falls back to a new foreground
     * window when there is no current window; otherwise it loads synchronously, not posted, into
     * the current one.
     */
    private int openInCurrentWindow(OpenRequest request) {
        if (this.rootLayout == null) return -1;

        if (request.openType == 19) {
            MainFrame window = this.tabContainer != null ?
                    this.tabContainer.getCurrentWindow() : null;
            if (window == null) {
                window = createBlankWindow();
                closeWindow(window, false);
            }
            if (request.extras != null)
                window.loadHome(request.url, request.extras);
            StatManager.getInstance().statUrl(request.url, "002000");

            return window.getWindowId();
        } else {
            MainFrame window = this.tabContainer != null ? this.tabContainer.getCurrentWindow() :
                    null;
            if (window == null) {
                return openRequest(request, false);
            }
            // False keeps info dialogs open, unlike the new-window path in openRequest.
            prepareForNavigation(false);
            releasePlugins();
            hideMenus();
            window.load(request);
            String appid = null;
            if (request.extras != null)
                appid = request.extras.getString("appid");
            if (!TextUtils.isEmpty(appid) && TextUtils.isEmpty(window.getAppId())) {
                window.setAppId(appid);
            }

            return window.getWindowId();
        }
    }

    /**
     * Removes the window from the tab list and the view tree. The current-window pointer is
     * cleared before destroy so the container never reports a destroyed window as current. The id
     * map and recentWindows are not touched; closeWindowById handles those.
     */
    private void removeWindow(MainFrame window) {
        if (this.tabContainer == null || window == null) return;

        BrowserEngine3.getInstance().onWindowRemoved(window);

        this.windows.remove(window);

        if (window == getCurrentWindow()) {
            this.tabContainer.clearCurrentWindow();
        }

        window.destroy();

        if (window.getParent() != null)
            this.tabContainer.removeView(window);

        notifyWindowRemoved(window);
        WindowStateRecorder.getInstance().onWindowRemoved(window.getWindowId());
    }

    /**
     * Returns the window to activate after this one closes. A host set through open type 18 wins,
     * otherwise the previous tab, or the next tab when closing the first. It returns -1 when the
     * window is not listed or is the only one. Example: with tabs [A, B, C], closing A gives B and
     * closing C gives B.
     */
    private int findNeighbourId(MainFrame window) {
        int host = window.getHostWindowId();
        if (host == -1) {
            int idx = this.windows.indexOf(window);
            if (idx == -1)
                return -1;
            if (this.windows.size() == 1)
                return -1;
            idx = idx > 0 ? idx - 1 : idx + 1;
            host = this.windows.get(idx).getWindowId();
        }
        return host;
    }

    /**
     * With an app id, the first window whose app id matches is remembered. The request is opened
     * as a new foreground window tagged with that app id, and the old match is closed 500 ms later
     * so the new window is already shown.
     */
    private void openWithAppId(OpenRequest request) {
        MainFrame window = null;
        if (TextUtils.isEmpty(request.appId))
            openRequest(request, false);
        else {
            Iterator<MainFrame> it = getWindows().iterator();
            while (it.hasNext()) {
                MainFrame mainFrame = it.next();
                if (mainFrame.getAppId().equals(request.appId)) {
                    window = mainFrame;
                    break;
                }
            }

            if (request.extras == null) {
                request.extras = new Bundle();
            }
            request.extras.putString("appid", request.appId);
            if (window == null) {
                openRequest(request, false);
            } else {
                openRequest(request, false);
                final MainFrame w = window;
                this.handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        closeWindowById(w.getWindowId());
                    }
                }, 500);
            }
        }
    }

    // Chooses the kind of window to create for the request.
    private byte resolveWindowType(OpenRequest request) {
        byte type = 0;
        byte openType = request.openType;
        Bundle bundle = request.extras;
        String url = request.url;

        if (bundle != null) {
            bundle.getInt("opentype");
        }

        // Path segments voice, search and myvideo are matched case-insensitively.
        String firstSegment = UrlPathUtils.getFirstPathSegment(url);
        boolean videoSearch = "voice".equalsIgnoreCase(firstSegment)
                || "search".equalsIgnoreCase(firstSegment)
                || "myvideo".equalsIgnoreCase(firstSegment);

        // Internal open types without those segments, and open type 19, give type 0. Those
        // segments give type 1 even for internal types; an attachment gives 2; open type 124 gives
        // 3; anything else gives 2. Example: an external open type with a URL whose first path
        // segment is "search" gives 1.
        if ((OpenTypeHelper.isInternalOpenType(openType) && !videoSearch) || openType == 19) {
            type = 0;
        } else {
            if ((videoSearch))
                type = 1;
            else if (request.attachment != null)
                type = 2;
            else {
                if ((openType == 27 || openType == 4)
                        && getCurrentWindow() != null
                        && !getCurrentWindow().isBlankPage())
                    type = 2;
                else if ((openType == 124))
                    type = 3;
                else {
                    type = 2;
                }
            }
        }
        return type;
    }


    private void notifyWindowRemoved(MainFrame window) {
        for (WindowListener listener : new ArrayList<WindowListener>(this.listeners))
            listener.onWindowRemoved(window);
    }

    private void notifyWindowActivated(MainFrame window) {
        for (WindowListener listener : new ArrayList<WindowListener>(this.listeners))
            listener.onWindowActivated(window);
    }


    /**
     * Every dialog of the current activity gets onSkinChanged. Dialogs that are showing also
     * switch skin and have their decor view redrawn, and any exception from that chain is ignored
     * so the loop reaches the rest.
     */
    public void refreshDialogsSkin() {
        Set<ManagedDialog> s = DialogManager.getInstance().getDialogs(FunctionWindowManager.getInstance().getCurrentActivity());
        if (s != null) {
            Iterator<ManagedDialog> it = s.iterator();
            while (it.hasNext()) {
                ManagedDialog dialog = it.next();
                dialog.onSkinChanged();

                if (dialog.isShowing()) {
                    dialog.onSwitchSkin();
                    try {
                        dialog.getWindow().getDecorView().invalidate();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }


    public boolean hasDialogShowing() {
        return DialogManager.getInstance().hasShowingDialog();
    }

    /**
     * Each bringToFront moves a view to the top of its parent, so the call order sets the final
     * stacking, from bottom to top: the browser state view, the file list views, all layers, the
     * top bar, the bottom bar, and last the LayerManager layers.
     */
    public void bringOverlaysToFront() {
        if (BrowserStateManager.hasInstance()) {
            View view = BrowserStateManager.getInstance().getView();
            if (view != null && view.getParent() != null)
                ((ViewGroup) view.getParent()).bringChildToFront(view);
        }

        FileListManager.getInstance().bringViewsToFront();
        if (LayerManager.hasInstance())
            LayerManager.getInstance().bringAllToFront();
        if (topBar != null && topBar.getParent() != null) {
            topBar.bringToFront();
        }
        if (bottomBar != null && bottomBar.getParent() != null)
            bottomBar.bringToFront();
        if (LayerManager.hasInstance())
            LayerManager.getInstance().bringLayersToFront();
    }


    /**
     * Returns silently when there is no main activity, leaving the bar uncreated. Below API 11 the
     * bar is shown by setting alpha to 1. From API 11 on it is shown by visibility, and
     * onScreenChange runs before it becomes visible.
     */
    public void showTopBar() {
        if (this.topBar == null) {
            MainActivity mainActivity = FunctionWindowManager.getInstance().getMainActivity();
            if (mainActivity == null) {
                return;
            }
            this.topBar = new FullscreenButton(mainActivity);
            addBarView(this.topBar, this.topBar.getLayoutParams());
        }
        if (DeviceUtils.getSdkVersion() < 11)
            ViewAlphaUtils.setAlpha(this.topBar, 1.0F);
        else if (this.topBar.getVisibility() != View.VISIBLE) {
            this.topBar.onScreenChange(FunctionWindowManager.getInstance().getMainActivity(), 0);
            this.topBar.setVisibility(View.VISIBLE);
        }
        bringOverlaysToFront();
    }

    /**
     * Mirrors showTopBar: alpha 0 below API 11, otherwise INVISIBLE, so the view stays attached
     * either way.
     */
    public void hideTopBar() {
        if (DeviceUtils.getSdkVersion() < 11)
            ViewAlphaUtils.setAlpha(this.topBar, 0.0F);
        else if (this.topBar != null && this.topBar.getVisibility() == View.VISIBLE)
            this.topBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Created lazily like the top bar; show() runs only when the bar is not already visible.
     */
    public void showBottomBar() {
        if (this.bottomBar == null) {
            MainActivity mainActivity = FunctionWindowManager.getInstance().getMainActivity();
            if (mainActivity == null) {
                return;
            }
            this.bottomBar = new BottomBarView(mainActivity);
            addBarView(this.bottomBar, this.bottomBar.getLayoutParams());
        }
        if (this.bottomBar.getVisibility() != View.VISIBLE)
            this.bottomBar.show();
        bringOverlaysToFront();
    }

    /**
     * Full screen hides the status bar and shows the button that leaves full screen again.
     */
    public void setWindowState(boolean fullScreen, boolean fromAnim) {
        MainActivity mainActivity = FunctionWindowManager.getInstance().getMainActivity();
        if (mainActivity == null) {
            return;
        }
        if (fullScreen) {
            // Flag 16 is added here and cleared in the else branch; entering full screen also
            // creates the top bar if needed.
            ScreenMetrics.getInstance().addWindowFlags(mainActivity.getWindow(), 16);
            showTopBar();
        } else {
            ScreenMetrics.getInstance().clearWindowFlags(mainActivity.getWindow(), 16);
            if (this.topBar != null) {
                hideTopBar();
            }
        }
    }

    /** After the screen turned, the bars shown before come back. */
    public void restoreBars() {
        showBottomBar();
        // The bottom bar is always shown again; the top bar only if it was created earlier.
        if (this.topBar != null) {
            showTopBar();
        }
    }

    public void refreshLayers() {
        bringOverlaysToFront();
    }

    public void requestSimpleWebpageUpdate() {
        // Message 7 is handled later on the main thread: it reads the simple-webpage preference,
        // default false, and applies it to every window.
        this.handler.obtainMessage(7).sendToTarget();
    }

    public void requestSkinRefresh() {
        // Message 6 makes every window refresh its skin.
        this.handler.sendEmptyMessage(6);
    }

    /**
     * Does nothing and returns -1 while the window switcher is showing. Otherwise request types
     * route as follows: 1 to the current window; 2 to a new foreground window; 15 and 59 to a new
     * background window; 12 by app id; 3 to post data; 33 is re-sent as type 1; 60 reuses a
     * window. Types 3 and 12, and any unlisted type, return -1.
     */
    int handleRequest(OpenRequest request) {
        if (WindowController.getInstance().isShowing())
            return -1;

        switch (request.requestType) {
            case 3: {
                if (request.postData != null) {
                    openFromWindowRequest(request);
                }
                break;
            }

            case 1: {
                return openInCurrentWindow(request);
            }
            case 2: {
                return openRequest(request, false);
            }
            case 15: {
                return openRequest(request, true);
            }
            case 12: {
                openWithAppId(request);
                return -1;
            }
            // Builds a new type-1 request with the same URL, open type and extras, now tagged with
            // opentype 33, and returns what its submit returns.
            case 33: {
                if (request.extras == null)
                    request.extras = new Bundle();
                request.extras.putInt("opentype", 33);
                return new OpenRequest(request.url).
                        setRequestType(1).
                        setOpenType(request.openType).
                        setExtras(request.extras).
                        submit();
            }
            case 59: {
                return openRequest(request, true);
            }
            case 60: {
                // Scans from the last tab to the first and takes the first reusable window.
                // Example: with tabs [A, B, C] where A and C can be reused, C is chosen. It is
                // activated, and the request loads there as in the current window. With no
                // reusable window a new foreground window opens.
                for (int i = this.windows.size() - 1; i >= 0; i--) {
                    MainFrame window = this.windows.get(i);
                    if (window.canReuse()) {
                        window.prepareReuse();
                        if (window == getCurrentWindow()) {
                            BrowserTabInfo ti = window.getTabInfo();
                            if (ti != null) {
                                ti.update();
                            }
                        }
                        activateWindowById(window.getWindowId());
                        return openInCurrentWindow(request);
                    }
                }
                return openRequest(request, false);
            }
        }

        return -1;
    }

    /**
     * Always uses a type-1 window. In the foreground it is added and activated; in the background
     * it is only added after the active tab. The post data is loaded at once with window id -1 in
     * the bundle.
     */
    public int openPostData(String url, IPostDataBuf data, boolean background) {
        if (!canOpenWindow())
            return -1;
        MainFrame window = createWindow((byte) 1);
        if (!background) {
            closeWindow(window, false);
        } else {
            addWindow(window);
        }
        window.loadPostData(new OpenRequest(url).setPostData(
                new PostDataBundle(url, data, -1, background)));
        return window.getWindowId();
    }

    /**
     * Creates the container and engine handler on first use. The returned window is not yet in any
     * list, so callers must pass it to insertWindow, addWindow or closeWindow.
     */
    public MainFrame createWindow(byte type) {
        if (this.tabContainer == null) {
            createContainer();
            BrowserEngine2.getInstance().setEngine(new EngineEventHandler());
        }
        MainFrame window = new MainFrame(this.context, this.tabContainer, type);
        // The toolbar comes with the first window, unless the bottom bar is hidden (full screen).
        if (!BootSettings.getInstance().isHideBottom()) {
            showBottomBar();
            window.onPageStateChanged();
        }
        return window;
    }

    /**
     * Moves only the active window to targetIndex in tab order; recentWindows and the id map are
     * unchanged. Example: with tabs [A, B, C], A active and target 2, A is removed to give [B, C]
     * and then added at 2 to give [B, C, A].
     */
    public void moveWindow(int targetIndex) {
        if (windows.size() <= targetIndex)
            return;
        MainFrame window = windowsById.get(currentWindowId);
        if (window == null)
            return;

        int sourceIndex = windows.indexOf(window);
        if (targetIndex != sourceIndex) {
            windows.remove(window);
            windows.add(targetIndex, window);
        }
    }

    /**
     * Passes the offsets on to whichever bars already exist.
     */
    public void setBarsOffset(int content, int screen) {
        if (this.bottomBar != null)
            this.bottomBar.setOffset(content, screen);
        if (this.topBar != null)
            this.topBar.setOffset(content, screen);
    }

    /**
     * Only a real change in size notifies the container and the dialogs, with prepareScreenChange
     * before onScreenSizeChanged, and closes the menu if it is showing. The new size is stored
     * either way.
     */
    public void updateScreenSize(int width, int height, Activity activity) {
        if (this.screenWidth != width || this.screenHeight != height) {
            if (this.tabContainer != null) {
                this.tabContainer.onScreenSizeChanged(width, height);
            }
            DialogManager.getInstance().prepareScreenChange(activity);
            DialogManager.getInstance().onScreenSizeChanged(width, height, activity);
            if(BrowserMenu.hasInstance() && BrowserMenu.isShowing())
                com.tencent.mtt.browser.engine.BrowserEngine2.getInstance().setMenuState(false);
        }
        this.screenWidth = width;
        this.screenHeight = height;
    }


    /**
     * Idempotent. It must run before windows are opened or bars are shown, since those silently do
     * nothing while the root layout is null.
     */
    public void initRootLayout(Context context) {
        if (rootLayout == null) {
            rootLayout = new RootLayout(context);
        }
    }


    /**
     * Each overlay method below re-raises the overlays afterwards, so the bars and layers stay
     * above the new or changed view.
     */
    public void attachOverlayView(View view, int index, ViewGroup.LayoutParams params) {
        if (view == null || rootLayout == null) {
            return;
        }
        rootLayout.attachViewToParent(view, index, params);
        bringOverlaysToFront();
    }

    public void detachOverlayView(View view) {
        if (view == null || rootLayout == null) {
            return;
        }
        rootLayout.detachViewFromParent(view);
        bringOverlaysToFront();
    }

    public void removeOverlayView(View view) {
        if (view == null || rootLayout == null) {
            return;
        }
        rootLayout.removeView(view);
        bringOverlaysToFront();
    }


    /**
     * The layout is only updated for direct children of the root layout; other views are left
     * alone, but the overlays are still re-raised.
     */
    public void updateOverlayLayout(View view, ViewGroup.LayoutParams params) {
        if (view == null || rootLayout == null) {
            return;
        }

        if (view.getParent() == rootLayout) {
            rootLayout.updateViewLayout(view, params);
        }
        bringOverlaysToFront();

    }


    public void addOverlayView(View view, ViewGroup.LayoutParams params) {
        if (view != null && rootLayout == null) {
        }

        // Failures (e.g. no root layout yet) are swallowed.
        try {
            rootLayout.addView(view, params);
            // Only runs when addView succeeded.
            bringOverlaysToFront();
        } catch (Exception e) {
        }

    }


    /**
     * With no root layout the bar is not attached. Because showTopBar and showBottomBar only call
     * this while their field is null, the attach is not tried again later.
     */
    public void addBarView(View view, ViewGroup.LayoutParams params) {
        if (view == null || rootLayout == null) {
            return;
        }
        rootLayout.addView(view, params);
        bringOverlaysToFront();

    }

    /**
     * Activates the window synchronously and then posts the load.
     */
    public void loadRequestIn(OpenRequest request, MainFrame window) {
        activateWindow(window);
        dispatchRequest(request, window);
    }

    /**
     * No duplicate check; a listener added twice is called twice.
     */
    public void addListener(WindowListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(WindowListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Places the window just after the active tab and passes true on to the listeners.
     */
    public void addWindow(MainFrame window) {
        insertWindow(window, true, false);
    }

    /**
     * Silently refuses when the window limit is reached; canOpenWindow then shows the limit tip.
     * Without an active window indexOfActiveWindow gives -1, so the window goes to index 0.
     * Example: with tabs [A, B, C] and B active, the new window lands at index 2, giving [A, B, X,
     * C].
     */
    public void insertWindow(MainFrame window, boolean b, boolean toEnd) {
        ensureContainerAttached();
        if (!canOpenWindow()) return;

        int position = 0;
        if (toEnd)
            this.windows.add(window);
        else {
            position = indexOfActiveWindow() + 1;
            this.windows.add(position, window);
        }
        BrowserEngine3.getInstance().onWindowAdded(window);
        this.windowsById.put(window.getWindowId(), window);
        if (this.recentWindows.isEmpty()) {
            this.recentWindows.add(window);
        } else {
            // Sits just behind the most recent window, so the previous one keeps its place until
            // activateWindow moves the new one to index 0.
            recentWindows.add(1, window);
        }
        notifyWindowCreated(window, b);

        MAX_WINDOW_COUNT = Math.max(this.windows.size(), MAX_WINDOW_COUNT);
    }

    public void setAllWindowsActive(boolean isActive) {
        for (MainFrame window : this.windows) {
            window.setActive(isActive);
        }
    }

    /**
     * Sets the container callback and attaches the container; with bCreate true it also creates a
     * window of openMode and adds and activates it.
     */
    public void openWithCallback(boolean bCreate, byte openMode, TabContainer.ContainerCallback callback) {
        if (this.tabContainer == null) {
            createContainer();
            BrowserEngine2.getInstance().setEngine(new EngineEventHandler());
        }
        this.tabContainer.setCallback(callback);
        ensureContainerAttached();
        if (!bCreate)
            return;

        MainFrame window = createWindow(openMode);
        closeWindow(window, false);
    }

    public void switchTheme(boolean b, boolean b2) {
        // With b2 set, the stored light-opened flag becomes the opposite of b; b itself chooses
        // the night theme (true) or the default theme.
        if (b2)
            AppSettings.getInstance().setLightOpened(!b);

        if (!b)
            setTheme(R.style.BrowserThemeDefault);
        else
            setTheme(R.style.BrowserThemeNight);
    }

    /**
     * From API 11 on it returns false at once. Below that, the top bar gets the event first if its
     * alpha is above 0, then the bottom bar if it is visible and the event is still unhandled.
     */
    public boolean dispatchBarTouch(MotionEvent ev) {
        if (DeviceUtils.getSdkVersion() >= 11)
            return false;
        boolean bHandled = false;
        if ((this.topBar != null) && (ViewAlphaUtils.getAlpha(this.topBar) > 0.0F)) {
            bHandled = this.topBar.dispatchTouchEvent(ev);
        }
        if (!bHandled) {
            if ((this.bottomBar != null) && (this.bottomBar.getVisibility() == View.VISIBLE)) {
                bHandled = this.bottomBar.dispatchTouchEvent(ev);
            }
        }
        return bHandled;
    }


    /**
     * Adds the window after the active tab and activates it. With restore set, it also posts a
     * load of an empty request with open type 4. It returns true only for a non-null window.
     */
    public boolean closeWindow(MainFrame window, boolean restore) {
        if (window != null) {
            addWindow(window);
            if (restore)
                loadRequestIn(new OpenRequest(null).setOpenType((byte) 4), window);
            else
                activateWindow(window);
            return true;
        }
        return false;
    }


    public void activateWindowById(int id) {
        // Ids below 1000 are not windows here; unknown ids are ignored.
        if (id < 1000)
            return;
        MainFrame window = this.windowsById.get(id);
        if (window != null)
            activateWindow(window);
    }

    /**
     * The index is read after currentWindowId changes, so the recorder gets the new window's
     * position. With no container, nothing happens at all.
     */
    void activateWindow(MainFrame window) {
        if (this.tabContainer != null) {
            this.tabContainer.showWindow(window);
            this.currentWindowId = window.getWindowId();
            int index = indexOfActiveWindow();
            WindowStateRecorder.getInstance().onWindowActivated(window.getWindowId(), index);
            this.recentWindows.remove(window);
            this.recentWindows.add(0, window);
            notifyWindowActivated(window);
        }
    }

    public void registerCallbacks() {
        BrowserEngine.getInstance().addBroadcastListener(this);
        FunctionWindowEvents.getInstance().addListener(new FunctionWindowEvents.Listener() {

            @Override
            public void onWindowShown(int windowId, boolean bQuick) {
                // Function window id 100 is forwarded to the container's custom-view callbacks.
                if (windowId == 100)
                    onCustomViewShown();
            }

            @Override
            public void onWindowHidden(int windowId, boolean bQuick) {
                if (windowId == 100)
                    onCustomViewHidden();
            }

        });
        SkinManager.getInstance().addSkinListener(this);
        ImageLoadManager.getInstance().addListener(this);
    }


    /**
     * Switches only the skin through applyTheme, whereas switchTheme sets the context theme
     * through setTheme.
     */
    public void switchNightMode(boolean isNightMode) {
        if (isNightMode) {
            applyTheme(R.style.BrowserThemeNight);
        } else {
            applyTheme(R.style.BrowserThemeDefault);
        }
    }


    /**
     * Ids of 1000 and up close a tab; lower ids are passed to the dialog manager instead. The
     * plugin manager is told in every case, with its exceptions ignored. It returns the number of
     * tabs left.
     */
    public int closeWindowById(int windowId) {
        if (windowId >= 1000) {
            MainFrame window = this.windowsById.get(windowId);
            if (window != null) {
                this.windowsById.remove(windowId);
                this.recentWindows.remove(window);
                window.getWebPage();

                this.tabContainer.onWindowClosing(window);

                // The neighbour must be found before removeWindow, because findNeighbourId needs
                // the window still in the tab list. It is only looked up when the closing window
                // is the current one.
                int activeHost = window == getCurrentWindow() ?
                        findNeighbourId(window) : -1;
                removeWindow(window);
                if (activeHost != -1)
                    activateWindowById(activeHost);
            }
        } else {
            DialogManager.getInstance().onWindowClosed(windowId);
        }
        try {
            PluginManager.getInstance().onWindowClosed(windowId);
        } catch (Exception e) {
        }
        return this.windows != null ? this.windows.size() : 0;
    }

    public ViewGroup getRootLayout() {
        return rootLayout;
    }


    /**
     * The night style selects the "night_mode" skin and any other style selects the default skin;
     * the context theme is not changed.
     */
    public void applyTheme(int theme) {
        BrowserSettingHelper settingHelper = BrowserSettingHelper.getInstance();
        if (theme == R.style.BrowserThemeNight) {
            settingHelper.switchSkin("night_mode");
        } else {
            settingHelper.switchToDefaultSkin();
        }
    }


    public void requestUserAgentUpdate(boolean isFitScreen) {
        // The handler reads the fit-screen setting itself when message 1 is processed.
        this.handler.sendEmptyMessage(1);
    }

    public int getLoadProgress() {
        // Returns 0 until the container exists.
        return this.tabContainer == null ? 0 :
                ScreenUtils.getInstance().getLoadProgress();
    }


    /**
     * Applies the theme to the app context, stores it in settings and passes it to the engine.
     */
    public void setTheme(int redId) {

        Context appContext = AppContext.getContext();
        if (appContext != null) {
            appContext.setTheme(redId);
        }

        AppSettings.getInstance().setCurrentTheme(redId);
        BrowserEngine3.getInstance().setTheme(redId);
    }

    public void requestSettingsRefresh(boolean show) {
        // Message 2 applies the proxy setting to every window.
        this.handler.sendEmptyMessage(2);
    }

    public MainFrame getWindowById(int id) {
        return this.windowsById.get(id);
    }

    /**
     * Idempotent. The container is added full-size only when a root layout exists and the
     * container has no parent yet, and the overlays are raised again so they stay above it.
     */
    public void ensureContainerAttached() {
        if (this.tabContainer == null) {
            createContainer();
            BrowserEngine2.getInstance().setEngine(new EngineEventHandler());
        }
        if (rootLayout != null && this.tabContainer.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(this.tabContainer, params);
            bringOverlaysToFront();
        }
    }

    public void requestImageLoadUpdate(boolean isEnable) {
        // Message 3 applies the auto-remove-ads setting to every window.
        this.handler.sendEmptyMessage(3);
    }

    /**
     * The limit is checked here and again inside insertWindow, through closeWindow and addWindow.
     */
    public void openNewWindow() {
        if (!canOpenWindow())
            return;
        MainFrame window = createWindow((byte) 1);
        closeWindow(window, false);
    }

    public void requestFontSizeUpdate(int size) {
        // Message 4 applies the image quality option to every window.
        this.handler.sendEmptyMessage(4);
    }

    /**
     * Tablets have no cap here; on other devices the limit is hit at exactly 12 tabs.
     */
    public boolean isWindowLimitReached() {
        return !DeviceUtils.isPad() && windows.size() == 12;
    }

    /**
     * This has side effects: each refusal logs a stat action and shows the max-windows toast.
     */
    public boolean canOpenWindow() {
        boolean bCan = false;
        if (isWindowLimitReached()) {
            StatManager.getInstance().countAction("AHNG604");
            TipsToast.showResourceTip(R.string.reach_max_window_size, 0);
        } else
            bCan = true;

        return bCan;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each case reads its setting when the message is handled, so several queued messages just
        // apply the current value again. Unknown codes return false.
        switch (msg.what) {
            case 1:
                // Only acts when the current page is an X5WebView with an inner view. Fit-screen
                // is changed only when it differs, and the user agent is always reset to the
                // default.
                WebPage page = getCurrentPage();
                if ((page instanceof X5WebView)) {
                    X5WebView webView = (X5WebView) page;
                    boolean fitScreen = SettingManager.getInstance().isFitScreen();
                    IX5WebView webView2 = webView.getX5WebView();
                    if (webView2 != null) {
                        IX5WebSettingsExtension webSettingsExtension = webView2.getSettingsExtension();
                        if (webSettingsExtension.isFitScreen() != fitScreen) {
                            webSettingsExtension.setFitScreen(fitScreen);
                        }
                        webView2.getSettings().setUserAgent(UserAgentUtils2.getDefaultUserAgent());
                    }
                }
                break;
            case 2:
                boolean proxy = SettingManager.getInstance().isX5ProxyEnabled();
                for (MainFrame window : getWindows()) {
                    window.setX5ProxyEnabled(proxy);
                }
                break;
            case 3:
                boolean autoRemoveAds = SettingManager.getInstance().isAutoRemoveAds();
                for (MainFrame window : getWindows()) {
                    window.setAutoRemoveAds(autoRemoveAds);
                }
                break;
            case 4:
                int option = SettingManager.getInstance().getImageQualityOption();
                for (MainFrame window : getWindows()) {
                    window.setImageQualityOption(option);
                }
                break;

            case 5:
                for (MainFrame window : getWindows()) {
                    // Password saving stays on unless the save-password mode is 3.
                    window.setSavePasswordEnabled(SettingManager.getInstance().getSavePasswordMode() != 3);
                }
                break;

            case 6:
                for (MainFrame window : getWindows()) {
                    window.refreshSkin();
                }
                break;
            case 7:
                boolean enable = SettingManager.getInstance().getBooleanValue("key_is_enable_simple_webpage", false);
                for (MainFrame window : getWindows()) {
                    window.setSimpleWebpageEnabled(enable);
                }
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * Returns -1 when nothing is active or the active window was closed.
     */
    public int indexOfActiveWindow() {
        MainFrame window = this.windowsById.get(currentWindowId);
        return this.windows.indexOf(window);
    }

    public int getActiveWindowId() {
        return this.currentWindowId;
    }

    /**
     * Appends a type-1 window at the end, passing false to the listeners, then activates it by id.
     */
    public MainFrame openBlankWindow() {
        MainFrame window = createWindow((byte) 1);
        insertWindow(window, false, true);
        activateWindowById(window.getWindowId());
        return window;
    }

    /**
     * A type-0 window that is not yet inserted into any list.
     */
    public MainFrame createBlankWindow() {
        return createWindow((byte) 0);
    }


    /**
     * Returns the live list, not a copy, so changes by callers alter the tab order.
     */
    public ArrayList<MainFrame> getWindows() {
        return this.windows;
    }

    /**
     * Read from the container rather than currentWindowId; after removeWindow clears the
     * container's current window the two can differ.
     */
    public MainFrame getCurrentWindow() {
        return this.tabContainer == null ? null : this.tabContainer.getCurrentWindow();
    }


    /**
     * Reads the call state from TelephonyManager instead of the intent. Idle tells the container
     * and then resumes all windows; off-hook pauses them; ringing pauses them and then tells the
     * container.
     */
    @Override
    public void onBroadcastReceiver(Intent intent) {
        if (intent != null && intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            int callState = ((TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
            switch (callState) {
                case TelephonyManager.CALL_STATE_IDLE:
                    onCallIdle();
                    resumeAll();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    pauseAll();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    pauseAll();
                    onCallRinging();
                    break;
            }
        }
    }

    @Override
    public void onSkinChanged(SkinChangeEvent params) {
        // Each window switches to the new skin before the dialogs are refreshed.
        for (MainFrame window : getWindows()) {
            window.switchSkin(params.getNewSkin());
        }
        refreshDialogsSkin();
    }

    private void pauseAll() {
        for (MainFrame window : this.windows)
            window.pause();
    }

    private void resumeAll() {
        for (MainFrame window : this.windows)
            window.resume();
    }

    /**
     * Null when there is no current window.
     */
    public WebPage getCurrentPage() {
        MainFrame window = getCurrentWindow();
        return window != null ? window.getWebPage() : null;
    }

    public int getWindowCount() {
        return windows.size();
    }

    public TabContainer getTabContainer() {
        return this.tabContainer;
    }

    @Deprecated
    public int getWindowMapSize() {
        return this.windowsById.size();
    }


    /**
     * Deactivates the current page if it is an info container, and destroys every window unless
     * BrowserConfig.mode is 1; the lists are not cleared.
     */
    @Override
    public void shutdown() {
        WebPage page = getCurrentPage();
        if (page instanceof ContainerPage && ((ContainerPage) page).isInfoContainer()) {
            page.deactive();
        }
        if (BrowserConfig.mode != 1) {
            for (MainFrame window : windows) {
                window.destroy();
            }
        }
    }


    public void setImageLoading(boolean enable, boolean all) {
        // Applies to all tabs or to the current one only; nothing happens when there is no current
        // window.
        if (all) {
            for (MainFrame window : getWindows())
                window.setLoadImage(enable);
        } else {
            MainFrame window = getCurrentWindow();
            if (window != null)
                window.setLoadImage(enable);
        }
    }

    /**
     * The flag decides whether info dialogs close too; the window switcher is dismissed only if it
     * exists.
     */
    public void prepareForNavigation(boolean bIncludesInfos) {
        DialogManager.getInstance().closeDialogs(bIncludesInfos);
        if (WindowController.hasInstance()) {
            WindowController.getInstance().dismiss();
        }
    }

    public void hideMenus() {
        DialogManager.getInstance().hidePopups();
        if (BrowserMenu.hasInstance()) {
            BrowserMenu menu = BrowserMenu.getInstance();
            // The menu is hidden only when it is showing and not in the middle of an animation.
            if (!BrowserMenu.getIsAnimation() && BrowserMenu.isShowing())
                menu.hide(true);
        }
    }

    @Override
    public void onImageLoadSettingChanged() {
        if (this.windows != null)
            for (MainFrame window : this.windows)
                if (window != null)
                    window.onImageLoadSettingChanged();
    }

    public void openFromWindowRequest(OpenRequest request) {
        // A negative window id in the post data opens a new window and also closes info dialogs.
        // Any other id loads into the current window, and nothing happens when there is none.
        prepareForNavigation(request.postData.windowId < 0);
        hideMenus();
        if (request.postData.windowId < 0) {
            openPostData(request.postData.url, request.postData.data, request.postData.isBackground);
        } else {
            MainFrame window = getTabContainer().getCurrentWindow();
            if (window != null) {
                window.loadPostData(request);
            }
        }
    }

    /**
     * Called before each navigation; does nothing if the plugin manager was never created.
     */
    public void releasePlugins() {
        if (PluginManager.hasInstance()) {
            PluginManager.getInstance().releaseAll();
        }
    }

    /**
     * These four forward to the container only once it exists; registerCallbacks and
     * onBroadcastReceiver call them.
     */
    public void onCustomViewShown() {
        if (this.tabContainer != null) this.tabContainer.onCustomViewShown();
    }

    public void onCustomViewHidden() {
        if (this.tabContainer != null) this.tabContainer.onCustomViewHidden();
    }

    public void onCallRinging() {
        if (this.tabContainer != null) this.tabContainer.onCallRinging();
    }

    public void onCallIdle() {
        if (this.tabContainer != null) this.tabContainer.onCallIdle();
    }
}
