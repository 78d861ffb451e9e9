/*
 * Runs as the main browser activity and gates input and lifecycle events on the boot state kept by
 * BrowserBootManager. Key events reach the current layer or superclass only once the main UI is
 * shown, and touches only while a splash is pending or boot is running. Lifecycle callbacks are
 * forwarded to the boot manager. An intent carrying from_bdtips, or an x86 device without
 * collect_cpuinfo, is handed to a separate activity instead, and that instance skips the boot
 * callbacks. getCurFragment never returns the superclass's null; it falls back to the registry's
 * default layer.
 */
package com.tencent.mtt;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowRegistry;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.BootSettings;
import com.tencent.mtt.boot.browser.BrowserBootManager;
import com.tencent.mtt.boot.browser.splash.SplashManager;
import com.tencent.mtt.browser.layer.BaseLayer;

public class MainActivity extends QbActivityBase {
    public static final String TAG = "MainActivity";

    /**
     * Read from getIntent on each call; it is false when the extra is absent.
     */
    private boolean isFromBdTips() {
        return getIntent().getBooleanExtra("from_bdtips", false);
    }

    /**
     * Forwards the launching intent as entrance_intent, with the block type and an explicit
     * package. It starts the activity through the application context and then finishes this one.
     * This file passes 2 for a from_bdtips launch and 1 for the x86 path.
     */
    private void launchBdTips(int block) {
        Intent intent = new Intent("com.tencent.mttkankan.action.BDTIPS");
        intent.putExtra("entrance_intent", getIntent());
        intent.putExtra("block_type", block);
        intent.setPackage("com.tencent.mttkankan");
        AppContext.getContext().startActivity(intent);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true marks the event consumed. Keys are therefore swallowed until the main UI
        // is shown, and also whenever the current layer handles them.
        if(BrowserBootManager.getInstance().isMainShown() && !getCurFragment().handleKeyEvent(event)) {
            return super.dispatchKeyEvent(event);
        }else{
            return true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches pass through only while a splash is pending or boot is running, and only if the
        // current layer did not consume them.
        if((BrowserBootManager.getInstance().hasPendingSplash() || BrowserBootManager.getInstance().isRunning())&&!getCurFragment().handleTouchEvent(ev)) {
            return super.dispatchTouchEvent(ev);
        }else{
            return true;
        }
    }

    @Override
    public BaseLayer getCurFragment() {
        // The fallback lets callers in this class use the result without null checks.
        BaseLayer bfm = super.getCurFragment();
        if(bfm == null)
            bfm = FunctionWindowRegistry.getInstance().getDefaultFragment();
        return bfm;
    }

    @Override
    public UIType getUIType() {
        return UIType.MAIN;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the superclass for bdtips launches and while boot is running. Otherwise
        // they go to the splash view only when it is ready and the splash type is 4; in every
        // other case they are dropped.
        if(isFromBdTips()){
            super.onActivityResult(requestCode, resultCode, data);
        }else if(!BrowserBootManager.getInstance().isRunning()){
            if(SplashManager.getInstance().getSplashView().isReady() && SplashManager.getInstance().getSplashType() == 4){
                // The mask keeps the low 16 bits of the request code, so 0x10003 arrives as 3.
                SplashManager.getInstance().getSplashView().onActivityResult(requestCode&0xFFFF, resultCode, data);
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While boot is not running and a splash type is set, the screen stays locked to portrait
        // after any configuration change.
        if(!BrowserBootManager.getInstance().isRunning() && SplashManager.getInstance().getSplashType() != 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The main-process flag is set before anything else, including super.onCreate.
        ThreadUtils.setIsMainProcess(true);

        super.onCreate(savedInstanceState);
        if(isFromBdTips()) {
            launchBdTips(2);
        }else if(getIntent().getBooleanExtra("collect_cpuinfo", false)
                || !BootSettings.getInstance().isX86()) {
            // The activity is attached and boot begins only when checkShuttingStatus returns
            // false. It receives whether boot has already started.
            if (!checkShuttingStatus(!BrowserBootManager.getInstance().isNotStarted())) {
                FunctionWindowManager.getInstance().attachActivity(this);
                BrowserBootManager.getInstance().onFirstActivity(this);
                BootSettings.getInstance().setRotate(2);
            }
        }else{
            launchBdTips(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bdtips instances finish during onCreate without starting boot, so they do not report to
        // the boot manager.
        if(!isFromBdTips()) {
            BrowserBootManager.getInstance().onActivityDestroy((Activity) this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(BrowserBootManager.getInstance().isMainShown() && !BrowserBootManager.getInstance().hasPendingSplash() && !getCurFragment().handleKeyDown(keyCode, event)) {
            return super.onKeyDown(keyCode, event);
        }else{
            return true;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(BrowserBootManager.getInstance().isMainShown() && !BrowserBootManager.getInstance().hasPendingSplash() && !getCurFragment().handleKeyUp(keyCode, event)) {
            return super.onKeyUp(keyCode, event);
        }else{
            return true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The intent is processed before the superclass, the current layer and the boot manager
        // see it.
        ActivityUtils.processIntent(intent);
        super.onNewIntent(intent);
        getCurFragment().onNewIntentExtras(intent.getExtras());
        BrowserBootManager.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(!isFromBdTips()) {
            BrowserBootManager.getInstance().onActivityPause(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The current layer is refreshed each time the activity comes back from stopped.
        getCurFragment().refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!isFromBdTips()) {
            BrowserBootManager.getInstance().onActivityResumed(this);
        }
    }

    @Override
    public boolean onSearchRequested() {
        return getCurFragment().onSearchRequested();
    }

    @Override
    protected boolean shouldTintSystemBarColor() {
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(!isFromBdTips()) {
            // A stop is reported through onActivityDestroy, the same callback that onDestroy uses.
            BrowserBootManager.getInstance().onActivityDestroy(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(!isFromBdTips()) {
            // Layout flags are applied again on every focus change, gained or lost.
            DeviceUtils.setLayoutFlags(getWindow());
            getCurFragment().setWindowFocus(hasFocus);
            BrowserBootManager.getInstance().onHomeVisible(hasFocus);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent means the XML root's layout parameters are not applied. The
        // view then goes through setContentView(View).
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }
}
