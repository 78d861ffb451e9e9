/*
 * Shows a novel store page: a vertical layout with a NovelTitleBar above a NovelWebPage, which
 * loads a start URL taken from the page Bundle. The constructor must resolve that URL before
 * building the views, because initContentView creates the web view with currentUrl. Web view
 * callbacks, reload, deactive and destroy open and close NovelLoadReport records keyed by this
 * page's hashCode(). Script loads, search clicks and the deferred "page left" report all go
 * through a Handler owned by the page, using messages 5, 6 and 7. Back and forward act on the web
 * view's history first and fall back to the base page.
 */
package com.tencent.mtt.external.novel.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.http.Apn;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.base.page.NativePage;
import com.tencent.mtt.base.page.PageConfig;
import com.tencent.mtt.base.page.PageDimens;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.webview.QBWebView;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.menu.SkinChangeListener;
import com.tencent.mtt.browser.layer.WebPage;
import com.tencent.mtt.browser.layer.MainFrame;
import com.tencent.mtt.browser.page.WindowHost;
import com.tencent.mtt.browser.share.ShareBundle;
import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.external.novel.base.callback.NovelWebPageClient;
import com.tencent.mtt.external.novel.base.stat.NovelStatRecord;
import com.tencent.mtt.external.novel.base.ui.NovelBasePage;
import com.tencent.mtt.external.novel.base.ui.NovelPageController;
import com.tencent.mtt.external.novel.base.ui.NovelTitleBar;
import com.tencent.mtt.external.novel.base.ui.NovelWebPage;
import com.tencent.mtt.external.novel.engine.NovelEngine;
import com.tencent.mtt.external.novel.outhost.NovelInterfaceImpl;
import com.tencent.mtt.external.novel.report.NovelLoadReport;
import com.tencent.mtt.external.resources.Colors;
import com.tencent.mtt.external.resources.Drawables;
import com.tencent.mtt.external.resources.Strings;
import com.tencent.mtt.uifw2.base.ui.widget.FlipperAnimationListener;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

import java.net.InetAddress;
import java.net.URLEncoder;

