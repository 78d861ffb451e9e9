/*
 * Handles key, touch, lifecycle and configuration events for the main browser window.
 * BrowserEngine gets the first chance at keys. onKeyDown only records that back or menu went down,
 * and onKeyUp acts on them: a second back press within two seconds exits, and menu goes either to
 * the current page or to the browser menu. Touches pass from WindowController to WindowHost and
 * then to the default dispatch. onCreate records the orientation and keyboard state, and
 * onConfigurationChanged compares new values against them so it reacts only to real changes.
 */
package com.tencent.mtt.browser.page;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.mtt.AppLifecycle;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.page.NativePage;
import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.BootManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.file.FileManager;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.push.service.PushManager;
import com.tencent.mtt.browser.setting.theme.ThemeManager;
import com.tencent.mtt.external.viewstate.impl.ViewStateManager;
import com.tencent.mtt.external.setting.inhost.InHostSettings;

public class BrowserWindow extends BaseWindow {

    /**
     * Last orientation seen; set in refreshAccountInfo and updated only when
     * onConfigurationChanged sees a different value.
     */
    public int orientation;

    /**
     * Last hard-keyboard visibility seen, compared against incoming configurations in
     * onConfigurationChanged.
     */
    private int hardKeyboardState;

    boolean pendingFlag = false;

    /**
     * Set only in refreshAccountInfo and never cleared here; onRestart reads it to decide whether
     * to call onPause.
     */
    private boolean shouldExit = false;

    /**
     * Returns true only for the four D-pad direction keys.
     */
    private static boolean isNavigationKey(int keyCode) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Records the current configuration as the baseline for onConfigurationChanged, then tests one
     * bit of the launching intent's flags to decide shouldExit.
     */
    void refreshAccountInfo() {
        orientation = getResources().getConfiguration().orientation;
        hardKeyboardState = getResources().getConfiguration().hardKeyboardHidden;
        if ((getIntent().getFlags() & 0x40000000) == 0x40000000) {
            shouldExit = true;
        }
    }

    /**
     * Always returns true.
     */
    @Override
    public boolean shouldInterceptBack() {
        return true;
    }

    /**
     * Forwards the mode value unchanged to BrowserEngine; onStop passes 20.
     */
    public void applyWindowMode(int p) {

        BrowserEngine.getInstance().setWindowMode(p);
    }

    /**
     * Request codes 1 and 101 through 107 go to FileManager first. Every result, including those,
     * is then also passed to FunctionWindowManager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            case 1:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
                FileManager.getInstance().onActivityResult(getActivity(), requestCode, resultCode, intent);
                break;
            default:
                break;
        }

        FunctionWindowManager.getInstance().onActivityResult(requestCode, resultCode, intent);

    }

    /**
     * The intent is checked before super.onCreate. The configuration baseline is captured after
     * the activity has been registered with AppLifecycle.
     */
    @Override
    public void onCreate(Bundle bundle) {
        ActivityUtils.checkIntent(getIntent());
        super.onCreate(bundle);
        AppLifecycle.getInstance().setActivity(getActivity());
        refreshAccountInfo();
    }

    /**
     * Empty hook; onResume calls it after super.onResume.
     */
    void onReady() {
    }


    /**
     * The mask view is removed on every visibility change. The tab check and the push notification
     * only happen once the browser has started.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        QbActivityBase activity = getQbActivity();
        if (activity != null)
            activity.removeMaskView(false);
        if (BootManager.getInstance().isBrowserStarted()) {
            BrowserEngine.getInstance().getHandler().sendEmptyMessage(BrowserEngine2.MSG_ENSURE_TAB);
            PushManager.getInstance().onBrowserShown();
        }
    }

    /**
     * Returns true for every key not passed to super. When InHostSettings is active or the engine
     * handles the key, nothing else happens. Back and menu only set flags here, and onKeyUp
     * ignores a key-up that has no matching flag.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (InHostSettings.isActive || BrowserEngine.getInstance().onKeyDown(keyCode, event)) {
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                backKeyDown = true;
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                menuKeyDown = true;
            } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                if (MultiWindowManager.isShowing())
                    MultiWindowManager.getInstance().hide();
                ViewStateManager.getInstance().setState(0, true, false);
            } else {
                result = super.onKeyDown(keyCode, event);
            }

        }
        return result;
    }

    /**
     * While the multi-window view or the menu is showing, D-pad arrows return false without
     * reaching super, so the default dispatch never sees them; all other keys not taken by the
     * engine go to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isProcessed = false;
        if (BrowserEngine.getInstance().dispatchKeyEvent(event))
            isProcessed = true;
        else {
            boolean mulwin = MultiWindowManager.isShowing();
            boolean showmenu = BrowserMenu.isShowing();
            int iKeyCode = event.getKeyCode();
            if ((mulwin || showmenu) && isNavigationKey(iKeyCode)) {
                isProcessed = false;
            } else
                return super.dispatchKeyEvent(event);
        }
        return isProcessed;
    }

    /**
     * Returns true whenever either controller consumes the touch; otherwise the result of the
     * default dispatch is returned.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean conusmed = false;
        conusmed = WindowController.getInstance().handleTouchEvent(event);
        if (!conusmed) {
            conusmed = WindowHost.getInstance().handleTouchEvent(event);
            if (!conusmed)
                return super.dispatchTouchEvent(event);
        }
        return true;
    }

    private boolean menuKeyDown = false;
    private boolean backKeyDown = false;

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 until the first
     * press.
     */
    long lastBackPressTime = 0;

