/*
 * Shows the screen that follows the last page of a novel: a title bar, a scroll container holding
 * a heading and store and close buttons, and either an after-read web view or a no-network view.
 * refreshContent picks between the web view and the offline view from the network state, and
 * builds the web view's URL from the book's id, chapter and finished flag. PageTurnGesture is a
 * small state machine, bound to a content page, that opens the after-read page when the reader
 * swipes forward past the end or reaches the end again without reading new words. PageSwitchTask
 * runs after page switches and page-mode changes, and sets whether the container's view flipper
 * scrolls horizontally. Key events for volume and D-pad scroll the container one screen at a time,
 * or back out of the page at the top.
 */
package com.tencent.mtt.external.novel.afterread;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.titlebar.ConfigurableTitleBar;
import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.base.page.NativePage;
import com.tencent.mtt.base.titlebar.TitleBarListener;
import com.tencent.mtt.base.titlebar.TitleBarView;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.webview.QBWebView;
import com.tencent.mtt.browser.layer.BrowserStateManager;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.external.res.ColorIds;
import com.tencent.mtt.external.res.DimenIds;
import com.tencent.mtt.external.res.ResIds;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.external.novel.base.MTT.NovelSysConfig;
import com.tencent.mtt.external.novel.base.jsapi.NovelJsListener;
import com.tencent.mtt.external.novel.base.content.NovelAfterReadView;
import com.tencent.mtt.external.novel.base.ui.NovelBasePage;
import com.tencent.mtt.external.novel.base.content.NovelContainer;
import com.tencent.mtt.external.novel.base.content.NovelNoNetworkView;
import com.tencent.mtt.external.novel.base.core.ReaderSettings;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.external.novel.outhost.NovelInterfaceImpl;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;
import com.tencent.mtt.uifw2.base.ui.widget.ClickableView;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBScrollView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as click listener for the buttons and title bar, and as the JS listener of the
 * after-read web view.
 */
public class NovelContentAfterPage extends NovelBasePage implements View.OnClickListener, TitleBarListener, NovelJsListener {

    /**
     * Taken from the pageData constructor argument and read throughout; the constructor and
     * refreshContent dereference it without a null check.
     */
    NovelBookInfo bookData = null;
    /**
     * Title bar placed below the status bar; its top margin plus height sets the container's top
     * margin.
     */
    TitleBarView contentView = null;
    /**
     * Scroll container holding the heading, the button row and whichever content view
     * refreshContent adds; its scroll offsets are zero or negative (see scrollToTop).
     */
    QBScrollView container = null;
    /**
     * Rebuilt on each online refreshContent call and nulled by destroy, so every use checks it for
     * null.
     */
    NovelAfterReadView afterReadView = null;
    /**
     * Created on the first offline refresh, then only shown or hidden.
     */
    NovelNoNetworkView noNetworkView = null;
    /**
     * Left-button label for the title bar; the bundle's "book_from_where" value replaces this
     * resource default.
     */
    private String fromWhere = ResourceUtils.getString(StringRes.default_from_where);
    // States: 0 idle, 1 touching, 2 touching at the end, 3 gesture rejected,
    // 10 at the end without touch, 100 next page opened.
    public static class PageTurnGesture {
        /**
         * Moves as listed in the comment above: touch events go through onTouchEvent,
         * end-of-content notices through onReachEnd and setAtEnd. Only bind leaves 100.
         */
        private int state = 0;
        /**
         * Must be set by bind before any other call, since setAtEnd, onReachEnd and
         * openNextChapter dereference it.
         */
        private NovelContentPage pageView = null;
        private String bookFromWhere = null;
        private final Point downPoint = new Point();
        private final Point lastPoint = new Point();
        /**
         * Despite the name this holds a pointer index from getPointerIndex, and later getX and
         * getY calls use it as an index.
         */
        private int pointerId = -1;
        /**
         * Word count seen at the end; a later end notice opens the next page only if the count has
         * not grown past it.
         */
        private int readWords = 0;

