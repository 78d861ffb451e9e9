/*
 * A full-screen search panel that stacks search pages, turns typed text or URLs into a browser
 * search, a page load or an activity launch, and then tears itself down. Pages come from
 * PageFactory and sit in a Vector whose last element is the active page, and their content views
 * are added to and removed from this frame in step with that list. The mode set at construction
 * decides, through isMainMode, whether results go to the running browser engine or to MainActivity
 * through an Intent, and which fromWhere value a search reports. Input that begins with cmd: goes
 * to handleCommand before any search or load. dismiss can be delayed through a Handler message,
 * and a search or URL load that is carried out schedules it 250 ms later.
 */
package com.tencent.mtt.search.panel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.boot.browser.splash.SplashManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.page.BrowserWindowManager;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.theme.ThemeManager;
import com.tencent.mtt.external.lightapp.LightAppLauncher;
import com.tencent.mtt.external.market.inhost.MarketConfig;
import com.tencent.mtt.external.search.ui.res.SearchDimens;
import com.tencent.mtt.search.data.SearchSession;
import com.tencent.mtt.search.data.model.SearchKeyword;
import com.tencent.mtt.search.guide.SearchGuideManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

import java.util.ArrayList;
import java.util.Vector;

public class SearchPanel extends QBFrameLayout
        implements android.os.Handler.Callback, SearchHost {
    /**
     * Launch intent of the hosting screen, set from outside. Its extras, such as KEY_PID,
     * fromWhere and shortcut_type, decide which stat events are recorded, and they are copied into
     * launched activities.
     */
    public Intent intent;
    private SearchPage currentPage;
    private Vector<SearchPage> pages;
    private TranslateAnimation slideAnimation = null;
    private DismissListener dismissListener;
    private Context context;
    private Handler handler;
    /**
     * Holds the page being closed only until its view is removed, which happens after the new top
     * page is activated.
     */
    private SearchPage removedPage;
    /**
     * Panel mode: 0, 2, 3 and 4 count as main mode, and 2 to 4 also choose the fromWhere byte used
     * by search.
     */
    private int mode;
    private PageFactory pageFactory;
    private SearchSession session;
    private SuggestController controller;
    /**
     * Origin string from the caller, passed to the browser engine's search. It is separate from
     * the byte from parameters of the search methods.
     */
    private String from;

    public SearchPanel(final Context context, final int mode, String from) {
        super(context);
        this.context = context;
        this.mode = mode;
        this.from = from;
        setClickable(true);
        this.handler = new Handler(this);
        this.pages = new Vector<SearchPage>();
        this.pageFactory = new PageFactory(this);
        // The session receives !isMainMode(), is started here and is finished in dismiss.
        this.session = new SearchSession(!this.isMainMode());
        this.session.start();
        this.controller = new SuggestController(this.context, this);
    }

    /**
     * Returns true when the text is one of the cmd: commands, so callers stop without a search or
     * load; null or other text returns false. For "cmd:mkt 3" the prefix and its space are removed
     * and MarketConfig.envType becomes 3. Text that Byte.valueOf rejects, such as "cmd:mkt x" or
     * "cmd:mkt 300", leaves envType unchanged but still counts as a command. cmd:mkt and cmd:cmd
     * match by prefix, the other two only exactly.
     */
    public static boolean handleCommand(String url) {
        boolean isCommand = true;
        if (url != null && url.startsWith("cmd:mkt")) {
            try {
                MarketConfig.envType = Byte.valueOf(url.replace("cmd:mkt ", ""))
                        .byteValue();
            } catch (NumberFormatException e) {
            }

        } else if (url != null && url.startsWith("cmd:cmd")) {
            ThemeManager.getInstance().update(0, "sogou-page", 1);
        } else if ("cmd:getsplash".equals(url)) {
            SplashManager.getInstance().requestSplash(false);
        } else if ("cmd:gametoken".equals(url)) {
            // Replaces the stored tokens of the type-3 account with fixed text and saves it. The
            // toast appears even when no such account exists.
            AccountInfo info = AccountManager.getInstance()
                    .getAccountInfo(3);
            if (info != null) {
                info.A2 = "test";
                info.skey = "test";
                info.access_token = "test";
                AccountManager.saveAccountInfo(info);
            }
            Toast.makeText(AppContext.getContext(), "用户Token已修改", Toast.LENGTH_LONG).show();
        } else {
            isCommand = false;
        }
        return isCommand;
    }

    private void fadeIn() {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(250);
        this.startAnimation(anim);
    }

    @Override
    public SearchSession getSession() {
        return this.session;
    }

    /**
     * Puts the factory's page for this type on top of the stack, attaches its view and makes it
     * current. If the factory returns a page already in the stack, that page is only dropped from
     * the list: its view stays attached and currentPage is left unchanged.
     */
    @Override
    public void togglePage(int type) {
        SearchPage page = this.pageFactory.getPage(this.context,
                type);

        if (page != null) {
            if (this.pages.contains(page)) {
                this.pages.remove(page);
            } else {
                this.pages.add(page);
                this.currentPage = page;
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                this.addView(this.currentPage.getContentView(), lp);
                page.onActive();
            }
        }
    }

    /**
     * With at most one stacked page, the whole panel is dismissed at once. Otherwise the page is
     * deactivated, the new last element becomes current and active, and only then is the closed
     * page's view removed.
     */
    @Override
    public void closePage(SearchPage page) {
        if (page != null) {
            if (this.pages.size() <= 1)
                this.dismiss(false, 0);
            else {
                this.pages.remove(page);
                page.onInactive();
                this.removedPage = page;
                // The list held at least two pages before the removal, so lastElement finds a page
                // and does not throw.
                this.currentPage = this.pages.lastElement();
                if (this.currentPage != null)
                    this.currentPage.onActive();
                if (this.removedPage != null) {
                    this.removeView(this.removedPage.getContentView());
                    this.removedPage = null;
                }
            }
        }
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void search(String url) {
        // the "fromWhere" value depends on the panel mode
        byte from = 24;
        // For example, mode 3 reports 50, and mode 0 or 1 keeps 24. Mode 4 is the last case, so it
        // needs no break.
        switch (this.mode) {
            case 2:
                from = 8;
                break;
            case 3:
                from = 50;
                break;
            case 4:
                from = 49;
        }
        doSearch(url, from);
    }

    @Override
    public void openUrl(String url, byte from) {
        if (handleCommand(url))
            return;
        if (this.isMainMode()) {

            new OpenRequest(url).setOpenType(1).setFromWhere(from).dispatch();

        } else {
            if (!TextUtils.isEmpty(UrlUtils.getSchema(url))
                    && UrlUtils.getSchema(url).equals(
                    "mttlightapp://")) {
                LightAppLauncher.launch(url);
            } else {
                Uri uri = Uri.parse(url);
                Intent i = new Intent("com.tencent.QQBrowser.action.VIEW_IN_VALID_WND", uri);
                i.setClass(this.context, MainActivity.class);
                if (this.intent != null && this.intent.getExtras() != null)
                    i.putExtras(this.intent.getExtras());
                if (this.intent != null
                        && !TextUtils.isEmpty(this.intent.getStringExtra("KEY_PID")))
                    i.putExtra("internal_back", true);
                else
                    i.putExtra("internal_back", true);
                // A fromWhere extra on the hosting intent takes priority over the from argument.
                // getByteExtra falls back to from only when the stored value is missing or is not
                // a byte.
                i.putExtra("fromWhere", this.intent != null
                        && this.intent.hasExtra("fromWhere") ? this.intent.getByteExtra(
                        "fromWhere", from) : from);
                i.putExtra("login_type", 10);
                // NEW_TASK lets startActivity work when the panel's context is not an Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(i);
            }

        }
        this.dismiss(false, 250);

    }

    /**
     * Optionally fades in over 250 ms, switches the system bar to the search panel colour, then
     * pushes the page for type -1 through togglePage.
     */
    public void show(boolean isAnimation) {
        if (isAnimation)
            fadeIn();
        MainActivity mainActivity = FunctionWindowManager.getInstance().getMainActivity();
        if (mainActivity != null && mainActivity.getSystemBarColorManager() != null) {
            mainActivity.getSystemBarColorManager().applySearchPanelColor();
        }

        this.togglePage(-1);
    }

    @Override
    public void dismiss(boolean hasAnim, long delay) {
        // A positive delay only reschedules message 100, so a second delayed call restarts the
        // wait, and handleMessage later calls back with delay 0.
        if (delay > 0) {
            handler.removeMessages(100);
            handler.sendEmptyMessageDelayed(100, delay);
        } else {
            // The immediate path first drops any pending message 100, so the teardown does not run
            // a second time. Pages are deactivated and the input method hidden while the views
            // still exist; then views, list and session are cleared. In main mode the browser
            // window and system bar are restored before the listener hears onDismiss.
            handler.removeMessages(100);
            for (SearchPage page : this.pages)
                page.onInactive();
            if (this.currentPage != null)
                this.currentPage.getInputBar().hideInputMethod();
            this.removeAllViews();
            this.pages.clear();
            if (this.session != null)
                this.session.finish();
            if (this.isMainMode()) {
                BrowserWindowManager.getInstance().onSearchPanelDismissed();
                MainActivity mainActivity = FunctionWindowManager.getInstance().getMainActivity();
                if (mainActivity != null && mainActivity.getSystemBarColorManager() != null) {
                    mainActivity.getSystemBarColorManager().restoreDefaultColor();
                }
            }
            if (this.dismissListener != null)
                this.dismissListener.onDismiss();
        }
    }

    /**
     * Clears whatever the caller collected before adding this panel's focusables, so a focus
     * search finds only views inside the panel.
     */
    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        views.clear();
        super.addFocusables(views, direction, focusableMode);
    }

    @Override
    public SuggestHost getController() {
        return this.controller;
    }

    /**
     * Empty or null input returns at once, and cmd: input runs as a command. Otherwise the trimmed
     * text gets the current page's keyword appended after a space, so "news" with keyword "sports"
     * becomes "news sports". Stat events follow the hosting intent's KEY_PID and shortcut_type
     * extras. Main mode searches through the browser engine with flags 2|32, which is 34, and the
     * incognito setting; other modes send the query to MainActivity in the "quary" extra.
     */
    @Override
    public void doSearch(String url, byte from) {
        if (TextUtils.isEmpty(url))
            return;
        String text = url.trim();
        if (handleCommand(text))
            return;
        if (this.currentPage != null) {
            SearchKeyword keyword = this.currentPage.getKeyword();
            String key = keyword == null ? ""
                    : keyword.text;
            if (!TextUtils.isEmpty(key))
                text = text + " " + key;
        }

        if (this.intent != null
                && "notification".equals(this.intent.getStringExtra("KEY_PID"))) {

            StatManager.getInstance().recordEvent("N450");
        } else if (this.intent != null
                && "baiduNative".equals(this.intent.getStringExtra("KEY_PID"))) {
            /*
             * 百度native广告 搜索框搜索行为记录
             */
            StatManager.getInstance().recordEvent("AWND022");
        } else if (this.intent != null
                && ("widgeta".equals(this.intent.getStringExtra("KEY_PID")) ||
                "widgetb".equals(this.intent.getStringExtra("KEY_PID")))) {
            StatManager.getInstance().recordEvent("AINW1");
        }

        if (this.intent != null
                && this.intent.hasExtra("shortcut_type")) {
            StatManager.getInstance().recordEvent("H71");
        }

        if (this.isMainMode()) {
            BrowserEngine.getInstance().search(
                    text,
                    from,
                    2 | 32,
                    AppSettings.getInstance().getBoolean(
                            "key_incongnito",
                            false), this.from);
            // The window's guide asks for words that follow the search, shown over its results.
            SearchGuideManager guide = TabWindowManager.getInstance().getCurrentWindow().getSearchGuideManager();
            guide.queryGuide(text);
            guide.delayedUpdate(text);
        } else {
            Intent i = new Intent("com.tencent.mttkankan.action.SEARCH");

            i.putExtra("quary", text);

            i.setClass(this.context, MainActivity.class);
            if (this.intent != null && this.intent.getExtras() != null)
                i.putExtras(this.intent.getExtras());

            // internal_back is false when the hosting intent carries a non-empty KEY_PID, and true
            // otherwise.
            if (this.intent != null
                    && !TextUtils.isEmpty(this.intent.getStringExtra("KEY_PID")))
                i.putExtra("internal_back", false);
            else
                i.putExtra("internal_back", true);

            i.putExtra("fromWhere", this.intent != null
                    && this.intent.hasExtra("fromWhere") ? this.intent.getByteExtra(
                    "fromWhere", from) : from);
            i.putExtra("login_type", 10);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(i);

        }
        this.dismiss(false, 250);

    }

    @Override
    public SearchPage getCurrentPage() {
        return this.currentPage;
    }

    /**
     * Only modes 0, 2, 3 and 4 are main. Mode 1, or any other value, routes results to
     * MainActivity through intents instead of the browser engine.
     */
    @Override
    public boolean isMainMode() {
        return this.mode == 0
                || this.mode == 2
                || this.mode == 3
                || this.mode == 4;
    }

    /**
     * Back and menu key-downs go straight to this panel's onKeyDown and skip the child views.
     * Other events take the normal dispatch, where an exception is swallowed and reported as not
     * handled.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
                return this.onKeyDown(event.getKeyCode(), event);
            }
        }
        try {
            return super.dispatchKeyEvent(event);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * A touch-down below the input bar's height that the current page reports as outside hides the
     * keyboard, and the event is still dispatched afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && event.getY() > ResourceUtils.getDimension(SearchDimens.inputBarHeight)
                && this.currentPage != null
                && this.currentPage.isTouchOutside(event)) {
            this.currentPage.getInputBar().hideInputMethod();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Message 100 is the delayed dismiss posted by dismiss, and every message returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 100: {
                this.dismiss(false, 0);
                break;
            }
        }
        return false;
    }

    /**
     * Back closes the current page, which dismisses the panel when it is the last one. Back and
     * menu return true; other keys return the superclass result.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK)
            this.closePage(this.currentPage);
        else if (keyCode == KeyEvent.KEYCODE_MENU)
            ; // the menu key is consumed without action
        else
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    /**
     * Called once at the end of each immediate teardown, after pages, views and session are
     * cleared.
     */
    public interface DismissListener {
        public abstract void onDismiss();
    }
}