    /**
     * Every key-up is counted by StatManager first, even when the engine then handles it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        StatManager.getInstance().statKey(keyCode);

        if (BrowserEngine.getInstance().onKeyUp(keyCode, event)) {
        } else if (keyCode == KeyEvent.KEYCODE_BACK && backKeyDown) {
            // Example: with lastBackPressTime 0, the first press shows the hint and stores time T.
            // A press at T+1500 exits. A press at T+2500 shows the hint again and resets the
            // timer.
            if (System.currentTimeMillis() - lastBackPressTime < 2000) {
                BrowserEngine.getInstance().exit();
            } else {
                lastBackPressTime = System.currentTimeMillis();
                TipsToast.show("再次点击将退出QQ热点", 0);
            }
            backKeyDown = false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU && menuKeyDown) {
            WindowHost windowHost = WindowHost.getInstance();
            if (windowHost != null) {
                WebPageView webPageView = windowHost.getCurrentPageView();

                // A page view that consumes menu returns here before menuKeyDown is cleared.
                if (webPageView != null && webPageView.consumesMenuKey())
                    return true;

                if (webPageView != null) {
                    WebPage currentPage = webPageView.getCurrentPage();
                    // Only a ContainerPage can hand the menu key to its inner native page.
                    if (currentPage != null && currentPage instanceof ContainerPage) {
                        NativePage page = ((ContainerPage) currentPage).getCurrentPage();
                        if (page != null && page.interceptsMenuKey()) {
                            page.onMenuKey();
                            return true;
                        }
                    }
                }

                // The hard-menu state is set before the menu is shown. If WindowHost is null,
                // nothing happens and true is still returned.
                BrowserMenu.getInstance().setHardMenuKeyState(true);
                BrowserEngine.getInstance().showMenu(true);
                menuKeyDown = false;
            }
        } else
            result = super.onKeyUp(keyCode, event);

        return result;
    }

    @Override
    public void onStop() {
        // The window mode is switched before the superclass stops.
        applyWindowMode(20);
        super.onStop();
    }

    @Override
    public void onPause() {
        // Exceptions from notifyPause are swallowed so super.onPause still runs.
        try {
            BootManager.getInstance().notifyPause(2);
        } catch (Exception ex) {
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.onReady();
    }

    @Override
    public void onEnterForeground() {
        super.onEnterForeground();
        // Theme and window-state notifications are sent only while InHostSettings is active. The
        // activity is registered with AppLifecycle again on every entry to the foreground.
        if (InHostSettings.isActive) {
            ThemeManager.getInstance().notifySettingChanged(null, 5, 2);
            WindowController.getInstance().notifyStateChanged(null, 128);
        }
        AppLifecycle.getInstance().setActivity(getActivity());
    }

    @Override
    public void onLeaveForeground() {
        super.onLeaveForeground();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new screen size is read after the orientation change and passed to WindowHost
        // together with the activity.
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            int newW = DeviceUtils.getScreenWidth();
            int newH = DeviceUtils.getScreenHeight();
            WindowHost.getInstance().onScreenSizeChanged(newW, newH, getActivity());
        }

        // Every keyboard change is stored, but the theme is notified only when the hard keyboard
        // becomes exposed.
        if (newConfig.hardKeyboardHidden != hardKeyboardState) {
            hardKeyboardState = newConfig.hardKeyboardHidden;
            if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
                ThemeManager.getInstance().notifySettingChanged(null, 6, 1);
            }
        }
    }

    @Override
    public void onLowMemory() {
        // The statistic is recorded before super.onLowMemory, and the engine is notified after it.
        StatManager.getInstance().stat(5202);

        super.onLowMemory();
        BrowserEngine.getInstance().onLowMemory();
    }

    /**
     * Resets the view state to 0 and always reports the press as handled.
     */
    @Override
    public boolean onBackPressed() {
        ViewStateManager.getInstance().setState(0, false, false);
        return true;
    }

    @Override
    public void onRestart() {

        super.onRestart();
        // When shouldExit was set at creation, onPause is called directly right after the restart.
        if (shouldExit) {
            this.onPause();
        }
    }
}