        /**
         * On SDK 8 and later uses getActionIndex; before that, the index comes from bits 8 to 15
         * of the action value.
         */
        @SuppressLint({"InlinedApi"}) private int getPointerIndex(MotionEvent event) {
            return DeviceUtils.getSdkVersion() >= 8 ? event.getActionIndex() : (event.getAction() & 0xff00) >> 8;
        }

        private void openNextChapter()
        {
            LogUtils.t("NovelContentAfterPage", "start mState:" + state);
            // Set before the config check, so even when nothing is opened the gesture stays parked
            // at 100 until bind or onTouchUp resets it.
            state = 100;
            NovelSysConfig config = NovelInterfaceImpl.getInstance().sContext.getSysConfig();
            LogUtils.t("NovelContentAfterPage", "config:" + config +", circle:" + (config != null? config.circleFlag: ""));
            // A null config or a circleFlag of 1 opens nothing; otherwise the after-read page
            // opens in the content page's container, with the book's source passed on under the
            // same key the constructor reads.
            if(config != null && config.circleFlag != 1){
                Bundle args = new Bundle();
                args.putString("book_from_where", bookFromWhere);
                ((NovelContainer)pageView.getNativeContainer()).openPage(NovelInterfaceImpl.PAGE_AFTER_READ, args, true, pageView.bookData);
            }
        }

        private void onTouchDown(MotionEvent event) {
            switch (state) {
                // Only an idle gesture starts tracking; a down event in any other state leaves the
                // state unchanged.
                case 0:
                    state = 1;
                    pointerId = getPointerIndex(event);
                    downPoint.set((int)event.getX(pointerId), (int)event.getY(pointerId));
                    // Zero marks "no previous move", so the first move is compared with the down
                    // point only.
                    lastPoint.set(0, 0);
                    break;
            }
        }

        private void onTouchMove(MotionEvent event) {
            switch (state) {
                // While tracking, any movement backward on the paging axis rejects the gesture. In
                // vertical mode, down at y 800, then moves to 600 and 650: the rise from 600 to
                // 650 sets state 3.
                case 1:
                case 2:
                {
                    int x = (int)event.getX(pointerId);
                    int y = (int)event.getY(pointerId);
                    if(NovelInterfaceImpl.getInstance().sContext.getReadSettings().pageMode == ReaderSettings.PAGE_MODE_VERTICAL){
                        // lastPoint.y > 0 skips the last-move check before the first move, and
                        // also when the previous move reported y 0.
                        if((y > downPoint.y) || (lastPoint.y > 0 && y > lastPoint.y))
                            state = 3;
                    }else {
                        if ((x > downPoint.x) || (lastPoint.x > 0 && x > lastPoint.x))
                            state = 3;
                    }
                    // Recorded even after rejection, though state 3 is no longer tracked here.
                    lastPoint.set(x, y);
                    break;
                }
            }
        }

        private void onTouchUp(MotionEvent event) {
            switch (state) {
                // A lift without reaching the end, or after a rejected gesture, just returns to
                // idle.
                case 1:
                case 3:
                    state = 0;
                    break;
                case 2:
                    boolean next = true;
                    // Vertical mode needs an upward travel of more than a quarter of the page
                    // height. With height 2000 the limit is -500: down at 1800, up at 1200 gives
                    // -600 and opens; up at 1400 gives -400 and does nothing. Horizontal mode
                    // always opens.
                    if(NovelInterfaceImpl.getInstance().sContext.getReadSettings().pageMode == ReaderSettings.PAGE_MODE_VERTICAL
                            && !((event.getY(pointerId) - downPoint.y) < -pageView.getHeight() * 25 / 100)){
                        next = false;
                    }

                    if(next){
                        openNextChapter();
                    }
                    // Runs after openNextChapter has set 100, so a touch-driven open leaves the
                    // gesture idle.
                    state = 0;
                    break;
            }
        }