public class NovelStorePage
        extends NovelBasePage
        implements Handler.Callback, NovelWebPageClient
{
    /**
     * Both store URLs are read from the URL manager once, when the class is initialised, and stay
     * fixed for every instance after that.
     */
    public static final String defaultUrl = NovelInterfaceImpl.getInstance().sContext.urlManager.getUrl(1);
    public static final String searchUrl = NovelInterfaceImpl.getInstance().sContext.urlManager.getUrl(2);
    /**
     * Created in initContentView and set to null in destroy; most methods check it for null so
     * they do nothing after destroy.
     */
    private NovelWebPage contentView = null;
    private QBLinearLayout container = null;
    /**
     * Created in the constructor and set to null in destroy; the animation callback in
     * handleDeactiveMessage checks it for null so it posts nothing after destroy.
     */
    Handler handler = null;
    private NovelTitleBar titleBar = null;
    /**
     * Holds only the start URL that resolveUrl chooses, with common parameters appended; later
     * navigation does not update it.
     */
    private String currentUrl = null;
    /**
     * Stays 0 unless the Bundle carries "key_storepage_from_where"; the value 2 changes the title
     * texts and what the left button does.
     */
    private int fromWhere = 0;
    private SkinChangeListener skinChangeListener;
    /**
     * Written on a background thread in onPageStarted and read by the failure report in
     * onPageFinished2.
     */
    String apnName = "";

    public NovelStorePage(Context context, FrameLayout.LayoutParams layoutParams, ContainerPage container,
                          Bundle bundle) {
        super(context, layoutParams, container, bundle);

        // The handler is bound to the looper of the thread that builds the page, so every message
        // below is handled on that thread.
        handler = new Handler(this);
        // Must run before initView, because initContentView hands currentUrl to the new web view.
        resolveUrl(bundle);
        // Opens the load record for type-1 URLs here, since the first load starts while the views
        // are being built.
        if (NovelInterfaceImpl.getInstance().sContext.urlManager.isUrlOfType(currentUrl, 1)) {
            new NovelLoadReport(5, "" + this.hashCode()).begin(null, -1);
        }
        initView(bundle);
    }

    private void initView(Bundle pageParam) {
        setPageBackground(0, Colors.novelPageBackground);
        // In tab mode inside a NovelContentContainer, a bottom margin equal to the bottom bar
        // height keeps the page above that bar.
        if (getParentPage() instanceof NovelContentContainer) {
            if (getParentPage().isTabMode()) {
                FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams(this.getLayoutParams());
                params.bottomMargin = NovelInterfaceImpl.getInstance().sContext.uiConfig.getBottomBarHeight();
                this.setLayoutParams(params);
            }
        }

        container = new QBLinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);

        PageConfig.TitleBarConfig barConfig = new PageConfig.TitleBarConfig();
        barConfig.leftButtonId = 100;
        barConfig.rightButtonId = 101;
        barConfig.searchButtonId = 101;
        barConfig.shareButtonId = 104;


        barConfig.titleColor = 36388710;
        barConfig.barColor = Drawables.novelTitleBar;
        barConfig.backgroundColor = Drawables.novelTitleBackground;
        barConfig.rightTextColor = 0x000;

        // When the from-where key is present, its branch sets the title and buttons, and the
        // "titlebar_mid" and "titlebar_right" keys are not read.
        if (pageParam != null && pageParam.containsKey("key_storepage_from_where")) {
            fromWhere = pageParam.getInt("key_storepage_from_where");
            barConfig.leftButtonId = 100;
            barConfig.rightButtonId = 104;
            if (fromWhere == 2) {
                barConfig.rightTextColor = 0x000;
                barConfig.midText = ResourceUtils.getString(Strings.storeTitleFromEntry);
            } else {
                barConfig.rightTextColor = 36388710;
                barConfig.midText = ResourceUtils.getString(Strings.storeTitle);
            }
            titleBar = new NovelTitleBar(this, barConfig, 2, getNovelContext());
        } else {
            if (pageParam != null && pageParam.containsKey("titlebar_mid")) {
                barConfig.midText = pageParam.getString("titlebar_mid");
            } else {
                barConfig.midText = ResourceUtils.getString(Strings.storeTitle);
            }
            if (pageParam != null && pageParam.containsKey("titlebar_right")) {
                barConfig.rightText = pageParam.getString("titlebar_right");
                barConfig.rightTextColor = 0x000;
            }
            titleBar = new NovelTitleBar(this, barConfig, 2, getNovelContext());
        }
        NovelPageController novelPageController = getParentPage();
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, PageDimens.titleBarHeight);
        // In tab mode the title bar is pushed down by the status bar height; otherwise it sits at
        // the top.
        llp.topMargin = !novelPageController.isTabMode() ? 0 : NovelInterfaceImpl
                .getInstance().sContext.uiConfig.getStatusBarHeight();
        container.addView(titleBar, llp);
        // Runs after the title bar exists and the container is set, because it adds the web view
        // below the title bar and attaches the web view's progress bar to it.
        initContentView();

        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT, 0);

        addView(container, lp);
    }

    /**
     * Reached only through message 6 from the search button; it loads the search URL, with common
     * parameters appended, into the current web view.
     */
    private void doSearch() {
        String url = NovelStorePage.searchUrl;
        loadUrl(NovelInterfaceImpl.getInstance().sContext.urlManager.appendCommonParams(url, null));
    }

    public boolean isSkinSwitchable() {
        return true;
    }

    public void notifySkinChanged(long oldSkin) {
        skinChangeListener.onSkinChangeFinished();
    }

    void resolveUrl(Bundle extra) {
        if (extra != null) {
            String url = extra.getString("book_url");
            if (!TextUtils.isEmpty(url) && url.startsWith("qb://")) {
                int pos = url.indexOf("url=");
                if (pos > 0) {
                    currentUrl = url.substring(pos + 4);
                }
            } else if (UrlUtils.isHttpsUrl(url) || UrlUtils.isHttpUrl(url)) {
                currentUrl = url;
            }
            if (TextUtils.isEmpty(currentUrl)) {
                currentUrl = defaultUrl;
            }
        } else {
            currentUrl = defaultUrl;
        }
        // Common parameters are appended in every case, including to defaultUrl.
        currentUrl = NovelInterfaceImpl.getInstance().sContext.urlManager.appendCommonParams(currentUrl, null);
    }

    /**
     * Handles message 7 from deactive: arg1 is the id of the window that was current then (its
     * hashCode, or -1), and arg2 is 1 if the parent container was deactivating.
     */
    void handleDeactiveMessage(Message msg) {
        if (msg.arg2 != 0) {
            int prevWinId = msg.arg1;
            MainFrame webView=null;
            if(WindowHost.hasInstance())
            {
                webView=WindowHost.getInstance().getCurrentPageView();
            }
            int nowWinId = -1;
            if (null != webView) {
                nowWinId= webView.hashCode();
            }
            LogUtils.t("NovelStorePage", "MSG_REPORT_DEACTIVE: prevWinId=" + prevWinId
                    + " nowWinId=" + nowWinId);
            // The report is closed only if the same window is still current when the message is
            // handled, so a switch to another window in the meantime sends no report.
            if (nowWinId == prevWinId) {
                new NovelLoadReport(5, "" + this.hashCode())
                        .setStatus("1").setDetail("deactive").finish("0");
            }
        } else {
            if (null != parentPage) {
                // A message whose obj is a FlipperAnimationListener is the repost made by the
                // listener below, so it must not wait for the animation again.
                final boolean upDownBack = msg.obj instanceof FlipperAnimationListener;
                if (parentPage.isInAnimation() && !upDownBack) {
                    LogUtils.t("NovelStorePage", "MSG_REPORT_DEACTIVE: wait for "
                            + "'back' animation ends");
                    // While the parent's flipper is still animating, the report is put off: when
                    // the animation ends, the listener reposts message 7 with the same args and
                    // itself as obj, and that repost takes the else branch.
                    parentPage.getViewFlipper().setAnimationListener(new FlipperAnimationListener() {

                        public void onAnimationStart(int from) {

                        }

                        public void onAnimationEnd(int from, boolean reverse) {
                            LogUtils.t("NovelStorePage", "MSG_REPORT_DEACTIVE:" +
                                    " animation ends now");
                            if (handler != null)
                                handler.obtainMessage(7, msg.arg1,
                                        msg.arg2, this).sendToTarget();//使用this 区分回调
                        }

                        public void onAnimationReset() {
                        }

                        public void onAnimationProgress(float dis, int duration) {
                        }
                    });
                } else {
                    NativePage page = parentPage.getCurrentPage();
                    LogUtils.t("NovelStorePage", "MSG_REPORT_DEACTIVE: currentPage="
                            + page + " this=" + this);
                    // A "back" report is sent only if, once the animation is over, this page is no
                    // longer the parent's current page.
                    if (page != this) {
                        new NovelLoadReport(5, "" + this.hashCode())
                                .setStatus("1").setDetail("back").finish("0");
                    }
                    // Removes the one-shot listener that produced this repost, so it does not fire
                    // on later animations.
                    if (upDownBack) {
                        parentPage.getViewFlipper().removeAnimationListener(
                                (FlipperAnimationListener) msg.obj);
                    }
                }
            }
        }
    }

    /**
     * Shows the web page's title unless it is empty or contains the bookshelf host; then, only
     * when fromWhere is 2, it shows the entry title, and otherwise it leaves the title as it is.
     */
    public void onReceivedTitle(QBWebView view) {
        if (view != null && !TextUtils.isEmpty(view.getTitle()) && !view.getTitle().contains("bookshelf.html5.qq.com")) {
            titleBar.setTitle(view.getTitle());
        } else {
            if (fromWhere == 2) {
                titleBar.setTitle(ResourceUtils.getString(Strings.storeTitleFromEntry));
            }
        }
    }

    /**
     * Closes the load record for type-1 URLs: "1" if the web view reports success, otherwise a
     * failure record whose details are gathered off the calling thread.
     */
    public void onPageFinished2(QBWebView view, final String url) {
        LogUtils.t("NovelStorePage", "onPageFinished(QBWebView@" + view.hashCode()
                + ", " + url + ")");
        if (NovelInterfaceImpl.getInstance().sContext.urlManager.isUrlOfType(url, 1) && contentView != null) {
            // The record is fetched here, on the calling thread, and the background task only
            // finishes it.
            final NovelStatRecord statRecord = new NovelLoadReport(5,
                    "" + this.hashCode()).getRecord();
            if (contentView.loadSuccess) {
                statRecord.finish("1");
            } else {
                final Object[] args = contentView.errorCodes;
                BrowserExecutorSupplier.postForBackgroundTasks(
                        new BrowserExecutorSupplier.BackgroundRunable() {

                            public void doRun() {
                                StringBuilder sb = new StringBuilder();
                                if (args != null) {
                                    for (int i = 0; i < args.length; i++) {
                                        // Joins the web view's error codes with "_", so {-2, 404}
                                        // gives "-2_404"; null codes give an empty detail.
                                        sb.append((i == 0 ? "" : "_") + args[i]);
                                    }
                                }
                                String host = UrlUtils.getHost(url);
                                //ext_msg: host=...&dns1=...&dns2=...&ip=...&apn=...
                                String ext_msg = "host=" + host;
                                // The host lookup can block, which is why this code runs as a
                                // background task. The first Throwable adds "excp" and skips the
                                // fields after it, so a failed lookup leaves out both ip and apn.
                                try {
                                    ext_msg += "&dns1=" + DeviceUtils.getSystemProperty("net.dns1");
                                    ext_msg += "&dns2=" + DeviceUtils.getSystemProperty("net.dns2");
                                    InetAddress address = InetAddress.getByName(host);
                                    String ip = address.getHostAddress();
                                    ext_msg += "&ip=" + ip;
                                    ext_msg += "&apn=" + apnName;
                                } catch (Throwable e) {
                                    ext_msg += "&excp=" + e.toString();
                                }
                                boolean netOk = Apn.isNetworkConnected();
                                // Status "10" when the network is connected and "2" when it is
                                // not, so failures can be told apart from being offline.
                                statRecord.setStatus(netOk ? "10" : "2")
                                        .setDetail(sb.toString()).put("ext_msg", ext_msg).finish("0");
                            }

                        });
            }
        }
    }

    /**
     * Opens a new load record for each type-1 URL that starts loading, and refreshes apnName in
     * the background for the failure report.
     */
    public void onPageStarted(QBWebView view, final String url, Bitmap other) {
        if (NovelInterfaceImpl.getInstance().sContext.urlManager.isUrlOfType(url, 1)) {
            new NovelLoadReport(5, "" + this.hashCode()).begin(null, -1);
        }
        BrowserExecutorSupplier.postForBackgroundTasks(
                new BrowserExecutorSupplier.BackgroundRunable() {

                    public void doRun() {
                        apnName = Apn.getApnName(Apn.getApnType());
                    }

                });
    }

    /**
     * callbackName is inserted into the script as is, so "cb" with 40 gives
     * "javascript:($.introView.callbackCheckProgress(cb,40))"; it must be a valid script
     * expression.
     */
    public void notifyProgress(String callbackName, int percent) {
        if (contentView != null) {
            String js = "javascript:($.introView.callbackCheckProgress(" + callbackName
                    + "," + percent + "))";
            LogUtils.t("NovelStorePage", js);
            contentView.loadUrl(js);
        }
    }

    public boolean setTitleBarText(int from, String text, String btnClassName, boolean refresh) {
        LogUtils.t("NovelStorePage", "setTitleBarText(" + from + ", \"" + text
                + "\", \"" + btnClassName + "\")");
        // A request with from 0 while there is no web history or selection is given the default
        // store title, picked by tab mode, in place of the text passed in.
        if (0 == from && !canGoBack()) {
            if (getParentPage() instanceof NovelPageController
                    && getParentPage().isTabMode())
                text = ResourceUtils.getString(Strings.storeTitleInTabMode);
            else
                text = ResourceUtils.getString(Strings.storeTitleDefault);
        }
        if (titleBar != null) {
            titleBar.setTitleBarText(from, text, btnClassName);
        }
        // Returns true every time, whether or not a title bar exists.
        return true;
    }

    @Override
    public void active() {
        LogUtils.t("NovelStorePage", "active start");
        StatManager.getInstance().statAction(826);

        NovelEngine.getInstance().updateTabRedPoint("0",5);

        super.active();
        LogUtils.t("NovelStorePage", "active end");
    }

    @Override
    public void onInit() {
        super.onInit();
    }

    /**
     * Uses the same title rule as onReceivedTitle, applied whenever the web page's URL changes.
     */
    public void onPageUrlChanged(QBWebView view, String url) {
        if (view != null && !TextUtils.isEmpty(view.getTitle()) && !view.getTitle().contains("bookshelf.html5.qq.com")) {
            titleBar.setTitle(view.getTitle());
        } else {
            if (fromWhere == 2) {
                titleBar.setTitle(ResourceUtils.getString(Strings.storeTitleFromEntry));
            }
        }
    }

    /**
     * Posts message 5 instead of loading directly, so the load runs on the handler's thread
     * whatever thread the script callback arrives on.
     */
    public void doJsCallBack(String url) {
        LogUtils.t("NovelStorePage", "doJsCallBack url:" + url);
        Message msg = handler.obtainMessage(5, url);
        handler.sendMessage(msg);
    }

    /**
     * Selection mode comes first: back clears the selection and does not navigate. Only when the
     * web view has neither history nor a selection does the base page go back.
     */
    @Override
    public void back(boolean anim) {
        if (canGoBack() && contentView != null) {
            if (contentView.isSelectMode()) {
                contentView.removeSelectionView();
            } else if (contentView.canGoBack()) {
                contentView.goBack();
            }
        } else {
            super.back(anim);
        }
    }

    /**
     * A fixed table of supported actions, where any action code not listed returns false.
     */
    @Override
    public boolean can(int action) {
        boolean can;

        switch (action) {
            case 1: {
                can = true;
                break;
            }

            case 2: {
                can = false;
                break;
            }

            case 3: {
                can = false;
                break;
            }

            case 4: {
                can = true;
                break;
            }

            case 5: {
                can = true;
                break;
            }

            case 6: {
                can = false;
                break;
            }

            case 7: {
                can = true;
                break;
            }

            case 8: {
                can = true;
                break;
            }

            case 9: {
                can = true;
                break;
            }

            default: {
                can = false;
            }

        }

        return can;
    }

    @Override
    public boolean canGoBack() {
        // Counts selection mode as something to go back from, so that back() can clear it.
        return contentView != null && (contentView.canGoBack() || contentView.isSelectMode());
    }

    @Override
    public boolean canGoForward() {
        return contentView != null ? contentView.canGoForward() : false;
    }

    @Override
    public void deactive() {
        LogUtils.t("NovelStorePage", "deactive");
        StatManager.getInstance().statAction(827);
        // A leave report is queued only for a page in a NovelContentContainer that is active and
        // has no web history. Message 7 is handled later, so the window and page checks in
        // handleDeactiveMessage see the state after the switch.
        if ((this.parentPage instanceof NovelContentContainer) && isActive() && !canGoBack()) {
            boolean deactiving = this.parentPage.deactivating;
            MainFrame webView=null;
            if(WindowHost.hasInstance())
            {
               webView=WindowHost.getInstance().getCurrentPageView();
            }
            int windowId = -1;
            if (null != webView) {
                windowId = webView.hashCode();

            }
            LogUtils.t("NovelStorePage", "deactive: parent.deactivating=" + deactiving
                    + " windowId=" + windowId);
            handler.obtainMessage(7, windowId, deactiving ? 1 : 0)
                    .sendToTarget();
        }
        String url = getUrl();
        if (!TextUtils.isEmpty(url) && url.contains("#")) {
            int index = url.indexOf("#");
            if (index < url.length()) url.substring(index + 1);
        }

        super.deactive();
    }

    public void destroy() {
        if (handler != null) {
            // Drops any queued leave message so it cannot report after the "destroy" report sent
            // below.
            handler.removeMessages(7);
        }
        new NovelLoadReport(5, "" + this.hashCode())
                .setStatus("1").setDetail("destroy").finish("0");

        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        if (contentView != null) {
            contentView.destroy();
        }
        removeAllViews();
        contentView = null;
        // Setting the handler to null stops the animation listener from posting after destroy;
        // methods that use the handler without a null check must not be called after this.
        handler = null;
    }

    @Override
    public void forward() {
        if (canGoForward() && contentView != null) {
            contentView.goForward();
        } else {
            super.forward();
        }
    }

    @Override
    public ShareBundle getShareBundle() {
        // With no web view, an empty ShareBundle of type 0 is returned rather than null.
        ShareBundle shareBundle = new ShareBundle(0);
        if (contentView != null) {
            String url = contentView.getUrl();
            shareBundle.setUrl(url);
            shareBundle.setSourceUrl(url);
            shareBundle.setTitle(contentView.getTitle());
            shareBundle.setShareType(100);
            shareBundle.setSupportChannels(10000);
            shareBundle.setFromWhere(11);
            shareBundle.setCategory(1001);
            shareBundle.setSourcePage(this);
        }
        return shareBundle;
    }

    public String getTitle() {
        return contentView != null ? contentView.getTitle() : null;
    }

    public String getUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("qb://ext/novel/store");

        if (contentView != null && !TextUtils.isEmpty(contentView.getUrl())) {
            sb.append("?");
            sb.append("url=");
            sb.append(URLEncoder.encode(contentView.getUrl()));
        }
        return sb.toString();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false for unknown message codes, so the Handler passes them on to its own
        // handleMessage.
        boolean done = true;

        switch (msg.what) {
            // load a url requested from the page's script
            case 5: {
                if (msg.obj != null) loadUrl((String) msg.obj);
                break;
            }

            // search button clicked
            case 6: {
                LogUtils.t("NovelStorePage", "click search");
                StatManager.getInstance().userBehaviorStatistics("H22");
                doSearch();
                break;
            }

            // report that the page was left
            case 7: {
                handleDeactiveMessage(msg);
                break;
            }

            default: {
                done = false;
            }
        }

        return done;
    }

    public boolean isSelectMode() {
        return contentView != null ? contentView.isSelectMode() : false;
    }

    public boolean isSwitchSkinByMyself() {
        return true;
    }

    public void clearSkinChangeListener() {
        this.skinChangeListener = null;
    }

    public int getBackgroundColor() {
        return ResourceUtils.getColor(Colors.novelStoreBackground);
    }

    public Drawable getBackgroundDrawable() {
        return null;
    }

    public void loadUrl(String url) {
        LogUtils.t("NovelStorePage", "loadUrl url:" + url + " +++++++");
        if (contentView != null) {
            contentView.loadUrl(url);
        }
        LogUtils.t("NovelStorePage", "loadUrl url:" + url + " -------");
    }

    public String getPageName() {
        return "NovelStorePage";
    }

    /**
     * True only when the parent is a NovelContentContainer in tab mode.
     */
    protected boolean isNovelMode() {
        return parentPage instanceof NovelContentContainer
                && parentPage.isTabMode();
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        LogUtils.t("NovelStorePage", "click search + " + v.getId());
        switch (v.getId()) {
            case 100: {
                // Opened from the entry (fromWhere 2), the left button removes the page only in
                // tab mode and never navigates the web history.
                if (fromWhere == 2) {
                    if (getParentPage().isTabMode()) {
                        getParentPage().removeCurrentPage();
                    }
                    StatManager.getInstance().userBehaviorStatistics("H21");
                    break;
                }
                // When the web view has history, the parent controller's back is asked for,
                // without animation.
                if (contentView != null && contentView.canGoBack()) {
                    getParentPage().back(false);
                    break;
                }
                NovelPageController pageController = getParentPage();
                // With no web history, tab mode goes back only if the controller can; otherwise
                // the browser is told that the novel page is exiting, and the page is removed.
                if (pageController.isTabMode()) {
                    if (pageController.canGoBack()) {
                        pageController.back(false);
                    }
                } else {
                    BrowserEngine.getInstance().onNovelPageExit();
                    pageController.removeCurrentPage();
                }

                break;
            }

            //to search
            case 101: {
                // Clearing any pending message 6 first means quick repeated taps run one search.
                if (handler.hasMessages(6)) {
                    handler.removeMessages(6);
                }
                handler.sendEmptyMessage(6);
                break;
            }

            case 104: {
                StatManager.getInstance().userBehaviorStatistics("AKH7");
                // Shares the browser's current web page's share data rather than this page's
                // getShareBundle, with its from-where set to 11; a toast shows when there is no
                // share data.
                WebPage page = BrowserEngine.getInstance().getCurrentWebPage();
                if (page != null) {
                    ShareData bundle = page.getShareBundle();
                    if (bundle != null) {
                        bundle.setFromWhere(11);
                        BrowserEngine.getInstance().share(bundle);
                    } else {
                        TipsToast.show(Strings.shareUnavailable, 0);
                    }
                }
                break;
            }

            default: {
                break;
            }
        }
    }

    public void onImageLoadConfigChanged() {
        if (contentView != null) {
            contentView.onImageLoadConfigChanged();
        }
    }

    public void onWebColorChanged() {
        if (contentView != null) {
            contentView.onWebColorChanged();
        }

    }

    void initContentView() {
        // This page is the web view's client, so the page and title callbacks above are delivered
        // here.
        contentView = new NovelWebPage(getContext(), currentUrl, this, NovelInterfaceImpl.getInstance().sContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setWebPageClient(this);
        contentView.setJsApiEnabled(true);
        contentView.setLayoutParams(lp);
        if (container != null) container.addView(contentView);
        if (titleBar != null) {
            // Hooking the web view's progress bar to the title bar only works because initView
            // creates the title bar first.
            titleBar.attachProgressBar(contentView.progressBar);
        }
    }

    public boolean pageDown(boolean bottom) {
        return false;
    }

    public boolean pageUp(boolean top) {
        return false;
    }

    public void reload() {
        if (contentView != null) {
            String url = contentView.getUrl();
            LogUtils.t("NovelStorePage", "reload() url=" + url);
            // For type-1 URLs, the current record is closed as "refresh" and a new one opened
            // before reloading, so each load gets its own record.
            if (NovelInterfaceImpl.getInstance().sContext.urlManager.isUrlOfType(url, 1)) {
                new NovelLoadReport(5, "" + this.hashCode())
                        .setStatus("1").setDetail("refresh").finish("0");
                new NovelLoadReport(5, "" + this.hashCode()).begin(null, -1);
            }
            contentView.reload();
        }
    }

    public void removeSelectionView() {
        if (contentView != null) {
            contentView.removeSelectionView();
        }
    }

    public void setSkinChangeListener(SkinChangeListener listener) {
        skinChangeListener = listener;
    }

    @Override
    public void switchSkin() {

        // The web view is switched before the base page.
        if (contentView != null) contentView.switchSkin();
        super.switchSkin();
    }

    /**
     * Returns the web view's own URL, unlike getUrl, which wraps it in the store address; null
     * when there is no web view.
     */
    public String getCurrentUrl() {
        return contentView != null ? contentView.getUrl() : null;
    }
}
