package com.tencent.mtt.browser.page;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import com.tencent.common.imagecache.ImageCacheManager;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.BackgroundExecutor;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.ProcessInfo;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.memory.MemoryManager;
import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.base.page.NativePage;
import com.tencent.mtt.base.page.PageFactory;
import com.tencent.mtt.base.page.WebCreatorListener;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.boot.browser.LaunchTypeUtils;
import com.tencent.mtt.browser.addressbar.data.AddressBarController;
import com.tencent.mtt.browser.addressbar.data.AddressBarDataProvider;
import com.tencent.mtt.browser.addressbar.data.AddressBarDataSource;
import com.tencent.mtt.browser.addressbar.data.state.ProgressState;
import com.tencent.mtt.browser.addressbar.data.view.AddressBarTexts;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.engine.EngineContext;
import com.tencent.mtt.browser.engine.record.PageRecorder;
import com.tencent.mtt.browser.file.FileScanManager;
import com.tencent.mtt.browser.history.HistoryEntry;
import com.tencent.mtt.browser.history.HistoryItem;
import com.tencent.mtt.browser.history.HistoryManager;
import com.tencent.mtt.browser.homepage.menu.HomeMenuItem;
import com.tencent.mtt.browser.homepage.menu.MenuDataManager;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.security.RiskDialog;
import com.tencent.mtt.browser.security.SafetyPluginInstaller;
import com.tencent.mtt.browser.security.SafetyStateManager;
import com.tencent.mtt.browser.security.UrlSafetyChecker;
import com.tencent.mtt.browser.setting.manager.SettingManager;
import com.tencent.mtt.browser.setting.manager.ThemeManager;
import com.tencent.mtt.browser.system.SystemPageImpl;
import com.tencent.mtt.browser.system.SystemWebPage;
import com.tencent.mtt.browser.url.UrlProcessor;
import com.tencent.mtt.browser.video.manager.VideoManager;
import com.tencent.mtt.browser.x5.x5webview.PageSwitchAnimator;
import com.tencent.mtt.browser.x5.x5webview.X5PageImpl;
import com.tencent.mtt.external.gameplayer.inhost.GamePlayerProxy;
import com.tencent.mtt.external.home.view.HomeContainer;
import com.tencent.mtt.external.home.view.HomeContainerFactory;
import com.tencent.mtt.external.market.inhost.IQQMarketInterface;
import com.tencent.mtt.external.market.inhost.MarketProxy;
import com.tencent.mtt.external.pagetoolbox.inhost.PageToolBoxProxy;
import com.tencent.mtt.external.read.inhost.ReadProxy;
import com.tencent.mtt.search.page.SearchPageHelper;
import com.tencent.mttkankan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class WebPageView extends FrameLayout implements WebCreatorListener, AddressBarDataProvider,
        BrowserEngine2.ReadyListener, WebPageListener, ThemeManager.Listener {
    /**
     * Engine-backed page; stays null until createPage runs, and most forwarding methods below do
     * nothing while it is null.
     */
    PageImpl page;
    /**
     * Overwritten in the constructor from the shared PageWindowManager.nextTabId counter, so each
     * view gets the next id.
     */
    int tabId = -1;
    /**
     * Tab id of the window that opened this one (onCreateWindow sets it on the child); -1 means no
     * opener, and handleBack uses it to return there.
     */
    int stackIndex = -1;
    private String entryTag = "";
    /**
     * Keeps the first non-negative type ever passed to setInitType; later values are ignored, so
     * it describes how the tab was first opened.
     */
    private byte initType = -1;
    /**
     * Like initType, but resetType puts it back to -1 so the next setInitType call records a new
     * value.
     */
    private byte lastType = -1;
    /**
     * Replaced by every loadRequest, including with null; supplies the home URL in getInitUrl and
     * drives back handling through its canReturn checks.
     */
    private NavState navState = null;
    /**
     * History-recording state: openPendingUrl sets host plus both flags, openPendingNavigation
     * consumes hasPendingUrl, and clearPendingState resets all three together.
     */
    private String pendingHost = null;
    private boolean hasPendingUrl = false;
    private boolean forceUrlMatch = false;
    /**
     * Holds the normalized URL of a type 6 request; cleared by errors, by going home or back when
     * initType is 6, and by any other request type.
     */
    private String routeUrl;
    /**
     * Set by handleBack and cleared by goForward, so onTabHostChanged can move away from a blocked
     * host in the same direction the user last went.
     */
    private boolean backPending;
    /**
     * History entry created for type 4 loads; updatePendingHistoryTitle fills in its title on the
     * first title callback and then drops it.
     */
    private HistoryEntry pendingHistory;
    /**
     * True when the type 4 URL could not be resolved and only the raw URL was recorded, which
     * turns off later title updates for that load.
     */
    private boolean skipTitleUpdate;
    /**
     * Computed in onPageStarted and passed along as the fromHistory flag of visits and saved
     * history items.
     */
    private boolean addToHistory = false;
    /**
     * Queued addVisit runnable for the pending host; removed from pendingTasks when a titled save
     * replaces it or the visit is cancelled, and it nulls itself after running.
     */
    Runnable pendingHistoryTask = null;
    private Runnable titleUpdateTask = null;
    /**
     * Runnables collected during a load; flushPendingTasks hands them to a background thread 800
     * ms after onPageFinished and then clears the list.
     */
    ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>();
    public String instanceId = null;
    /**
     * Shared across all instances; getAndIncrement gives each view a distinct instanceId string
     * starting at "0".
     */
    public static AtomicInteger instanceCounter = new AtomicInteger();
    private boolean isAppPage;
    /**
     * Loaded once when the class is initialised; isWhiteListed prefix-matches titles against it so
     * those titles are never saved to history.
     */
    private static String[] titleWhiteList = ResourceUtils.getStringArray(R.array.frequent_title_white_list);
    /**
     * Placeholder address bar state shown while the engine is not ready; getAddressBarDataSource
     * returns it ahead of the page's own source until a real page start, switch or stop drops it.
     */
    private AddressBarDataSource addressBarSource;
    /**
     * Home container created lazily by ensureExtension; it stays attached to this view's lifecycle
     * calls even when it is not the active page.
     */
    private HomeContainer extensionView;
    private RiskDialog riskDialog;

    /**
     * Runs on the main looper, so posted safety tasks, delayed flushes and retries all touch view
     * state on the UI thread; message 100001 closes this tab's window.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100001:
                    PageWindowManager.getInstance().closeWindow(WebPageView.this.getTabId());
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Views added by attachPage, remembered so clearExtraViews can remove exactly those children.
     */
    private ArrayList<View> extraViews = new ArrayList<View>();

    /**
     * Result of the last PageFactory.obtain; its attaching, consumed, activated and reused flags
     * gate attachPage, createPageIfIdle and loadRequest.
     */
    public PageFactory.PageHolder pageHolder = new PageFactory.PageHolder();

    private WindowCallback callback;

    /**
     * A request that arrived before the engine was ready; applyPendingLoads replays it and any
     * successful engine load clears it.
     */
    private PageRequest pendingRequest = null;
    /**
     * Bundle-based load waiting for the engine; only the latest call to loadWithBundle is kept.
     */
    private WebPageView.PendingLoad pendingLoad = null;

    private byte pendingType = 0;
    /**
     * Only the most recently posted safety runnable is kept; handleSafetyInfo removes an earlier
     * one that has not run yet.
     */
    private Runnable safetyCheckTask = null;
    /**
     * Safety verdict held back while the address bar is loading; applied on the next title or
     * page-finished callback if it matches the URL.
     */
    UrlSafetyChecker.UrlInfo pendingAddressInfo = null;
    private String entrySource = "";
    boolean loadingFromBundle = false;
    /**
     * Extras of a request flagged tbsKeepReading; onPageFinished uses it once to restore the saved
     * scroll position and then nulls it.
     */
    Bundle restoreBundle = null;
    private SearchPageHelper searchHelper = null;
    private ArrayList<PageListener> listeners = new ArrayList<PageListener>();
    private PageFactory pageFactory;
    private PageSwitchAnimator x5Helper;
    /**
     * Type given to the constructor; selects the opt value of the initial home URL and, when 3,
     * stops loadNavRequest from loading a URL that has a restore bundle.
     */
    private byte initialType;
    /**
     * Tracks onActive and onDeactive, so a page created later by createPage is activated straight
     * away when the tab is showing.
     */
    private boolean active;

    public WebPageView(Context ctx, WindowCallback callback, byte type) {
        super(ctx);

        // Post-increment of a static counter: the first view created gets the counter's starting
        // value and each later one gets the next integer.
        tabId = PageWindowManager.nextTabId++;
        this.callback = callback;
        pageFactory = new PageFactory(getContext(), this);

        x5Helper = new PageSwitchAnimator(this);

        applyInitType(type);

        initialType = type;

        // Type 1 builds the home container and obtains the home page holder; type 3 only changes
        // initType below.
        if (type == 1 || type == 3) {
            if (type == 1) {
                ensureExtension();
                pageHolder = pageFactory.obtain("qb://home/?opt=1", this);
            }
        }

        // Registered here and removed in onDestroyView, so safety callbacks reach only views that
        // have not been destroyed.
        UrlSafetyChecker.getInstance().addListener(this);

        // Nothing calls setInitType before this point, so initType becomes 124 for type 3;
        // onPageFinished restores scroll only in that case.
        if (type == 3) {
            setInitType((byte) 124);
        }

        instanceId = String.valueOf(instanceCounter.getAndIncrement());
    }

    /**
     * Clears the background to transparent before the home container is prepared for type 1.
     */
    private void applyInitType(byte type) {
        setBackgroundColor(0);
        prepareHome(type);
    }

    /**
     * Only type 1 creates the home container here; other types leave extensionView null until
     * ensureExtension is called.
     */
    private void prepareHome(byte type) {
        if (type == 1) {
            ensureExtension();
            pendingType = type;
        }
    }

    /**
     * Only holder.attaching is taken from the argument; the view attached is always
     * pageHolder.page. Non-view pages and views already parented here skip straight to
     * dispatchEvent. A switch animation runs only when animation is requested, there is an
     * outgoing view, and the target is a NativePage or ContainerPage. In that case the callback
     * waits for the animation to end.
     */
    private void attachPage(PageFactory.PageHolder holder, boolean anim, View visibleView, final Callback callback) {
        holder.attaching = true;
        if (!(pageHolder.page instanceof View)) {
            dispatchEvent(callback);
            return;
        }

        View view = (View) pageHolder.page;

        // The parent is cast to ViewGroup, so the page view is expected to be either detached or
        // inside a ViewGroup.
        ViewGroup vp = (ViewGroup) view.getParent();

        // A view already parented here is not re-added or animated; it only gets activated.
        if (vp != this) {
            if (vp != null) {
                vp.removeView(view);
            }
            // Recorded before adding so clearExtraViews can later remove it even if the animation
            // is still running.
            extraViews.add(view);
            addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // The outgoing view comes from the engine page if one exists, otherwise from the
            // caller-supplied visibleView.
            View activeView = page == null ? visibleView : page.getCurrentView();
            FrameLayout target;
            ContainerPage newPage;

            // A NativePage is an animation target but is not passed as a ContainerPage; only
            // ContainerPage targets are handed to the animator as the new page.
            if (pageHolder.page instanceof NativePage) {
                newPage = null;
                target = (NativePage) pageHolder.page;
            } else if (pageHolder.page instanceof ContainerPage) {
                newPage = (ContainerPage) pageHolder.page;
                target = newPage;
            } else {
                newPage = null;
                target = null;
            }

            if (anim && activeView != null && target != null) {
                x5Helper.startSwitchAnimation(activeView, target, false, newPage, null, new Runnable() {

                    @Override
                    public void run() {
                        dispatchEvent(callback);
                    }
                });
            } else {
                dispatchEvent(callback);
            }
        } else {
            dispatchEvent(callback);
        }

        // On the paths without animation, dispatchEvent and the callback have already run before
        // the view is made visible.
        view.setVisibility(VISIBLE);
    }

    public void dispatchEvent(Callback callback) {
        if (pageHolder.page instanceof NativePage) {
            ((NativePage) pageHolder.page).onViewShown();
        }

        if (pageHolder.page != null) {
            pageHolder.page.active();

            pageHolder.activated = true;
        }

        // Cleared even when the holder has no page, so a failed attachment does not block later
        // requests.
        pageHolder.attaching = false;

        if (callback != null) {
            callback.onDone();
        }
    }

    private interface Callback {

        void onDone();
    }

    /**
     * Queued tasks do not run until the next flushPendingTasks, which only onPageFinished
     * triggers.
     */
    private void queueTask(Runnable task) {
        pendingTasks.add(task);
    }

    /**
     * Shows a placeholder address bar before the engine exists; the first placeholder wins because
     * a second call returns while one is set. Method 0 sets loading state 0 and any other value
     * sets 1, and an empty title falls back to the URL.
     */
    private void loadNewPage(String url, String title, byte method) {
        if (addressBarSource != null) {
            return;
        }
        if (TextUtils.isEmpty(url) || url.startsWith("qb://") && !url.startsWith("qb://app/id/11028") || url.startsWith("tencent://") || url.startsWith("file://")) {
            return;
        }

        addressBarSource = new AddressBarDataSource();
        addressBarSource.url = url;
        addressBarSource.title = !TextUtils.isEmpty(title) ? title : url;
        addressBarSource.progress.setState(method);

        // Example: loadNavRequest passes method 0, giving loading state 0; loadWithBundle passes
        // 1.
        if (method == 0) {
            addressBarSource.setLoadingState((byte) 0);
        } else {
            addressBarSource.setLoadingState((byte) 1);
        }

        addressBarSource.notifyChanged();

        // The home container is hidden so the placeholder load is not drawn over it.
        if (extensionView != null) {
            ((View) extensionView).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The 800 ms delay gives late title callbacks time to replace queued history tasks before they
     * run; tasks are then dispatched one by one with no extra delay.
     */
    private void flushPendingTasks() {

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                if (pendingTasks != null && pendingTasks.size() > 0) {
                    for (Runnable task : pendingTasks) {
                        runOnHistoryThread(task, 0);
                    }
                    pendingTasks.clear();
                }
            }
        };

        // Repeated calls post several runnables, but the first one to run clears the list, so
        // later ones find it empty.
        mainHandler.postDelayed(runnable, 800);
    }

    /**
     * Falls back to a new thread per task when no shared executor instance is available.
     */
    void runOnHistoryThread(Runnable runnable, int delay) {
        if (runnable != null) {
            BackgroundExecutor executor = BackgroundExecutor.getInstance();

            if (executor != null) {
                executor.executeDelayed(runnable, delay);
            } else {
                // The delay argument is ignored on this fallback path; the thread starts at once.
                new Thread(runnable, "AddHistoryThread").start();
            }
        }
    }

    /**
     * Any Throwable while building the X5 page is reported with code 3, the engine is switched to
     * the system implementation, and a SystemPageImpl is returned in its place; sendMessage
     * detects this switch.
     */
    private PageImpl createX5Page() {
        PageImpl p;

        try {
            p = new X5PageImpl(getContext(), this, getInitUrl(), pageFactory);
        } catch (Throwable e) {
            BrowserEngine2.getInstance().reportError(3, Log.getStackTraceString(e));

            BrowserEngine2.getInstance().fallbackToSystem();

            p = createSystemPage();
        }

        return p;
    }

    /**
     * The initial URL comes from getInitUrl, so it depends on navState or on the constructor type.
     */
    private PageImpl createSystemPage() {
        return new SystemPageImpl(getContext(), this, getInitUrl(), pageFactory);
    }

    private void restoreHomeView() {
        WebPage p = getActivePage();

        if (p != null && p.getUrl() != null && !p.canGoBack() && p.getUrl().startsWith("qb://home")
                && UrlUtils2.getUrlType(p.getUrl()) == 2
                && p instanceof X5PageImpl && extensionView != null) {
            ((X5PageImpl) p).setHomeView(extensionView, false, false);
        }
    }

    public void stopPage() {
        if (page != null) {
            page.stopPage();
        }
    }

    public void onImageLoadConfigChanged() {
        if (page != null) {
            page.onImageLoadConfigChanged();
        }

        if (extensionView != null) {
            extensionView.onImageLoadConfigChanged();
        }
    }

    /**
     * Activates whichever page exists, updates the title and shows the risk dialog if the active
     * URL is a safety warning page; theme listening runs from here until onDeactive.
     */
    public void onActive() {
        active = true;

        if (page != null) {
            page.active();
        } else if (pageHolder.page != null && pageHolder.page instanceof View) {
            // Without an engine page, a native view in the holder is attached without animation
            // and with no callback.
            attachPage(pageHolder, false, null, null);
        }

        updateTitle();
        // An empty URL returns early inside handleSafetyPage, so a tab without an active page
        // shows no dialog.
        handleSafetyPage(getActivePage() != null ? getActivePage().getUrl() : "");

        ThemeManager.getInstance().addListener(this);
    }

    /**
     * Stops all engine activity before deactivating and notifying navState, then stops listening
     * for theme changes.
     */
    public void onDeactive() {
        active = false;
        onStopAll();
        if (page != null) {
            page.deactive();
        } else if (pageHolder.page != null) {
            pageHolder.page.deactive();
        }

        notifyNavChange(false);

        ThemeManager.getInstance().removeListener(this);
    }

    /**
     * Only acts when an engine page exists; the title goes to the engine page even when the active
     * page is native.
     */
    private void updateTitle() {
        if (page != null) {
            WebPage p = getActivePage();

            if (p != null) {
                String title = p.getTitle();
                String url = p.getUrl();

                if (url != null && url.startsWith("qb://home")) {
                    title = "";
                } else if (getLoadingState() == 0 && TextUtils.isEmpty(title)) {
                    title = PageDefaults.LOADING_TITLE;
                }

                if (TextUtils.isEmpty(title)) {
                    title = url;
                }

                page.setTitle(title);
            }
        }
    }

    public int getStackIndex() {
        return stackIndex;
    }

    public WebPage currentPage() {
        return getActivePage();
    }

    public boolean isSupported() {
        return true;
    }

    /**
     * Posted so it runs after the current event; it switches to the opener window first and then
     * closes this tab.
     */
    protected void notifyTabRemoved() {

        post(new Runnable() {

            @Override
            public void run() {
                PageWindowManager manager = PageWindowManager.getInstance();

                // stackIndex holds the opener's tab id, which is what switchToWindow receives
                // here.
                if (stackIndex != -1) {
                    manager.switchToWindow(stackIndex);
                }

                manager.closeWindow(tabId);
            }
        });
    }

    public String getEntryTag() {
        return entryTag;
    }

    /**
     * Pops back to the previous function window, then tells navState with ignoreNavState true.
     */
    public void resetNavState() {
        FunctionWindowManager.backToPrevious();

        notifyNavChange(true);
    }

    /**
     * Pending history state is dropped before moving forward, so that navigation is not recorded
     * against the host that was pending.
     */
    public void goForward() {
        backPending = false;
        clearPendingState();
        clearAddressInfo();

        if (page != null) {
            page.forward();
        }
    }

    /**
     * Stops the engine, ends the placeholder progress with state 1 and drops the placeholder, so
     * the notification below reaches the page's own source.
     */
    public void stopAndClear() {
        if (page != null) {
            page.stopLoading();
        }

        // The placeholder's progress is set before it is discarded because onPageStarted may
        // already share that ProgressState with a page source.
        if (addressBarSource != null) {
            addressBarSource.progress.setState((byte) 1);
            addressBarSource = null;
        }

        // Called after the placeholder is cleared, so this notifies the active page's own source,
        // if any.
        if (getAddressBarDataSource() != null) {
            getAddressBarDataSource().notifyChanged();
        }

        pendingRequest = null;

        clearAddressInfo();

        restoreHomeView();
    }

    public void clearNavState() {
        navState = null;
    }

    public boolean isShowingHomePage() {
        WebPage p = getActivePage();

        if (p != null) {
            return p.isHomePage();
        }

        return false;
    }

    /**
     * Destroys the engine page and releases the home container; listeners get onDestroy last.
     */
    public void onDestroyView() {
        if (page != null) {
            page.destroy();
        }

        // Page recording is skipped in process type 2.
        if (ProcessInfo.getProcessType() != 2 && page != null) {
            PageRecorder.getInstance().remove(page.toString());
        }

        UrlSafetyChecker.getInstance().removeListener(this);

        if (extensionView != null) {
            extensionView.release();
        }

        dispatchPageEvent(PageListener.PageEvent.onDestroy);
    }

    public void pauseAudio() {
        WebPage p = getActivePage();

        if (p != null) {
            p.pauseAudio();
        }
    }

    public void playAudio() {
        WebPage p = getActivePage();

        if (p != null) {
            p.playAudio();
        }
    }

    protected void clearPendingState() {
        pendingHost = null;
        hasPendingUrl = false;
        forceUrlMatch = false;
    }

    /**
     * Only acts when a host is pending and its addVisit task was already queued by
     * openPendingNavigation. If that task still waits in pendingTasks it is just removed; once it
     * has run and nulled itself, the visit is removed again 500 ms later on the history thread.
     */
    public void cancelPendingHistory() {
        if (!StringUtils.isEmpty(pendingHost) && !hasPendingUrl) {
            // Removal only succeeds before flushPendingTasks hands the list to the executor.
            if (pendingHistoryTask != null) {
                pendingTasks.remove(pendingHistoryTask);
                pendingHistoryTask = null;
            } else {
                // Copied to a local because clearPendingState below nulls the field before the
                // delayed task runs.
                final String host = pendingHost;

                runOnHistoryThread(new Runnable() {

                    @Override
                    public void run() {

                        HistoryManager.getInstance().removeVisit(host);
                    }
                }, 500);
            }
        }

        clearPendingState();
    }

    public void clearAddressInfo() {
        pendingHistory = null;
    }

    public void onSkinChange() {
        if (extensionView != null) {
            extensionView.onSkinChanged();
        }

        if (page != null) {
            page.onSkinChanged();
        } else {
            if (pageHolder.page != null) {
                pageHolder.page.refreshSkin();
            }
        }

        if (searchHelper != null) {
            searchHelper.onSkinChanged();
        }
    }

    /**
     * Skips creation while the holder is consumed or still attaching. If the home container is
     * animating, it retries once after 1 s and checks the same flags again, so an attachment that
     * started meanwhile still wins.
     */
    public void createPageIfIdle() {
        if (pageHolder.consumed || pageHolder.attaching) {
            return;
        }

        // A still-running animation after the retry does not delay creation again.
        if (extensionView != null && extensionView.isAnimating()) {
            mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (pageHolder.consumed || pageHolder.attaching) {
                        return;
                    }

                    createPage();
                }
            }, 1000);
        } else {
            createPage();
        }
    }

    /**
     * Idempotent: it creates the engine page only once, choosing X5 when enabled, and createX5Page
     * may fall back to the system page.
     */
    public void createPage() {
        if (page == null) {
            System.currentTimeMillis();

            if (BrowserEngine2.getInstance().isX5Enabled()) {
                page = createX5Page();
            } else {
                page = createSystemPage();
            }

            // A page created after onActive would otherwise never receive active().
            if (active) {
                page.active();
            }
        }
    }

    /**
     * Without navState the URL depends on the constructor type: 0, 1 and 2 map to opt=0, opt=1 and
     * opt=2, and any other type, for example 3, uses opt=1.
     */
    public String getInitUrl() {
        String url;

        if (navState == null) {
            switch (initialType) {
                case 0:
                    url = "qb://home/?opt=0";
                    break;
                case 1:
                    url = "qb://home/?opt=1";
                    break;
                case 2:
                    url = "qb://home/?opt=2";
                    break;
                default:
                    url = "qb://home/?opt=1";
                    break;
            }
        } else {
            url = navState.getHomeUrl();
        }

        return url;
    }

    /**
     * With an engine page this asks whether it has content; otherwise any page in the holder
     * counts.
     */
    public boolean hasPage() {
        return page != null ? page.hasContent() : pageHolder.page != null;
    }

    public PageImpl getPage() {
        return page;
    }

    public void goHome(byte type) {
        if (initType == 6) {
            routeUrl = null;
        }

        notifyNavChange(false);

        AddressBarDataSource src = getAddressBarDataSource();

        if (src != null && src.isLoading()) {
            stopAndClear();
        }

        // stopAndClear already drops the placeholder while loading; this covers a placeholder that
        // is not loading.
        if (src == addressBarSource) {
            addressBarSource = null;
        }

        // When home is already active, the type goes to the home container instead of reloading.
        if (getActivePage() != null && getActivePage().isHomePage()) {
            if (extensionView != null) {
                extensionView.goHome(type);
            }
        } else if (page != null) {
            if (getActivePage() != null && getActivePage().isHomePage()) {
                page.loadUrl("qb://home/" + (int) type, (byte) 1);
            } else {
                page.loadUrl("qb://home", (byte) 1);
            }
        } else {
            // Only one parked request is kept, and an existing one is not overwritten by the home
            // request.
            if (page == null && pendingRequest == null) {
                pendingRequest = new PageRequest("qb://home").setType((byte) 1);
            }
        }

        if (getAddressBarDataSource() != null) {
            getAddressBarDataSource().notifyChanged();
        }

    }

    public void notifyNavChange(boolean ignoreNavState) {
        if (navState != null) {
            navState.onNavigate(getTabId(), ignoreNavState, this);
        }
    }

    /**
     * When the new host equals the host that a safety verdict blocked, the tab moves away from it:
     * back if the user's last action was back, otherwise forward.
     */
    @Override
    public void onTabHostChanged(int tabId, String oldHost, String newHost) {
        String targetHost = SafetyStateManager.getInstance().getBlockedHost();

        // Example: blocked host "a.example" and a newHost whose host is "A.EXAMPLE" match because
        // the comparison ignores case.
        if (!TextUtils.isEmpty(targetHost) && targetHost.equalsIgnoreCase(UrlUtils.getHost(newHost))) {
            if (backPending) {
                handleBack(false);
            } else {
                goForward();
            }
        }
    }

    @Override
    public void restoreState(Bundle savedState) {
        if (page != null) {
            page.restoreState(savedState);
        }
    }

    @Override
    public void onRenderStatus(int status, int errCode) {

    }

    /**
     * Applies the verdict only if it matches the active page's current URL, so a late verdict for
     * an earlier URL is dropped; a match also clears the deferred copy.
     */
    public void applySafetyInfo(UrlSafetyChecker.UrlInfo info) {
        WebPage p = getActivePage();

        if (info != null && p != null) {
            String url = p.getUrl();
            // An empty URL never matches, so the deferred info stays pending.
            if (!StringUtils.isEmpty(url) && UrlSafetyChecker.matches(url, info)) {
                AddressBarDataSource src = p.getAddressBarDataSource();

                if (src != null) {
                    src.setSafetyInfo(info);
                }

                pendingAddressInfo = null;
            }
        }
    }

    /**
     * Posts the verdict to the main thread, replacing one that has not run yet. A blocked verdict
     * (flag 1) sends the page back and may open the info URL. A level 1 main-frame verdict may
     * show the risk warning. Either way the verdict is then applied at once or deferred until
     * loading ends.
     */
    @Override
    public void handleSafetyInfo(final UrlSafetyChecker.UrlInfo info, final boolean isMainFrame) {
        // removeCallbacks only cancels a runnable that has not started, so at most the latest
        // pending verdict runs.
        if (safetyCheckTask != null) {
            mainHandler.removeCallbacks(safetyCheckTask);
        }

        safetyCheckTask = new Runnable() {

            @Override
            public void run() {
                AddressBarDataSource addressSource = getAddressBarDataSource();

                if (addressSource != null && info != null && UrlSafetyChecker.matches(addressSource.url, info)) {
                    // The blocked host is recorded before going back so onTabHostChanged can steer
                    // away if navigation returns to it.
                    if (info.flag == 1) {
                        if (page != null) {
                            StatManager.getInstance().reportAction("AWNA13");
                            SafetyStateManager.getInstance().setBlockedHost(UrlUtils.getHost(addressSource.url));
                            // Goes back through the page's own script history rather than the
                            // engine's back stack.
                            page.loadUrl("javascript:window.history.back();", (byte) 0);
                            if (!TextUtils.isEmpty(info.infoUrl)) {
                                // The 100 ms delay lets the back navigation start before the info
                                // page is loaded.
                                mainHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        page.loadUrl(info.infoUrl, (byte) 0);
                                        // Only the first info host is kept until
                                        // SafetyStateManager is reset.
                                        if (SafetyStateManager.getInstance().getInfoHost() == null) {
                                            SafetyStateManager.getInstance().setInfoHost(UrlUtils.getHost(info.infoUrl));
                                        }

                                    }
                                }, 100);
                            }
                        }
                    } else {
                        // Only main-frame verdicts of level 1 raise the warning page; subframe
                        // verdicts only update the address bar.
                        if (isMainFrame && info.level == 1 && UrlSafetyChecker.matches(addressSource.url, info)) {
                            checkRiskUrl(info.url);
                        }

                    }

                    // While loading, the verdict waits in pendingAddressInfo for onTitleReceived
                    // or onPageFinished.
                    if (addressSource.isLoading()) {
                        pendingAddressInfo = info;
                    } else {
                        applySafetyInfo(info);
                        addressSource.notifyChanged();
                    }
                }
            }
        };

        mainHandler.post(safetyCheckTask);

    }

    public void setPageWidth(int width) {
        if (page != null) {
            page.setPageWidth(width);
        }
    }

    public void setPageHeight(int height) {
        if (page != null) {
            page.setPageHeight(height);
        }
    }

    public void setPageHeight(int height, int offset) {

    }

    /**
     * 加载新url
     */
    public void loadRequest(final PageRequest request) {
        // navState is replaced before the empty-URL check, so even an ignored request clears the
        // previous navigation state.
        navState = request.navState;

        if (navState != null) {
            navState.setSource(request.source);
        }

        final String url = request.url;
        byte type = request.type;

        Bundle bundle = request.extras;

        // Returns before setInitType, so an empty request does not fix initType.
        if (StringUtils.isEmpty(url)) {
            return;
        }

        setInitType(type);

        if (url.startsWith("qb://")) {
            if (!pageHolder.attaching && !StringUtils.isEmpty(UrlProcessor.process(url, false, bundle))) {
                if (getActivePage() != null && getActivePage().getUrl() != null && pendingRequest == null) {
                    // Asking again for the reader URL already shown reloads it instead of building
                    // a new page.
                    if (getActivePage().getUrl().contains("qb://ext/read") && getActivePage().getUrl().equals(url)) {

                        getActivePage().reload();
                        return;
                    }

                    // 正在阅读书籍，无需重新加载
                    String curUrl = getActivePage().getUrl();
                    String[] novels = new String[]{"qb://ext/novel", "qb://ext/cbnovel"};
                    for (String novel : novels) {
                        if (curUrl.contains(novel) && url.contains(novel) && !url.contains("openBook")) {
                            return;
                        }
                    }
                }

                // A native page that can handle the URL keeps the current holder and handles it
                // through loadNavRequest.
                if (getActivePage() instanceof NativePage && ((NativePage) getActivePage()).canHandleUrl(url)) {
                    loadNavRequest(request);
                } else {
                    // An animated switch needs both a request for animation and something already
                    // visible to animate from.
                    boolean attachToView = request.animate && (pageHolder.page != null || (page != null && page.getCurrentPage() != null));

                    // The previous holder page is captured before pageHolder is replaced so it can
                    // serve as the outgoing view.
                    final View activeView = (View) pageHolder.page;

                    pageHolder = pageFactory.obtain(url, this);

                    // The factory returned the engine's current page, so the URL is loaded into it
                    // and leftover native views are removed.
                    if (page != null && page.getCurrentPage() == pageHolder.page) {
                        getActivePage().loadUrl(url);

                        clearExtraViews();
                    } else if (pageHolder.page != null && pageHolder.page instanceof View) {
                        BrowserEngine2.getInstance().addReadyListener(this);

                        // Reused holders keep their content, and while a request is parked nothing
                        // loads into the new holder.
                        if (!pageHolder.reused && pendingRequest == null) {
                            pageHolder.url = url;
                            pageHolder.page.loadUrl(url);
                        }

                        // loadNavRequest runs from the callback, after the switch animation, and
                        // only if the holder still has a page.
                        if (attachToView && pendingRequest == null) {
                            attachPage(pageHolder, true, activeView, new Callback() {

                                @Override
                                public void onDone() {
                                    if (pageHolder.page != null) {
                                        pageHolder.consumed = true;
                                        loadNavRequest(request);
                                    } else {
                                        clearExtraViews();
                                    }
                                }
                            });

                        } else {
                            // Without animation the holder is marked consumed before attachPage so
                            // createPageIfIdle will not build an engine page over it.
                            if (pendingRequest == null) {
                                if (pageHolder.page != null) {
                                    pageHolder.consumed = true;
                                    attachPage(pageHolder, false, activeView, null);
                                    loadNavRequest(request);
                                } else {
                                    clearExtraViews();
                                }
                            } else {
                                // With a request already parked, only loadNavRequest runs, which
                                // parks this one instead while the engine is not ready.
                                loadNavRequest(request);
                            }
                        }
                    } else {
                        // Holders without a view page cannot be attached, so the request goes
                        // straight to the engine path.
                        clearExtraViews();
                        loadNavRequest(request);
                    }
                }
            }
        } else {
            // Plain web URLs always drop native views first so the engine page is uncovered.
            clearExtraViews();
            loadNavRequest(request);
        }
    }

    /**
     * Negative types never count. Example: setInitType(18) followed by setInitType(4) leaves
     * initType 18, and lastType 18 unless resetType ran in between.
     */
    public void setInitType(byte type) {
        if (type >= 0 && initType == -1) {
            initType = type;
        }
        if (type >= 0 && lastType == -1) {
            lastType = type;
        }

    }

    @Override
    public void onDrawFinished(int color, String oldUrl, String newUrl) {

    }

    /**
     * Refreshes the address bar for the new page, notifies the WindowCallback and the search
     * helper, and tells navState when a home container comes in front.
     */
    @Override
    public void onPageSwitched(WebPage page) {
        if (page instanceof HomeContainer) {
            notifyNavChange(false);
        }

        String url = page == null ? "" : page.getUrl();

        if (TextUtils.isEmpty(url) || !url.startsWith("qb://home") || page.isHomePage()) {
            addressBarSource = null;
            // Ends the address bar update that onBackAnimationStart began with the same key 4.
            AddressBarController.getInstance().endUpdate(4);

            AddressBarDataSource src = getAddressBarDataSource();

            if (src != null) {
                updateAddressBar(page);
                src.notifyChanged();
            }
        }

        if (callback != null) {
            callback.onPageSwitched(this);
        }

        // Search tracking follows only the page that is currently active.
        if (page != null && page == getActivePage()) {
            if (searchHelper == null) {
                searchHelper = new SearchPageHelper(this);
            }

            searchHelper.onPageSwitched(url);
        }
    }

    /**
     * A progress of -1 while the progress state is 0 moves it to state 2; pages of URL type 2 are
     * excluded, and the engine page always gets the raw value.
     */
    @Override
    public void onLoadProgress(WebPage page, int progress) {
        AddressBarDataSource src = page.getAddressBarDataSource();

        ProgressState progressSrc = null;

        if (src != null) {
            progressSrc = src.progress;
        }

        // Example: a page whose URL has type 2 keeps its state even when -1 arrives.
        if ((page == null || UrlUtils2.getUrlType(page.getUrl()) != 2) && progressSrc != null) {
            if (-1 == progress && progressSrc.getState() == 0) {
                progressSrc.setState((byte) 2);
            }
        }

        if (this.page != null) {
            this.page.onLoadProgress(page, progress);
        }

    }

    /**
     * Reports the error, then resets the address bar title to the failing URL if it is the one
     * shown, drops its safety info, and abandons pending history for this load.
     */
    @Override
    public void onReceivedError(WebPage page, int errCode, String desc, String failUrl) {
        if (callback != null) {
            callback.onReceivedError(this, errCode, desc, failUrl);
        }

        if (!StringUtils.isEmpty(routeUrl)) {
            routeUrl = null;
        }

        AddressBarDataSource src = page.getAddressBarDataSource();

        // URLs are compared ignoring case, so a failure for a different URL leaves the address bar
        // alone.
        if (src != null && !TextUtils.isEmpty(failUrl) && failUrl.equalsIgnoreCase(src.url)) {
            src.title = failUrl;
            src.setSafetyInfo((UrlSafetyChecker.UrlInfo) null);
            src.notifyChanged();
        }

        // Both the type 4 entry and the host visit are cancelled, so failed loads do not appear in
        // history.
        clearAddressInfo();
        cancelPendingHistory();

        SafetyStateManager.getInstance().reset();
    }

    /**
     * If the holder tracks the replacement page, the original page is put back in the same parent
     * and the holder tracks it again; parked loads are then replayed.
     */
    @Override
    public void onPageReplaced(WebPage from, WebPage to) {
        if (page instanceof WebCreatorListener) {
            ((WebCreatorListener) page).onPageReplaced(from, to);
        }

        // The holder page is cast to View here, so holders reaching this path hold view pages.
        if (pageHolder != null && pageHolder.page == to) {
            ViewParent vp = ((View) pageHolder.page).getParent();

            if (vp != null) {
                // from is only added when it is detached, which avoids adding a view that already
                // has a parent.
                if (((View) from).getParent() == null) {
                    ((ViewGroup) vp).addView((View) from);
                }

                ((ViewGroup) vp).removeView((View) pageHolder.page);
            }

            // The holder now points at the restored page so later calls act on it.
            pageHolder.page = from;
        }

        // Runs even when no swap happened, so each replacement event also flushes parked requests.
        applyPendingLoads();
    }

    @Override
    public void onTitleReceived(WebPage page, String title) {
        if (page != null) {
            // History titles are updated before the address bar, each using the page's current
            // title rather than the title argument.
            updatePendingHistoryTitle(page);
            updateHistoryTitle(page);

            applySafetyInfo(pendingAddressInfo);

            if (this.page != null) {
                this.page.setTitle(title);
            }

            AddressBarDataSource src = page.getAddressBarDataSource();
            if (src != null) {
                src.title = title;
                src.url = page.getUrl();
                src.notifyChanged();
            }
        }
    }

    /**
     * Puts both the loading state and the progress state back to 0 when the page reports a history
     * change.
     */
    @Override
    public void onHistoryChanged(WebPage page, String title, int type) {
        AddressBarDataSource src = page.getAddressBarDataSource();

        if (src != null) {
            src.setLoadingState((byte) 0);

            if (src.progress != null && src.progress.getState() != 0) {
                src.progress.setState((byte) 0);
            }
        }
    }

    /**
     * Picks the address bar title, starts a history record when the URL changes, drops the
     * placeholder, resets safety state, and notifies the WindowCallback, the search helper and the
     * listeners.
     */
    @Override
    public void onPageStarted(WebPage page, String url, Bitmap favicon) {
        AddressBarDataSource src = page.getAddressBarDataSource();

        String title = AddressBarController.getInstance().getCurrentTitle();
        String oldUrl = AddressBarController.getInstance().getCurrentUrl();

        // Title order: the home page shows its URL, then the page's own title, then the current
        // address bar title, unless that is empty, a home URL or the placeholder text, in which
        // case the URL is used.
        if (page.isHomePage()) {
            title = url;
        } else if (!TextUtils.isEmpty(page.getTitle())) {
            title = page.getTitle();
        } else {
            if (TextUtils.isEmpty(title) || title.startsWith("qb://home") || title.equalsIgnoreCase(AddressBarTexts.PLACEHOLDER_TITLE)) {
                title = url;
            }
        }

        // Incognito mode and unchanged URLs skip recording; addToHistory keeps its old value when
        // the URL is unchanged.
        if (!SettingManager.getInstance().getBoolean("key_incongnito", false) && (oldUrl != null && !oldUrl.equals(url))) {
            addToHistory = false;

            // An already pending URL from loadNavRequest is kept, and addToHistory stays false for
            // it.
            if (!hasPendingUrl) {
                addToHistory = true;
                openPendingUrl(url, true);
            }
        }

        if (src != null) {
            src.url = url;
            src.title = title;
            src.setSafetyInfo((UrlSafetyChecker.UrlInfo) null);
            src.setLoadingState((byte) 0);

            // The placeholder's progress is reused so the bar keeps its progress across the switch
            // from placeholder to real page.
            if (src.progress != null && src.progress.getState() != 0) {
                if (addressBarSource != null) {
                    src.progress = addressBarSource.progress;
                }

                if (src.progress.getPhase() != 0) {
                    src.progress.setState((byte) 0);
                }
            }

            // From the first real page start on, getAddressBarDataSource returns the page's own
            // source.
            addressBarSource = null;
            src.notifyChanged();
        }

        SafetyStateManager.getInstance().reset();

        // Queues the visit for the pending host, if any, with an empty first argument.
        openPendingNavigation("", addToHistory);

        if (callback != null) {
            callback.onPageStarted(this, url);
        }

        // Only the system engine checks URL safety here.
        if (!BrowserEngine2.getInstance().isX5Enabled()) {
            UrlSafetyChecker.getInstance().check(url);
        }

        if (page != null && page == getActivePage()) {
            if (searchHelper == null) {
                searchHelper = new SearchPageHelper(this);
            }

            searchHelper.onPageStarted(url);
        }

        dispatchPageEvent(PageListener.PageEvent.onPageStart);
    }

    private void openPendingUrl(final String url, final boolean fromHistory) {
        clearPendingState();

        if (!TextUtils.isEmpty(url)) {
            // Special URLs never set pendingHost, so later title callbacks do not save them again.
            if (UrlUtils2.isSpecialQbUrl(url)) {
                BackgroundExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        updateTitleFromUrl(url, fromHistory);
                    }
                });
            } else {
                // forceUrlMatch lets updateHistoryTitle save even if the final page URL no longer
                // equals this host.
                pendingHost = UrlUtils.deleteHttpPrefix(UrlUtils.deleteCustomPrefix(UrlUtils2.resolveUrl(url)));
                hasPendingUrl = true;
                forceUrlMatch = true;
            }
        }
    }

    /**
     * Runs on a background executor and finds a title for reader and market URLs, recording a
     * visit only when it finds one.
     */
    void updateTitleFromUrl(String url, final boolean addToHistory) {
        String title = "";

        if (UrlUtils2.isReadUrl(url)) {
            String urlTmp = url.contains("mttChannel") ? url.substring(0, url.indexOf("mttChannel") - 1) : url;
            urlTmp = ReadProxy.addChannel(urlTmp, "000400");
            // The title comes from the decoded mtttitle parameter, falling back to a menu item
            // matched by id for the reader portal or by URL otherwise.
            title = UrlUtils.decode(UrlUtils.getDataFromQbUrl(urlTmp, "mtttitle"));
            if (TextUtils.isEmpty(title)) {
                // The saved URL is the trimmed, channel-added form, not the argument.
                if (!TextUtils.isEmpty(urlTmp) && urlTmp.startsWith("qb://ext/read/portal")) {
                    HomeMenuItem homePageItem = MenuDataManager.getInstance().getMenuById(13872);
                    if (homePageItem != null) {
                        title = homePageItem.title;
                    }
                } else {
                    HomeMenuItem homePageItem = MenuDataManager.getInstance().getMenuByUrl(urlTmp);
                    if (homePageItem != null) {
                        title = homePageItem.title;
                    }
                }
            }
            url = urlTmp;
        } else if (UrlUtils2.isMarketUrl(url)) {
            // Market titles come only from menu item 9206 and only for the market home URL;
            // linkage errors from the market module are swallowed and leave the title empty.
            IQQMarketInterface marketExt = MarketProxy.getInstance().getMarketInterface();

            if (marketExt != null) {

                try {
                    boolean isQqMarket = marketExt.isQQMarketHomePageUrl(url);

                    if (isQqMarket) {

                        HomeMenuItem homePageItem = MenuDataManager.getInstance().getMenuById(9206);
                        if (homePageItem != null) {
                            title = homePageItem.title;
                        }
                    }

                } catch (NoClassDefFoundError e) {

                } catch (NoSuchMethodError e) {

                }
            }
        }

        // Nothing is recorded when no title was found.
        if (!TextUtils.isEmpty(title)) {
            HistoryManager.getInstance().addVisit(title, url, null, addToHistory);
        }
    }

    /**
     * Sets the loading state to 1 and moves progress from state 0 to 1.
     */
    @Override
    public void onPageLoading(WebPage page, String url) {

        AddressBarDataSource src = page.getAddressBarDataSource();

        if (src != null) {
            src.setLoadingState((byte) 1);

            if (src.progress != null && src.progress.getState() == 0) {
                src.progress.setState((byte) 1);
            }
        }

    }

    /**
     * Finishes the load: fixes the address bar title, applies deferred safety info, notifies the
     * WindowCallback, flushes history tasks, may inject the console, and tells the listeners.
     */
    @Override
    public void onPageFinished(WebPage page, String url) {
        // URL type 2 returns before any callback, so such pages never flush history tasks.
        if (2 == UrlUtils2.getUrlType(url)) {
            return;
        }

        // Only tabs built with constructor type 3 (initType 124) restore scroll, and only with a
        // keep-reading bundle.
        if (initType == 124 && restoreBundle != null) {
            restoreScroll(page, url);
        }

        AddressBarDataSource src = page.getAddressBarDataSource();

        if (src != null) {
            src.setLoadingState((byte) 1);

            // An empty page title falls back to the URL, or to the no-title string when the URL is
            // null.
            if (TextUtils.isEmpty(page.getTitle())) {
                if (page.getUrl() == null) {
                    src.title = ResourceUtils.getString(R.string.no_title);
                } else {
                    src.title = page.getUrl();
                }
            }
            src.url = page.getUrl();
            src.progress.setState((byte) 1);
        }

        applySafetyInfo(pendingAddressInfo);

        if (active) {
            handleSafetyPage(url);
        }

        if (src != null) {
            src.notifyChanged();
        }

        if (callback != null) {
            callback.onPageFinished(this);
            callback.onPageReady(this);
        }

        // Schedules the queued history tasks to run 800 ms from now.
        flushPendingTasks();

        // Local URLs do not update the shared safety state.
        if (!UrlUtils2.isLocalUrl(url)) {
            SafetyStateManager.getInstance().onPageFinished(src);
        }

        if (BrowserMenu.isShowing()) {
            BrowserMenu.getInstance().updateStatus(page);
        }

        // Runs on every finish, and the injected script checks for its own element so it adds the
        // console once per document.
        injectConsole(page);

        // X5 pages do not send the finish to the search helper here.
        if (page != null && page == getActivePage() && !(page instanceof X5PageImpl)) {
            if (searchHelper == null) {
                searchHelper = new SearchPageHelper(this);
            }

            searchHelper.onPageFinished(url);
        }

        dispatchPageEvent(PageListener.PageEvent.onPageFinish);

        if (GamePlayerProxy.getInstance().isGameUrl(url)) {
            GamePlayerProxy.getInstance().onGamePageFinished();
        }
    }

    /**
     * Restores the saved scroll only when the finished URL equals extra_url; the bundle is then
     * cleared so it is applied once.
     */
    private void restoreScroll(WebPage page, String url) {
        // A missing extra_url yields null, so equals is false and nothing restores.
        if (url.equals(restoreBundle.getString("extra_url"))) {
            final int scrollY = restoreBundle.getInt("extra_scroll_y");
            if (page instanceof X5PageImpl) {
                final X5PageImpl target = (X5PageImpl) page;

                // Cleared before the delay so a second finish of the same URL does not schedule
                // another restore.
                restoreBundle = null;

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            int top = scrollY;
                            // Clamps to the scrollable range. Example: content height 2000 at
                            // scale 1.5 in a 1000 px view gives bottom 2000, so a saved 2500
                            // scrolls to 2000; a short page clamps bottom to 0.
                            float bottom = target.getWebView().getContentHeight() * target.getWebView().getScale() - target.getWebView().getView().getHeight();
                            if (bottom < 0) {
                                bottom = 0;
                            }

                            // Failures while reading the WebView are caught and leave the scroll
                            // unchanged.
                            if (top > bottom) {
                                top = (int) bottom;
                            }

                            if (target.getWebView().getScrollY() != top) {
                                target.getWebView().scrollTo(0, top);
                            }
                        } catch (Exception e) {

                        }
                    }
                }, 700);
            } else if (page instanceof SystemWebPage) {
                final SystemWebPage target = (SystemWebPage) page;
                restoreBundle = null;
                // System pages scroll after 50 ms without clamping.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (target != null) {
                                target.scrollTo(0, scrollY);
                            }
                        } catch (Exception e) {

                        }
                    }
                }, 50);
            }
        }
    }

    /**
     * When the active page supplies its own headers, they replace the received map before the
     * WindowCallback sees them.
     */
    @Override
    public void onHeadersReceived(WebPage page, HashMap<String, String> headerMap) {
        if (callback != null) {
            WebPage activePage = getActivePage();

            // Only the active page is checked, even if the callback came from another page.
            if (activePage instanceof HeaderProvider) {
                headerMap = ((HeaderProvider) activePage).getHeaders();
            }

            callback.onHeadersReceived(this, page, headerMap);
        }
    }

    /**
     * The home container's content is also given the new configuration when it is not the active
     * page.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (extensionView != null && extensionView != getActivePage() && extensionView.getContentView() != null) {
            extensionView.getContentView().dispatchConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onDownloadStart(int tabId, String url, String fileName) {

    }

    /**
     * Listeners are called while the list lock is held, so a listener that adds or removes
     * listeners does so from the same thread.
     */
    public void dispatchPageEvent(PageListener.PageEvent event) {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                PageListener listener = listeners.get(i);
                if (listeners != null) {
                    listener.onPageEvent(event);
                }
            }
        }
    }

    @Override
    public void addListener(PageListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(PageListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void handleUrl(String url) {
        if (page != null) {
            page.handleUrl(url);
        }
    }

    void setEntryTag(String tag) {
        this.entryTag = tag;
    }

    /**
     * With the engine ready the bundle loads at once; otherwise it is parked and a placeholder is
     * shown using the bundle's currentTitle.
     */
    public void loadWithBundle(String url, Bundle bundle) {
        loadingFromBundle = true;

        // createPage may return the system page if X5 creation fails, and the bundle loads into
        // that.
        if (BrowserEngine2.getInstance().isReady()) {
            createPage();
            page.loadFromBundle(bundle);

            pendingLoad = null;
        } else {
            // A later call replaces this, so only the newest bundle load survives until
            // applyPendingLoads.
            pendingLoad = new PendingLoad();
            pendingLoad.url = url;
            pendingLoad.bundle = bundle;

            loadNewPage(url, bundle.getString("currentTitle"), (byte) 1);
        }
    }

    public void openPendingNavigation(final String url, final boolean isUrlFromHistory) {

        if (hasPendingUrl) {
            // An empty host cannot be recorded, so pending state is simply reset.
            if (StringUtils.isEmpty(pendingHost)) {
                clearPendingState();
            } else {
                final String localHost = pendingHost;

                pendingHistoryTask = new Runnable() {

                    @Override
                    public void run() {
                        HistoryManager.getInstance().addVisit(url, localHost, "http://" + localHost, isUrlFromHistory);

                        pendingHistoryTask = null;
                    }
                };

                queueTask(pendingHistoryTask);

                // Clearing the flag lets updateHistoryTitle and cancelPendingHistory act on the
                // queued task.
                hasPendingUrl = false;
            }
        }
    }

    @Override
    public void onPageShown(WebPage page) {
        if (page != null && page == getActivePage()) {
            if (searchHelper == null) {
                searchHelper = new SearchPageHelper(this);
            }

            searchHelper.onPageShown(page.getUrl());
        }
    }

    /**
     * When the loading state is 0, a refresh sets both the progress and the loading state to 1 and
     * notifies the bar.
     */
    @Override
    public void onPageRefresh(WebPage page) {
        if (page != null) {
            AddressBarDataSource src = page.getAddressBarDataSource();

            if (src != null && src.getLoadingState() == 0) {
                if (src != null && src.progress != null) {
                    src.progress.setState((byte) 1);
                }

                src.setLoadingState((byte) 1);
                src.notifyChanged();
            }
        }
    }

    /**
     * Never overrides, so the engine handles every URL itself.
     */
    @Override
    public boolean shouldOverrideUrl(WebPage page, String url) {
        return false;
    }

    /**
     * Mirrors most of handleBack: engine back history, an opener window, or navState allowing
     * return for a user (ignoreNav true) or automatic back; launch types that close on back are
     * not counted.
     */
    @Override
    public boolean canNavigateBack(boolean ignoreNav) {
        return onBackPressed(ignoreNav) || getStackIndex() != -1 || (navState != null && ((ignoreNav && navState.canReturnOnUserBack()) || (!ignoreNav && navState.canReturnOnAutoBack())));
    }

    public void setStackIndex(int sp) {
        stackIndex = sp;
    }

    /**
     * Receives coarse page lifecycle events dispatched by this view.
     */
    public interface PageListener {

        enum PageEvent {
            onPageStart, onBackForwardAnimationStart, onBackForwardAnimationFinish, onPageFinish, onDestroy
        }

        void onPageEvent(PageEvent event);
    }

    /**
     * Normalizes and processes the URL, records history intent, then loads into the engine page or
     * parks the request, and finally reports entry statistics, video entry type and history for
     * type 4.
     */
    public void loadNavRequest(PageRequest request) {
        String rawUrl = request.url;
        Bundle extras = request.extras;
        byte type = request.type;
        // An URL that normalizes to empty is dropped before any state changes.
        String normalized = UrlProcessor.normalize(rawUrl);

        if (StringUtils.isEmpty(normalized)) {
            return;
        }

        if (extras != null) {
            // Only extras flagged tbsKeepReading are kept for scroll restoring; appid "10318"
            // marks an app page, which changes how the risk dialog is built.
            restoreBundle = extras.getBoolean("tbsKeepReading") ? extras : null;
            String appId = extras.getString("appid");
            isAppPage = appId != null && "10318".equals(appId);
        } else {
            restoreBundle = null;
            isAppPage = false;
        }

        // Only type 6 remembers the route URL.
        if (type == 6) {
            routeUrl = normalized;
        } else {
            routeUrl = null;
        }

        final String url = UrlProcessor.process(normalized, false, extras);

        // An empty processed URL aborts only when the active page already shows a URL.
        if (StringUtils.isEmpty(url)) {
            WebPage p = getActivePage();

            if (p != null && !TextUtils.isEmpty(p.getUrl())) {
                return;
            }
        }

        // Requests that history should record start a pending host; others clear any pending
        // state.
        if (HistoryManager.shouldRecord(url, type)) {
            openPendingUrl(url, false);
        } else {
            clearPendingState();
        }

        if (BrowserEngine2.getInstance().isReady()) {
            createPage();

            // Type 3 tabs with a keep-reading bundle do not load here; restoreBundle is kept for
            // onPageFinished.
            if (restoreBundle == null || initialType != 3) {
                page.loadUrl(url, type, extras);
            }

            // A successful engine load ends any parked request.
            pendingRequest = null;

            if (type != -1) {
                String source = "";

                // Source is qrpt, falling back to appid, and null becomes empty; type -1 skips
                // this statistics block entirely.
                if (extras != null) {
                    source = extras.getString("qrpt");

                    if (StringUtils.isEmpty(source)) {
                        source = extras.getString("appid");
                    }
                }

                if (source == null) {
                    source = "";
                }

                entrySource = source;

                // qb_no_stat_entry suppresses the entry report, which is otherwise sent off the
                // main thread.
                if (extras == null || !extras.getBoolean("qb_no_stat_entry", false)) {
                    final String entryName = StatManager.getInstance().getEntryName(type);
                    final String entrySourceValue = source;

                    BackgroundExecutor.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            StatManager.getInstance().reportEntry(url, entryName, entrySourceValue);
                        }
                    });
                }
            }
        } else {
            // The placeholder shows the URL as its title, and applyPendingLoads replays the
            // request through loadRequest.
            loadNewPage(url, url, (byte) 0);
            pendingRequest = request;
        }

        // Network URLs count as page loads of kind 2.
        if (URLUtil.isNetworkUrl(url)) {
            PageLoadTracker.getInstance().record(2);
        }

        // Video entry type is set only when the video manager exists, the URL is not a video
        // playback URL, and a navState exists or the type is 24.
        if (VideoManager.isInitialized() && !TextUtils.isEmpty(rawUrl) && !rawUrl.startsWith("qb://video/play")
                && (navState != null || type == 24)) {
            VideoManager.getInstance().setEntryType(type);
        }

        clearAddressInfo();

        // Incognito mode never records type 4 loads.
        if (!SettingManager.getInstance().getBoolean("key_incongnito", false) && type == 4) {
            clearAddressInfo();

            String resolvedUrl = UrlUtils2.resolveUrl(url);

            // An unresolvable URL stores the raw URL and turns off title updates for this load.
            if (resolvedUrl == null) {
                skipTitleUpdate = true;
                HistoryManager.getInstance().recordRawUrl(url);
            } else {
                // Kept so updatePendingHistoryTitle can swap the queued title task for one with
                // the received title.
                this.pendingHistory = new HistoryEntry(HistoryManager.TYPE_VISIT, resolvedUrl);

                final HistoryEntry entry = this.pendingHistory;

                // Stored in titleUpdateTask so a later title can remove it from the queue.
                queueTask(titleUpdateTask = new Runnable() {

                    @Override
                    public void run() {
                        if (entry != null) {
                            HistoryManager.getInstance().updateTitle(entry.getTitle(), entry.url);
                        }
                    }
                });

                skipTitleUpdate = false;
            }
        }
    }

    /**
     * Posts form data; the engine must be ready, otherwise the request is parked.
     */
    public void loadAsyncRequest(PageRequest request) {
        try {
            if (UrlUtils.isEmptyUrl(request.url)) {
                return;
            }

            // HTML-escaped ampersands are restored before the URL is fixed.
            String url = request.url.replaceAll("&amp;", "&");
            url = UrlUtils2.fixUrl(url);

            if (BrowserEngine2.getInstance().isReady()) {
                createPage();
                page.postUrl(url, request.postData.data);
                pendingRequest = null;
            } else {
                // Without the engine, a fake page start on the home container refreshes the
                // address bar for the wait.
                if (extensionView != null) {
                    onPageStarted(extensionView, "", null);
                }

                pendingRequest = request;
            }

        } catch (OutOfMemoryError e) {
            // Out of memory releases managed memory and image caches, requests GC and tells the
            // user the load failed.
            MemoryManager.getInstance().release();
            ImageCacheManager.getInstance().clearMemoryCache();
            System.gc();
            TipsToast.show(R.string.oom_tip_loadfailed, 0);
        }
    }

    /**
     * 加载上一个加载请求
     */
    @Override
    public void applyPendingLoads() {
        // Requests with post data replay through loadAsyncRequest, others through loadRequest.
        if (pendingRequest != null) {
            if (pendingRequest.postData != null && pendingRequest.postData.data != null) {
                loadAsyncRequest(pendingRequest);
                pendingRequest = null;
            } else {
                // A parked request with an empty URL and no post data stays parked.
                if (!TextUtils.isEmpty(pendingRequest.url)) {
                    loadRequest(pendingRequest);
                    pendingRequest = null;
                }
            }
        }

        // Bundle loads replay after any parked request.
        if (pendingLoad != null) {
            loadWithBundle(pendingLoad.url, pendingLoad.bundle);

            pendingLoad = null;
        }
    }

    /**
     * Holds the arguments of a loadWithBundle call made before the engine was ready.
     */
    private class PendingLoad {

        private Bundle bundle;
        private String url;
    }

    public void onStart() {
        if (page != null) {
            page.onStart();
        } else if (pageHolder.page != null) {
            pageHolder.page.onStart();
        }

        // Starts a file scan when the scanner reports one is due.
        FileScanManager scanner = FileScanManager.getInstance();

        if (scanner != null && scanner.needsScan()) {
            scanner.startScan((String[]) null);
        }
    }

    public void onPauseDeferred() {
        if (page != null) {
            page.pauseDeferred();
        }
    }

    /**
     * X5 pages are stopped only when reset is true; others always stop. navState is notified in
     * both cases.
     */
    public void pauseLoading(boolean reset) {
        if (page != null) {
            if (!reset && page instanceof X5PageImpl) {
                return;
            }
            page.onStop();
        } else if (pageHolder.page != null) {
            pageHolder.page.onStop();
        }

        notifyNavChange(false);
    }

    public void onPauseSuspended() {
        if (page != null) {
            page.pauseSuspended();
        }
    }

    public void onStopAll() {
        if (page != null) {
            page.stopAll();
        }
    }

    /**
     * Prefix match against the resource list. Example: with entry "Abc", the title "Abc page"
     * matches but "x Abc" does not; empty entries are skipped.
     */
    public boolean isWhiteListed(String title) {
        boolean isInWhiteList = false;
        if (titleWhiteList == null) {
            return isInWhiteList;
        }

        if (StringUtils.isEmpty(title)) {
            return isInWhiteList;
        }

        // The first match ends the loop.
        for (int i = 0; i < titleWhiteList.length; i++) {
            if (!TextUtils.isEmpty(titleWhiteList[i]) && title.startsWith(titleWhiteList[i])) {
                isInWhiteList = true;
                break;
            }
        }

        return isInWhiteList;
    }

    @Override
    public void updateAddressBar(WebPage page) {
        if (page != null) {
            AddressBarDataSource src = page.getAddressBarDataSource();

            if (src != null) {
                if (page.isHomePage()) {
                    src.url = "qb://home";
                    src.setSafetyInfo((UrlSafetyChecker.UrlInfo) null);
                    src.title = "";
                } else {
                    String title = page.getTitle();

                    if (StringUtils.isEmpty(title)) {
                        title = page.getUrl();
                    }
                    src.title = title;

                    String url = page.getUrl();
                    src.url = url;
                    EngineContext.getInstance();
                    src.setSafetyInfo(UrlSafetyChecker.getInstance().getCachedInfo(url));
                }

                src.notifyChanged();
            }
        }
    }

    public boolean isOverlayShowing() {
        return page != null ? page.isOverlayShowing() : false;
    }

    /**
     * Only a non-home native page that is the engine page's current page can be an info container.
     */
    public boolean isInfoPage() {
        boolean isInfo = false;
        if (page == null) {
            return false;
        }

        if (hasPage()) {
            WebPage activePage = page.getCurrentPage();

            if (!isShowingHomePage() && activePage instanceof NativePage) {
                isInfo = ((NativePage) activePage).isInfoContainer();
            }
        }

        return isInfo;
    }

    @Override
    public boolean isPageReady() {
        return page != null ? page.isReady() : false;
    }

    @Override
    public boolean canGoForward() {
        return page != null ? page.canGoForward() : false;
    }

    public void setNoImage(boolean flag) {
        if (page != null) {
            page.setNoImage(flag);
        }
    }

    public void setJsEnabled(boolean enable) {
        if (page != null) {
            page.setJsEnabled(enable);
        }
    }

    public void setCacheEnabled(boolean enable) {
        if (page != null) {
            page.setCacheEnabled(enable);
        }
    }

    public void setScrollbars(boolean show) {
        if (page != null) {
            page.setScrollbars(show);
        }
    }

    public void setBlockEnabled(boolean enable) {
        if (page != null) {
            page.setBlockEnabled(enable);
        }
    }

    public void setFloating(boolean open) {
        if (page != null) {
            page.setFloating(open);
        }
    }

    public void setScrollEnabled(boolean enable) {
        if (page != null) {
            page.setScrollEnabled(enable);
        }
    }

    public void setZoomEnabled(boolean enable) {
        if (page != null) {
            page.setZoomEnabled(enable);
        }
    }

    @Override
    public byte getLastType() {
        return lastType;
    }

    @Override
    public void resetType() {
        lastType = -1;
    }

    /**
     * Ends any loading display, then holds address bar updates with key 4 until
     * onBackAnimationFinish or onPageSwitched releases them.
     */
    @Override
    public void onBackAnimationStart() {
        AddressBarDataSource src = getAddressBarDataSource();

        // Both the loading and progress states are set to 1 so the bar stops showing progress
        // during the animation.
        if (src != null && src.isLoading()) {
            src.setLoadingState((byte) 1);
            src.progress.setState((byte) 1);
        }

        currentPage();

        // Must pair with endUpdate(4); both onBackAnimationFinish and onPageSwitched end it.
        AddressBarController.getInstance().beginUpdate(4);

        if (searchHelper == null) {
            searchHelper = new SearchPageHelper(this);
        }
        searchHelper.onBackForwardStart();

        dispatchPageEvent(PageListener.PageEvent.onBackForwardAnimationStart);
    }

    /**
     * Refreshes the address bar for the page now in front before ending the update that
     * onBackAnimationStart began.
     */
    @Override
    public void onBackAnimationFinish() {
        WebPage page = getActivePage();

        updateAddressBar(page);

        if (searchHelper == null) {
            searchHelper = new SearchPageHelper(this);
        }

        String url = page != null ? page.getUrl() : "";

        searchHelper.onBackForwardFinish(url);

        AddressBarController.getInstance().endUpdate(4);

        dispatchPageEvent(PageListener.PageEvent.onBackForwardAnimationFinish);
    }

    @Override
    public void notifyScroll(boolean byUser, int x, int y) {
        if (page != null) {
            page.notifyScroll(byUser, x, y);
        }
    }

    /**
     * Comparing the X5 flag before and after createPage detects a fallback during this call; in
     * that case the new-window message is not handed over and false is returned.
     */
    public boolean sendMessage(Message message) {
        boolean useX5 = BrowserEngine2.getInstance().isX5Enabled();

        createPage();

        // A page created earlier through X5 keeps the flag unchanged, so the message is handed
        // over.
        if (useX5 && !BrowserEngine2.getInstance().isX5Enabled()) {
            return false;
        }

        page.setNewWindowMessage(message);

        return true;
    }

    /**
     * Tries, in order, engine back history, returning to the opener window, closing for launch
     * types that close on back, and navState reset, then clears pending history state.
     */
    public void handleBack(boolean ignoreNav) {
        // Recorded so a blocked-host redirect in onTabHostChanged also goes back.
        backPending = true;

        if (onBackPressed(ignoreNav)) {
            if (initType == 6) {
                routeUrl = null;
            }

            goBack(ignoreNav);
        } else if (getStackIndex() != -1) {

            // When the opener still exists, this tab is closed after switching back, and the
            // method returns before pending state is cleared.
            if (PageWindowManager.getInstance().getWindow(getStackIndex()) != null) {
                notifyTabRemoved();
                return;

            } else {
                // An opener that no longer exists is forgotten, so the next back press takes the
                // remaining branches.
                setStackIndex(-1);

                updateAddressBar(getActivePage());
            }
        } else if (LaunchTypeUtils.shouldCloseOnBack(initType)) {
            // Closes this tab directly; PageWindowManager then decides which window shows.
            PageWindowManager.getInstance().closeWindow(getTabId());
        } else if (navState != null) {
            // User back (ignoreNav true) and automatic back consult different navState
            // permissions.
            if (ignoreNav && navState.canReturnOnUserBack()) {
                resetNavState();
            } else if (!ignoreNav && navState.canReturnOnAutoBack()) {
                resetNavState();
            }
        }

        // Runs for every branch except the opener-close return above.
        clearPendingState();

        clearAddressInfo();
    }

    /**
     * Opens a child window whose back returns to this tab, hands it the engine's new-window
     * message, and switches to it after the current event.
     */
    @Override
    public boolean onCreateWindow(WebPage p, boolean dialog, boolean userGesture, Message msg) {
        boolean handled = false;

        final PageWindowManager manager = PageWindowManager.getInstance();

        WebPageView anchor = manager.createWindow();

        if (anchor != null) {
            manager.addWindow(anchor);
            // Type 18 becomes the child's initType because nothing set one earlier.
            anchor.setInitType((byte) 18);
            anchor.setStackIndex(tabId);

            // An X5 page needs the X5 engine still enabled; sendMessage also fails if the child's
            // page fell back to the system engine.
            if ((!(p instanceof X5PageImpl) || BrowserEngine2.getInstance().isX5Enabled()) && anchor.sendMessage(msg)) {
                final int index = anchor.getTabId();

                // Posting lets the current creation callback finish before the window switch.
                post(new Runnable() {

                    @Override
                    public void run() {
                        manager.switchToWindow(index);
                    }
                });

                handled = true;
            }
        }

        return handled;
    }

    /**
     * 后退
     */
    public void goBack(boolean isFromEdge) {
        if (page != null) {
            page.back(isFromEdge);
        }
    }

    /**
     * On the home page the active page sees the key first and consumes it. Otherwise the back key
     * goes to handleBack when navigation back is possible, else the page gets the key before the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        WebPage p = getActivePage();

        // The active page can see the same key twice on the home page: once here and again below
        // if it did not consume it.
        if (!isShowingHomePage() || p == null || !p.onKeyDown(keyCode, event)) {
            // Example: on a web page with back history, KEYCODE_BACK runs handleBack(true) and
            // returns true.
            if (keyCode == KeyEvent.KEYCODE_BACK && canNavigateBack(true)) {
                if (isShowingHomePage()) {
                    StatManager.getInstance().reportAction("N241");
                }
                handleBack(true);
                return true;
            } else if (p != null && p.onKeyDown(keyCode, event)) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }

    /**
     * Same pattern as onKeyDown without back handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        WebPage p = getActivePage();

        if (!isShowingHomePage() || p == null || !p.onKeyUp(keyCode, event)) {
            if (p != null && p.onKeyUp(keyCode, event)) {
                return true;
            }
            return super.onKeyUp(keyCode, event);
        } else {
            return true;
        }
    }

    /**
     * The home container's content is laid out to this view's bounds when it is not the active
     * page.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (extensionView != null && extensionView != getActivePage() && extensionView.getContentView() != null) {
            extensionView.getContentView().layout(getLeft(), getTop(), getRight(), getBottom());
        }
    }

    /**
     * The home container's content is measured at exactly this view's size when it is not the
     * active page.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (extensionView != null && extensionView != getActivePage() && extensionView.getContentView() != null) {
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();
            extensionView.getContentView().measure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateTitle();
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        if (page != null) {
            return page.onTrackballEvent(ev);
        }

        return super.onTrackballEvent(ev);
    }

    /**
     * Only asks the engine page whether it can go back; going back is handled elsewhere.
     */
    @Override
    public boolean onBackPressed(boolean isFromEdge) {
        if (page != null) {
            return page.canGoBack(isFromEdge);
        }

        return false;
    }

    /**
     * Drops the placeholder when a non-home native or container page is active, then returns the
     * placeholder if one is left, else the active page's source.
     */
    @Override
    public AddressBarDataSource getAddressBarDataSource() {
        WebPage p = getActivePage();

        // Calling this getter can clear addressBarSource as a side effect.
        if (p != null && !p.isHomePage()) {
            if (p instanceof ContainerPage || p instanceof NativePage) {
                addressBarSource = null;
            }
        }

        return addressBarSource != null ? addressBarSource : (p != null ? p.getAddressBarDataSource() : null);
    }

    @Override
    public int getTabId() {
        return tabId;
    }

    /**
     * Injects the console script only when the setting is on and the page is not served over
     * HTTPS, and only once per document, keyed by the script element id.
     */
    void injectConsole(WebPage page) {
        // Both the setting and the HTTPS check are made on each page finish.
        if (SettingManager.getInstance().getBoolean("key_show_js_console", false) && !URLUtil.isHttpsUrl(page.getUrl())) {

            page.loadUrl("javascript:if(document.getElementById('QQBrowserConsole')==null){var s=document.createElement('script');s.src='http://console.example/static/mb_common/blackbird/blackbird.js';s.type='text/javascript';s.id='QQBrowserConsole';document.body.appendChild(s);}");
        }
    }

    public void loadData(String data, String mimeType, String encoding) {

        if (page != null) {
            page.loadData(data, mimeType, encoding);
        }
    }

    /**
     * For a level 1 verdict it updates the warning counters and, unless the host was ignored,
     * swaps the page for a hidden-URL warning page. Returns true only when that warning is
     * scheduled.
     */
    public boolean checkRiskUrl(final String url) {
        boolean dispatched = false;

        if (!TextUtils.isEmpty(url)) {

            UrlSafetyChecker.UrlInfo info = UrlSafetyChecker.getInstance().lookup(url);

            if (info != null) {
                // Other levels return false without touching the safety state.
                if (info.level == 1) {
                    SafetyStateManager state = SafetyStateManager.getInstance();

                    if (!state.isWarningEnabled()) {
                        state.setWarningEnabled(true);
                    }

                    // The count grows even when the host is ignored and no warning is shown.
                    state.setWarningCount(state.getWarningCount() + 1);

                    String ignoredHost = state.getIgnoredHost();

                    // A host that does not match clears the ignore setting, so only a repeat of
                    // the ignored host skips the warning.
                    if (TextUtils.isEmpty(ignoredHost) || !ignoredHost.equalsIgnoreCase(UrlUtils.getHost(url))) {
                        state.setIgnoredHost(null);

                        if (page != null) {
                            // A system page showing the home container is left alone.
                            if (!(page instanceof SystemPageImpl) || !(page.getCurrentPage() instanceof HomeContainer)) {
                                StatManager.getInstance().reportAction("AWHA1");

                                // The safety plugin is installed when its status is off or
                                // unknown.
                                if (SafetyPluginInstaller.getInstallStatus() == SafetyPluginInstaller.InstallStatus.INSTALL_OFF
                                        || SafetyPluginInstaller.getInstallStatus() == SafetyPluginInstaller.InstallStatus.INSTALL_UNKNOWN) {
                                    SafetyPluginInstaller.install(ContextHolder.getAppContext(), false);
                                }

                                // System pages stop the current load, go back when that load is
                                // the risky URL, and then show the warning page.
                                if (page instanceof SystemPageImpl) {
                                    AddressBarDataSource src = getAddressBarDataSource();

                                    // Only a load that is still running is stopped.
                                    if (src != null && src.isLoading()) {
                                        stopAndClear();

                                        if (url.equalsIgnoreCase(src.url)) {
                                            handleBack(true);
                                        }
                                    }

                                    // The warning page is posted so it loads after the stop and
                                    // back above.
                                    mainHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            StringBuilder sb = new StringBuilder();

                                            sb.append("<html><head>");
                                            sb.append("<meta name='author' content='QB_SAFETY'>");
                                            sb.append("<title>" + "\u98ce\u9669\u7f51\u5740\u63d0\u9192" + "</title>");
                                            sb.append("</head>");
                                            sb.append("<body>");
                                            sb.append("<p style='display:none'>");
                                            // The URL is HTML-encoded inside the hidden paragraph,
                                            // which handleSafetyPage later finds and decodes.
                                            sb.append(TextUtils.htmlEncode(url));
                                            sb.append("</p>");
                                            sb.append("</body></html>");

                                            page.loadData(sb.toString(), "text/html;charset=UTF-8", null);
                                        }
                                    });

                                    StatManager.getInstance().reportAction("AWHA1");

                                    dispatched = true;

                                } else {
                                    // Other pages post the back navigation and the warning page
                                    // separately; the handler queue keeps them in that order.
                                    mainHandler.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            page.loadUrl("javascript:window.history.back();", (byte) 0);
                                        }
                                    });

                                    mainHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            StringBuilder sb = new StringBuilder();

                                            sb.append("<html><head>");
                                            sb.append("<meta name='author' content='QB_SAFETY'>");
                                            sb.append("<title>" + "\u98ce\u9669\u7f51\u5740\u63d0\u9192" + "</title>");
                                            sb.append("</head>");
                                            sb.append("<body>");
                                            sb.append("<p style='display:none'>");
                                            sb.append(TextUtils.htmlEncode(url));
                                            sb.append("</p>");
                                            sb.append("</body></html>");

                                            page.loadData(sb.toString(), "text/html;charset=UTF-8", null);
                                        }
                                    });

                                    StatManager.getInstance().reportAction("AWHA1");

                                    dispatched = true;
                                }

                            }
                        }
                    }
                }
            }
        }

        return dispatched;
    }

    /**
     * The switch animator draws after the children so its frame appears on top of them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);

        x5Helper.draw(canvas);

    }

    /**
     * Recognises the warning page by its data URL prefix, pulls out the hidden URL, and shows a
     * risk dialog for it, replacing any dialog already open.
     */
    private void handleSafetyPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Must match the markup that checkRiskUrl builds as loaded through a data URL.
        String prefix = "data:text/html;charset=UTF-8,<html><head><meta name='author' content='QB_SAFETY'>";

        if (!url.startsWith(prefix)) {
            return;
        }

        final String riskUrlPrefix = "<p style='display:none'>";

        // Uses the last hidden paragraph marker, so an earlier copy of the marker is skipped.
        int index = url.lastIndexOf(riskUrlPrefix);
        if (index != -1) {
            int start = index + riskUrlPrefix.length();

            final String postfix = "</p></body></html>";

            // The fixed suffix is 18 characters long. Example: "...<p
            // style='display:none'>a&amp;b</p></body></html>" yields "a&amp;b", which decodes to
            // "a&b"; when start is not before end, everything after the marker is used.
            int end = url.length() - postfix.length();

            final String riskUrl = decodeHtmlText(start < end ? url.substring(start, end) : url.substring(start));

            // Only one risk dialog is open at a time.
            if (riskDialog != null) {
                riskDialog.dismiss();
            }

            QbActivityBase activityBase = FunctionWindowManager.getInstance().getMainActivity();

            if (activityBase != null) {
                riskDialog = new RiskDialog(activityBase, page, riskUrl, !isAppPage);
                riskDialog.show();
            }
        }
    }

    /**
     * Reverses TextUtils.htmlEncode. "&amp;" must be replaced last; otherwise an encoded
     * "&amp;lt;" would collapse to "<" instead of the intended "&lt;".
     */
    private static String decodeHtmlText(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    /**
     * A system page may take the touch first; otherwise every touch dismisses the translate dialog
     * and dispatches normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean ret = false;

        if (page instanceof SystemPageImpl) {
            ret = ((SystemPageImpl) page).interceptTouchEvent(ev);
        }

        if (!ret) {
            // Dismissed on every touch that the page does not intercept.
            PageToolBoxProxy.dismissTranslateDialog();
            ret = super.dispatchTouchEvent(ev);
        }

        return ret;
    }

    /**
     * Saves the finished title for the pending host. If the plain addVisit task is still queued,
     * it is dropped and the item is saved as non-cancellable instead. Empty titles and whitelisted
     * title prefixes are never saved. Pending state is cleared on the main thread after the queued
     * save runs, unless a newer navigation has replaced it.
     */
    public void updateHistoryTitle(WebPage page) {
        final String host = pendingHost;

        if (StringUtils.isEmpty(host) || page == null) {
            clearPendingState();

            return;
        }

        if (!page.isHomePage()) {
            // A host set by openPendingUrl forces a match; otherwise the page URL without its http
            // prefix must equal the pending host.
            if (forceUrlMatch || host.equals(UrlUtils.deleteHttpPrefix(page.getUrl()))) {
                final String title = page.getTitle();

                if (!StringUtils.isEmpty(title) && !isWhiteListed(title)) {
                    boolean cancellable = true;

                    // A still-queued plain visit is replaced by this titled save, which is then
                    // saved as non-cancellable.
                    if (pendingHistoryTask != null) {
                        pendingTasks.remove(pendingHistoryTask);

                        cancellable = false;
                    }

                    final HistoryItem history = new HistoryItem();

                    history.title = title;
                    history.url = host;
                    history.fullUrl = page.getUrl();
                    history.fromHistory = addToHistory;

                    final boolean cancellable2 = cancellable;

                    queueTask(new Runnable() {

                        @Override
                        public void run() {
                            HistoryManager.getInstance().saveItem(history, cancellable2);

                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // Compared by reference, so a host set again by a newer
                                    // navigation, even with equal text, is not cleared.
                                    if (host == pendingHost) {
                                        clearPendingState();
                                    }
                                }
                            });
                        }
                    });

                }
            }
        }
    }

    /**
     * Updates the type 4 history entry's title at most once per load, because the entry is dropped
     * at the end.
     */
    public void updatePendingHistoryTitle(WebPage page) {
        HistoryEntry info = this.pendingHistory;

        if (info == null || page == null) {
            return;
        }

        String title = page.getTitle();

        // An empty title becomes the default for comparison, but the entry stores the page's raw
        // title.
        if (TextUtils.isEmpty(title)) {
            title = PageDefaults.DEFAULT_TITLE;
        }

        if (!skipTitleUpdate && !StringUtils.isEmpty(title)) {
            if (!title.equals(info.getTitle())) {
                // Replaces the queued title task so only the latest title is written.
                if (titleUpdateTask != null) {
                    pendingTasks.remove(titleUpdateTask);
                }

                info.title = page.getTitle();

                final HistoryEntry temp = info;

                queueTask(new Runnable() {

                    @Override
                    public void run() {
                        if (temp != null) {
                            HistoryManager.getInstance().updateTitle(temp.getTitle(), temp.url);
                        }
                    }
                });
            }
        }

        // Clears the entry even when no update was queued, so later title callbacks do nothing.
        clearAddressInfo();
    }

    @Override
    public HomeContainer getExtensionView() {
        return extensionView;
    }

    @Override
    public void ensureExtension() {
        if (extensionView == null) {
            Context context = getContext();

            extensionView = HomeContainerFactory.getInstance().create(context);
        }
    }

    @Override
    public boolean hasExtension() {
        return extensionView != null;
    }

    @Override
    public void onPreLoad() {

    }

    /**
     * With no address bar source the state reads as 1.
     */
    @Override
    public byte getLoadingState() {
        AddressBarDataSource src = getAddressBarDataSource();

        return src != null ? src.getLoadingState() : (byte) 1;
    }

    /**
     * Prefers the engine page's current page and falls back to the holder page, which is null when
     * neither exists.
     */
    @Override
    public WebPage getActivePage() {
        return page != null ? page.getCurrentPage() : (pageHolder.page != null ? pageHolder.page : null);
    }

    @Override
    public NavState getNavState() {
        return navState;
    }

    @Override
    public void refreshAddressBar() {
        if (callback != null) {
            callback.onAddressBarRefresh(this);
        }

        AddressBarDataSource src = getAddressBarDataSource();

        if (src != null) {
            src.notifyChanged();
        }
    }

    /**
     * Removes the native views added by attachPage and starts a fresh holder, so the factory's
     * previous holder is forgotten.
     */
    @Override
    public void clearExtraViews() {

        for (View view : extraViews) {
            removeView(view);
        }

        extraViews.clear();

        // A new empty holder clears consumed and attaching, which lets createPageIfIdle build an
        // engine page.
        pageHolder = new PageFactory.PageHolder();
    }

    @Override
    public PageFactory.PageHolder getPageHolder() {
        return pageHolder;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * A background reload loads the active page's URL again; otherwise the engine page reloads, or
     * the home container reloads when only a holder page exists.
     */
    public void reloadPage(boolean bgReload) {
        if (bgReload) {
            WebPage p = getActivePage();

            if (p != null) {
                String url = p.getUrl();
                p.loadUrl(url);
            }
        } else {
            if (page != null) {
                page.reload();
            } else if (pageHolder.page != null) {
                if (extensionView != null) {
                    extensionView.reload();
                }
            }
        }
    }

    public SearchPageHelper getSearchHelper() {
        return searchHelper;
    }

    /**
     * Forwards visibility changes to both the engine page and the home container.
     */
    public void onVisibilityChanged(boolean visible, int source) {
        if (page != null) {
            page.onVisibilityChanged(visible, source);
        }

        if (extensionView != null) {
            extensionView.onVisibilityChanged(visible, source);
        }
    }

}