        private void onTouchCancel(MotionEvent event) {
            switch (state) {
                // Any other action that reaches here, including cancel and pointer-down or
                // pointer-up, rejects a gesture in progress.
                case 1:
                case 2:
                    state = 3;
                    break;
            }
        }

        public void onReachEnd() {
            LogUtils.t("NovelContentAfterPage", "onAtEnd begin mState:" + state);
            switch (state) {
                // Touching when the end is reached arms the gesture so the lift can open the next
                // page.
                case 1:
                    state = 2;
                    break;
                // Without a touch, a repeat end notice opens the page only if no new words were
                // read. With 5000 stored, 5000 opens it, while 5100 is stored and the open waits
                // for the next notice.
                case 10:
                    int readWordCount = pageView.getReadWordCount();
                    LogUtils.t("NovelContentAfterPage", "readWords:" + readWordCount + ", mReadWords:" + readWords);
                    if (readWordCount > readWords)
                        readWords = readWordCount;
                    else
                        openNextChapter();
                    break;
            }
        }

        public void onTouchEvent(MotionEvent event) {
            // The raw action is compared without masking, so multi-pointer actions carrying an
            // index fall to the default branch and cancel.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onTouchMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                    onTouchUp(event);
                    break;
                default:
                    onTouchCancel(event);
                    break;
            }
        }

        /**
         * Resets state and the stored word count so a gesture for a new content page starts from
         * idle.
         */
        public void bind(NovelContentPage pageView, String bookFromWhere) {
            state = 0;
            this.bookFromWhere = bookFromWhere;
            this.pageView = pageView;
            readWords = 0;
        }

        /**
         * Only idle and state 10 react. Idle plus at-end enters 10 and stores the current word
         * count; 10 plus not-at-end goes back to idle; 10 plus at-end keeps the larger count.
         */
        public void setAtEnd(boolean atEnd) {
            switch (state) {
                case 0:
                    if (atEnd) {
                        state = 10;
                        readWords = pageView.getReadWordCount();
                    }
                    break;
                case 10:
                    if (!atEnd)
                        state = 0;
                    else
                        readWords = Math.max(readWords, pageView.getReadWordCount());
                    break;
            }
        }
    }
    public void onTick(long millis) {
    }

    /**
     * Rebuilds the content, then reapplies the status bar height to the title bar before the
     * container's margin is derived from it. Swapping the two steps would place the container
     * against the stale margin.
     */
    @Override
    public void reload(Bundle page, Object data) {
        super.reload(page, data);

        refreshContent();
        updateFlipMode();

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)contentView.getLayoutParams();
        lp.topMargin = NovelInterfaceImpl.getInstance().sContext.uiConfig.getStatusBarHeight();
        updateViewLayout(contentView, lp);

        lp = (FrameLayout.LayoutParams)container.getLayoutParams();
        lp.topMargin = ((FrameLayout.LayoutParams)contentView.getLayoutParams()).topMargin + contentView.getLayoutParams().height;
        updateViewLayout(container, lp);

    }

    @Override
    public void onCurrentPageChanged(NativePage currentPage) {
        super.onCurrentPageChanged(currentPage);

        if(currentPage == this){
            updateFlipMode();
        }else {
            enableHorizontalScroll();
        }
    }

    /**
     * An empty or missing web view title keeps the book name set in the constructor.
     */
    public void loadPageUrl(QBWebView webview) {
        if (webview != null && !TextUtils.isEmpty(webview.getTitle()))
            contentView.setTitle(webview.getTitle());
    }

    public void onPageStarted(QBWebView webview, String url) {
    }

    public void onPageFavicon(QBWebView webview, String url, Bitmap favicon) {
    }

    /**
     * Returns false for every error.
     */
    public boolean onReceivedError(int errorCode, String description, String failingUrl, boolean bMainFrame) {
        return false;
    }

    @Override
    public boolean onJsCall(String cmd, JSONObject params) {
        return false;
    }
    @Override
    public void active() {
        // A fresh PageSwitchTask is registered for each activation; each removes itself from the
        // listener list at its last step.
        super.active();
        getNativeContainer().addNativeContainerAnimationListeners(new PageSwitchTask());
    }
    @Override
    public void onShow()
    {
        // Records a stat, then posts a PageSwitchTask so the flip mode is applied on a later pass
        // of the message queue.
        StatManager.getInstance().record(833);
        super.onShow();
        post(new PageSwitchTask());
    }
    public void loadOutsideBookshelf(QBWebView webview, String url) {
        // Same as loadPageUrl, except that pages whose URL contains "shelf.example" never set the
        // title.
        if (webview != null && !TextUtils.isEmpty(webview.getTitle()) && !url.contains("shelf.example"))
            contentView.setTitle(webview.getTitle());
    }
    @Override
    public void onUrlChanged(String url) {
        if (afterReadView != null)
            afterReadView.loadUrl(url);
    }
    @Override
    public void handleJsCommand(String command, JSONObject params) {
        // Only "gotopage" with page "forums" records a stat: AKH17 for a finished book, else AKH14
        // when the path after the host contains "#chapter/" and AKH15 when it does not.
        if ("gotopage".equalsIgnoreCase(command)) {
            String url = null;
            String pageName = null;
            // A missing key is swallowed: a missing "url" leaves both strings null, a missing
            // "page" leaves pageName null, and the forums check then fails with no stat recorded.
            try {
                url = params.getString("url");
                pageName = params.getString("page");
            } catch (JSONException e) {
            }

            if ("forums".equalsIgnoreCase(pageName)) {
                if (bookData.finished == 0) {
                    String path = UrlUtils.getStringAfterHost(url);
                    if (path != null && path.contains("#chapter/"))
                        StatManager.getInstance().record("AKH14");
                    else
                        StatManager.getInstance().record("AKH15");
                }
                else {
                    StatManager.getInstance().record("AKH17");
                }
            }
        }
    }
    /**
     * Requires a non-null bundle and a NovelBookInfo as pageData, since both are used without
     * checks.
     */
    public NovelContentAfterPage(Context context, ContainerPage novelContentAtivity, Bundle bundle, Object pageData) {
        super(context, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP), novelContentAtivity, bundle);

        setBackgroundColorIds(0, ColorIds.after_read_background);

        bookData = (NovelBookInfo)pageData;

        if(bundle.containsKey("book_from_where"))
            fromWhere = bundle.getString("book_from_where");

        ConfigurableTitleBar.Config config = new ConfigurableTitleBar.Config();
        config.leftButtonId = 2;
        config.leftText = fromWhere;
        config.leftIconRes = ResIds.title_back_icon;
        config.titleText = bookData.bookName;

        // The left button id 2 set above is handled by onClick, which closes the reader window.
        contentView = new com.tencent.mtt.external.novel.base.content.NovelTitleBar(this, config, 3, getSkinMode());
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, TitleBarView.TITLE_BAR_HEIGHT);
        fl.topMargin = NovelInterfaceImpl.getInstance().sContext.uiConfig.getStatusBarHeight();
        fl.gravity = Gravity.TOP;
        addView(contentView, fl);

        container = new QBScrollView(getContext());

        fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP);
        // Places the container right below the title bar; reload recomputes this after the status
        // bar height changes.
        fl.topMargin = ((FrameLayout.LayoutParams)contentView.getLayoutParams()).topMargin + contentView.getLayoutParams().height;
        addView(container, fl);

        HeadTextView title = new HeadTextView(getContext());
        title.setGravity(Gravity.CENTER);
        title.setTextColorIds(ColorIds.after_read_title_text, ColorIds.after_read_title_text_secondary);
        title.setTextSize(ResourceUtils.getDimensionPixelSize(DimenIds.after_read_title_text_size));
        // Any non-zero finished value picks the finished heading.
        title.setText(ResourceUtils.getString(bookData.finished != 0? StringRes.after_read_finished_title : StringRes.after_read_unfinished_title));
        fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        fl.topMargin = ResourceUtils.getDimensionPixelOffset(DimenIds.after_read_vertical_margin);
        container.addView(title, fl);

        QBLinearLayout bottomLayout = new QBLinearLayout(getContext());
        fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(bottomLayout, fl);

        ClickableView storeBtn = new ClickableView(getContext());
        // Id 1 is the store button handled in onClick; the close button below uses id 3.
        storeBtn.setId(1);
        storeBtn.setText(ResourceUtils.getString(StringRes.after_read_store_button));
        storeBtn.setTextSize(ResourceUtils.getDimensionPixelOffset(DimenIds.after_read_button_text_size));
        storeBtn.setTextColorIds(ColorIds.after_read_button_text, ColorIds.after_read_button_text, ColorIds.after_read_button_text_pressed, 255);
        storeBtn.setOnClickListener(this);
        storeBtn.setBackgroundIds(ResIds.after_read_button_bg, 0, ResIds.after_read_button_bg, 0, ResIds.after_read_button_bg_pressed, 0xFF);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(DimenIds.after_read_button_height));
        ll.weight = 1;
        ll.topMargin = ResourceUtils.getDimensionPixelOffset(DimenIds.after_read_button_margin);
        ll.bottomMargin = ResourceUtils.getDimensionPixelOffset(DimenIds.after_read_vertical_margin);
        // The two buttons share the row by equal weight, with a fixed 32 pixels on each side of
        // the gap between them.
        ll.rightMargin = 32;
        ll.leftMargin = ResourceUtils.getDimensionPixelOffset(DimenIds.after_read_button_margin);
        bottomLayout.addView(storeBtn, ll);

        ClickableView closeBtn = new ClickableView(getContext());
        closeBtn.setId(3);
        closeBtn.setText(ResourceUtils.getString(StringRes.after_read_close_button));
        closeBtn.setTextSize(ResourceUtils.getDimensionPixelOffset(DimenIds.after_read_button_text_size));
        closeBtn.setTextColorIds(ColorIds.after_read_button_text, ColorIds.after_read_button_text, ColorIds.after_read_button_text_pressed, 0xFF);
        closeBtn.setOnClickListener(this);
        closeBtn.setBackgroundIds(ResIds.after_read_button_bg, 0, ResIds.after_read_button_bg, 0, ResIds.after_read_button_bg_pressed, 0xFF);
        ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(DimenIds.after_read_button_height));
        ll.topMargin = ResourceUtils.getDimensionPixelOffset(DimenIds.after_read_button_margin);
        ll.bottomMargin = ResourceUtils.getDimensionPixelOffset(DimenIds.after_read_vertical_margin);
        ll.rightMargin = ResourceUtils.getDimensionPixelOffset(DimenIds.after_read_button_margin);
        ll.weight = 1;
        ll.leftMargin = 32;
        bottomLayout.addView(closeBtn, ll);

        // Adds the web view or offline view after the heading and buttons, so it comes last in the
        // container.
        refreshContent();

        updateFlipMode();
    }

    @Override
    public void onClick(View view) {
        // Ids 1, 2 and 3 come from the store button, title bar and close button; 301 re-runs
        // refreshContent, which builds a new web view once the network is up.
        switch(view.getId())
        {
            case 301:
                refreshContent();
                break;
            case 1:
            {
                Activity activity = FunctionWindowManager.getInstance().getActivity(NovelProxyActivity.WINDOW_ID);
                if (activity instanceof NovelProxyActivity) {
                    ((NovelProxyActivity) activity).finishWithAnim(true, false);
                }

                // Source type 0 opens the built-in store address; any other value builds the store
                // URL from a string resource through the URL manager.
                String url = "qb://ext/novel/store";
                if(bookData.sourceType != 0)
                    url = NovelInterfaceImpl.getInstance().sContext.urlManager.buildUrl(ResourceUtils.getString(StringRes.novel_store_url), null);

                new OpenRequest(url).setFlags(1).setSource((byte) 39).open();

                // The stat tells unfinished (AKH13) from finished (AKH16) books.
                StatManager.getInstance().record(bookData.finished == 0? "AKH13" : "AKH16");
                break;
            }
            case 3:
            {
                StatManager.getInstance().record("AKH45");

                Activity activity = FunctionWindowManager.getInstance().getActivity(NovelProxyActivity.WINDOW_ID);
                if (activity instanceof NovelProxyActivity) {
                    ((NovelProxyActivity) activity).finishWithAnim(true, false);
                }
                break;
            }
            case 2:
            {
                Activity activity = FunctionWindowManager.getInstance().getActivity(NovelProxyActivity.WINDOW_ID);
                if (activity instanceof NovelProxyActivity) {
                    ((NovelProxyActivity) activity).finishWithAnim(true, false);
                }
                break;
            }
            default:
            {
                // Any other id goes to the listener the container holds under key 21; the
                // instanceof test also skips a null listener.
                final View.OnClickListener originalListener =
                        ((NovelContainer)getNativeContainer()).getClickListener(21);
                if (originalListener instanceof View.OnClickListener) originalListener.onClick(view);
                break;
            }
        }
    }
    /**
     * Vertical page mode disables the flipper's horizontal scroll and any other mode enables it;
     * the translations are reset so the page is not left offset by an earlier drag.
     */
    void updateFlipMode() {
        StatManager.getInstance().record(835);
        if (NovelInterfaceImpl.getInstance().sContext.getReadSettings().pageMode == ReaderSettings.PAGE_MODE_VERTICAL) {
            getNativeContainer().getViewFlipper().setHorizontalScroll(false);
        } else {
            getNativeContainer().getViewFlipper().setHorizontalScroll(true);
        }
        ViewAlphaUtils.setTranslationX(this, 0);
        ViewAlphaUtils.setTranslationY(this, 0);
    }
    /**
     * Both paging calls report nothing done.
     */
    public boolean pageDown(boolean flag) {
        return false;
    }
    public boolean pageUp(boolean flag) {
        return false;
    }
    public boolean canScrollVertically()
    {
        return true;
    }
    @Override
    public boolean canGoBack() {
        // Back navigation belongs to the web view's history; with no web view there is nowhere to
        // go back to.
        return afterReadView != null? afterReadView.canGoBack(): false;
    }
    @Override
    public void back(boolean flag) {
        if(afterReadView != null && afterReadView.canGoBack())
            afterReadView.goBack();
    }
    @Override
    public void onHide() {
        super.onHide();
        post(new PageSwitchTask());
    }
    @Override
    public void deactive() {
        super.deactive();
        getNativeContainer().addNativeContainerAnimationListeners(new PageSwitchTask());
    }
    /**
     * Removes and frees the web view, then nulls it so later calls skip it.
     */
    public void destroy() {
        if (afterReadView != null) {
            container.removeView(afterReadView);
            afterReadView.destroy();
            afterReadView = null;
        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int key = event.getKeyCode();
        int action = event.getAction();
        // Outside fast page mode 2, the volume keys go to BrowserStateManager, whose delegate
        // flips the reader forward when the clicked view has id ID_NEXT and backward otherwise.
        if (key == KeyEvent.KEYCODE_VOLUME_DOWN || key == KeyEvent.KEYCODE_VOLUME_UP) {
            // In fast page mode 2 the volume keys scroll this page and are always consumed, so the
            // volume does not change. Scrolling runs only on ACTION_DOWN and ACTION_MULTIPLE.
            if (SettingManager.getInstance().getFastPageMode() == 2) {
                if (action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_MULTIPLE) {
                    if (key == KeyEvent.KEYCODE_VOLUME_UP) {
                        // At the top (offset 0), volume up goes back in the container instead of
                        // scrolling.
                        if (!scrollToTop())
                            getNativeContainer().back(true);
                    } else
                        scrollDown();
                }
                return true;
            }
            View.OnClickListener delegate = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NovelInterfaceImpl.getInstance().sContext.readerController.flipPage(v.getId() == BrowserStateManager.ID_NEXT);
                }
            };
            // When BrowserStateManager does not consume the key, it falls through to the D-pad
            // checks and then to super.
            if (BrowserStateManager.getInstance().handleKeyEvent(event, true, delegate))
                return true;
        }

        // D-pad keys are consumed on key-down even when scrollDown cannot move further.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (!scrollToTop())
                        getNativeContainer().back(true);
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    scrollDown();
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void switchSkin() {
        // Only direct children that are SkinSwitchable are switched; the background comes from the
        // reader settings for this book.
        setBackgroundColor(NovelInterfaceImpl.getInstance().sContext.getReadSettings().getBackgroundColor(bookData.bookId));
        for(int i=0; i<getChildCount(); i++){
            View v = getChildAt(i);
            if(v instanceof com.tencent.mtt.uifw2.base.resource.SkinSwitchable)
                ((com.tencent.mtt.uifw2.base.resource.SkinSwitchable)v).switchSkin();
        }
    }
    @Override
    public int getTopOffset() {
        return 0;
    }
    public String getPageName() {
        return "NovelContentAfterPage";
    }
    protected boolean isSwipeEnabled()
    {
        return false;
    }
    /**
     * Both the animation end callback and the posted run use step: step 0 waits a pass, step 1
     * applies the flip mode, step 2 unregisters.
     */
    class PageSwitchTask
            implements ContainerPage.AnimationListener, Runnable
    {
        public int step;

        public void onAnimationStart()
        {
        }

        public void onAnimationUpdate(float progress, int flipType) {
        }

        /**
         * Acts only on the first end callback, while step is 0. A non-zero end state jumps to step
         * 2, so the posted run only unregisters and the flip mode is left alone.
         */
        public void onAnimationEnd(int state) {
            if (step == 0) {
                if (state != 0) {
                    step = 2;
                }
                post(this);
            }
        }

        @Override
        public void run() {
            StatManager.getInstance().record(834);
            if (step == 0) {
                // Reposts once more before acting, deferring the flip mode change by one more
                // queue pass.
                step = (1 + step);
                post(this);
            } else if (step == 1) {
                // Applies this page's mode only if it is still current after the switch; otherwise
                // horizontal scroll is restored for the other page.
                if (getNativeContainer().getCurrentPage() == NovelContentAfterPage.this)
                    updateFlipMode();
                else
                    enableHorizontalScroll();
                step = (1 + step);
                post(this);
            }else {
                // For a task that was only posted and never registered, this removal finds
                // nothing.
                getNativeContainer().mNativeContainerAnimationListeners.remove(this);
            }
        }
    }

    void enableHorizontalScroll(){
        getNativeContainer().getViewFlipper().setHorizontalScroll(true);
    }

    /**
     * Online, the web view is destroyed and recreated on every call, so reload and retry always
     * load afresh; offline, the existing web view is only hidden.
     */
    void refreshContent(){

        if(!Apn.isNetworkConnected()){
            if (noNetworkView == null) {
                // Sizes the offline view to the screen height minus the title bar, two vertical
                // margins, one button margin, the button height and a reserved height, so it fits
                // beside the heading and buttons.
                int errorHeight = DeviceUtils.getScreenHeight() - TitleBarView.TITLE_BAR_HEIGHT - ResourceUtils.getDimensionPixelOffset(DimenIds.after_read_vertical_margin) * 2 - ResourceUtils.getDimensionPixelOffset(DimenIds.after_read_button_margin) - ResourceUtils.getDimensionPixelSize(DimenIds.after_read_button_height) - ResourceUtils.getDimensionPixelSize(DimenIds.after_read_reserved_height);
                noNetworkView = new NovelNoNetworkView(getContext(), false, this, null, "", ResIds.no_network_image, true);

                noNetworkView.setContentMargins(0, 0);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, errorHeight);
                lp.gravity = Gravity.CENTER;

                container.addView(noNetworkView, lp);
            } else
                noNetworkView.setVisibility(View.VISIBLE);

            if(afterReadView != null)
                afterReadView.setVisibility(View.GONE);
        }else {
            if (afterReadView != null) {
                container.removeView(afterReadView);
                afterReadView.destroy();
            }

            afterReadView = new NovelAfterReadView(getContext(), buildAfterReadUrl(), this, bookData.sourceType, NovelInterfaceImpl.getInstance().sContext);
            afterReadView.hostPage = this;
            afterReadView.setJsListener(this);

            afterReadView.setBackgroundColor(0);

            // Keep the whole web view tree from taking focus in touch mode.
            if (afterReadView.webView != null) {
                // Breadth-first walk over the web view and all its descendants, turning off focus
                // in touch mode on each.
                LinkedList<View> viewList = new LinkedList(Arrays.asList(new QBWebView[]{afterReadView.webView}));
                while (!viewList.isEmpty()) {
                    View v = viewList.removeFirst();
                    v.setFocusableInTouchMode(false);
                    if (v instanceof ViewGroup) {
                        ViewGroup t = (ViewGroup) v;
                        for (int i = 0; i < t.getChildCount(); i++)
                            viewList.add(t.getChildAt(i));
                    }
                }
            }

            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            container.addView(afterReadView, fl);
            if(noNetworkView != null)
                noNetworkView.setVisibility(View.GONE);
        }

        // Content color variant 2 is used in night mode and 1 otherwise, looked up per book.
        container.setBackgroundColors(0, NovelInterfaceImpl.getInstance().sContext.getReadSettings().getContentColor(BrowserSettingHelper.getInstance().isNightMode()? 2: 1, bookData.bookId));

        container.requestLayout();

    }

    /**
     * The query is stripped from the configured base URL; when there is no config or the URL is
     * malformed, urlManager.getUrl(3) is used instead.
     */
    String buildAfterReadUrl(){
        String url = null;
        NovelSysConfig config = NovelInterfaceImpl.getInstance().sContext.getSysConfig();
        if(config != null){
            try{
                URL urlObj = new URL(config.afterReadUrl);
                url = UrlUtils.stripQuery(urlObj).toString();
            }catch (MalformedURLException e){
                url = NovelInterfaceImpl.getInstance().sContext.urlManager.getUrl(3);
            }
        }else {
            url = NovelInterfaceImpl.getInstance().sContext.urlManager.getUrl(3);
        }
        url = UrlUtils.addParamsToUrl(url, "bookid="+ bookData.bookId);
        url = UrlUtils.addParamsToUrl(url, "chapterid="+ bookData.chapterId);
        // isfinish is always 0 or 1, so a finished value of 3 is sent as 1.
        url = UrlUtils.addParamsToUrl(url, "isfinish="+ (bookData.finished == 0? 0: 1));

        // When the data manager returns no entry for this book, nocircle=1 is added.
        if(com.tencent.mtt.external.novel.engine.NovelDataManager.getInstance().queryBook(bookData.getBookKey(), bookData, false, false, false) == null)
            url = UrlUtils.addParamsToUrl(url, "nocircle=1");

        LogUtils.t("NovelContentAfterPage", "afterread url: " + url);
        return url;
    }

    /**
     * Offsets run from 0 at the top down to negative values. At -1500 with height 1000 this
     * scrolls to -500; at -400 it stops at 0. Returns false only when already at the top.
     */
    boolean scrollToTop(){
        int scrollY = container.getScrollOffset();
        if(scrollY < 0){
            container.scrollToOffset(Math.min(0, scrollY + container.getHeight()));
            return true;
        }
        return false;
    }

    /**
     * maxY is how far the content can scroll. Content 3000 and height 1000 give maxY 2000: offset
     * 0 goes to -1000, -1500 clamps to -2000, and at -2000 the sum is 0, so it returns false.
     */
    boolean scrollDown(){
        int scrollY = container.getScrollOffset();
        int maxY = container.getContentHeight() - container.getHeight();

        if(scrollY + maxY > 0){
            container.scrollToOffset(Math.max(-maxY, scrollY - container.getHeight()));
            return true;
        }

        return false;
    }
}
