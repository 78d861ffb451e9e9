/*
 * Hosts a document reader inside a function window. The host's extras bundle drives initReader,
 * which sets an empty content frame, hides the title buttons and has a dynamically loaded
 * IReaderFileProxy fill that frame, passing this window as its ReaderHost. The static sTopWindow
 * tracks the latest window that used this class's releaseCurrent. Opening such a window suspends
 * the previous one, which rebuilds its reader from its saved bundle on its next onStart. The
 * window flags read at construction are put back on resume, on destroy, and on a back press the
 * reader does not handle.
 */
package com.tencent.mtt.external.reader.dex.inhost;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mtt.base.functionwindow.FunctionWindow;
import com.tencent.mtt.base.functionwindow.FunctionWindowCallback;
import com.tencent.mtt.base.functionwindow.FunctionWindowHost;
import com.tencent.mtt.base.functionwindow.FunctionWindowParams.ButtonConfig;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.module.ModuleLoader;
import com.tencent.mtt.browser.module.ModuleManager;
import com.tencent.mtt.browser.page.GestureManager;
import com.tencent.mtt.browser.setting.skin.SkinChangeEvent;
import com.tencent.mtt.browser.setting.skin.SkinChangeListener;
import com.tencent.mtt.browser.setting.theme.SkinManager;
import com.tencent.mtt.browser.setting.theme.ThemeSettings;
import com.tencent.mtt.external.Resources;
import com.tencent.mtt.external.reader.ReaderStatistic;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

import java.util.FormatterClosedException;
import java.util.IllegalFormatException;

public class ReaderWindow extends FunctionWindow implements FunctionWindowCallback, ThemeSettings.Listener, SkinChangeListener, ReaderHost
{
    /**
     * Shared by every instance; onDestroy clears it only while it still points at the closing
     * window.
     */
    public static ReaderWindow sTopWindow = null;
    
    public FunctionWindowHost mController = null;

    protected Context mContext = null;

    /**
     * Set by onStop so the next onStart resizes the proxy, unless that start instead rebuilds a
     * suspended reader.
     */
    boolean mPendingScreenChange = false;
    
    IReaderFileProxy mReaderProxy;
    Bundle mBundle;
    boolean mFromWeChat = false;
    
    /**
     * Order matters: the flags are saved before initReader and applyWindowFlags change them, so
     * restoreSavedFlags returns the host's own flags. initReader calls the overridable createProxy
     * and releaseCurrent from inside this constructor, so a subclass override runs before that
     * subclass's own instance fields are initialised.
     */
    public ReaderWindow(Context context, FunctionWindowHost controller)
    {
        mContext = context;
        mController = controller;
        loadSavedFlags();
        controller.setActive(true);
        
        this.initReader(mController.getExtras());
        this.applyWindowFlags();
        // Paired with removeSkinListener in onDestroy.
        SkinManager.getInstance().addSkinListener(this);
    }

    /**
     * Set when another window suspends this one; together with mInfoReceived it decides in onStart
     * whether the reader is rebuilt from mBundle.
     */
    boolean mRestoring = false;
    boolean mInfoReceived = false;
    
    void loadSavedFlags()
    {
        mSavedFlags = mController.getWindowFlags();
    }
    
    public void startBusiness()
    {
    }

    public void applyMode(int mode)
    {
        mController.setWindowMode(mode, 1);
        
    }

    public void forwardResult(int requestCode, Intent result)
    {
        mController.setResult(requestCode, result);        
    }

    
    void initReader(Bundle bundle)
    {
        // A null bundle is ignored entirely, leaving the current proxy and sTopWindow untouched.
        if (bundle != null)
        {
            // Runs first, so the previous top window gives up its proxy, or this window drops its
            // own, before a new proxy is created.
            releaseCurrent();
            
            // True when key_reader_from is 6 (a missing key counts as 3) or ChannelID equals the
            // literal package name; the non-short-circuit | evaluates both sides.
            mFromWeChat = bundle.getInt("key_reader_from", 3) == 6
                    | "com.tencent.mm".equals(bundle.getString("ChannelID"));
            // Stored before createProxy, because the loader's constructor arguments capture
            // mBundle at that moment; a suspended window also rebuilds from it in onStart.
            mBundle = bundle;
            QBFrameLayout contentView = new QBFrameLayout(mContext);
            mController.setContentView(contentView, mController.getContentLayoutParams());
            
            // One ButtonConfig, invisible and disabled, serves both title buttons.
            ButtonConfig lbtn = new ButtonConfig();
            lbtn.visible = false;
            lbtn.enabled = false;
            mController.setTitleButtons(lbtn, lbtn);
            createProxy(contentView);
            if (mReaderProxy == null)
                resumeReader();
        }
    }
       
    public void attachView(View view)
    {
        // Replaces the title with the given view, built from the same hidden-button config as
        // initReader, then refreshes the bar so the view shows at once.
        ButtonConfig lbtn = new ButtonConfig();
        lbtn.visible = false;
        lbtn.enabled = false;
        mController.setTitleView(view, mController.buildTitleParams(lbtn));
        mController.refreshTitleBar();
    }
       
    protected void createProxy(QBFrameLayout parentView)
    {
        // newInstance is looked up with the parameter types Bundle, FrameLayout and ReaderHost,
        // and called with mBundle, the new content frame and this window.
        ModuleLoader<IReaderFileProxy> moduleLoader = new ModuleLoader<IReaderFileProxy>(
                "reader_impl_dex.jar", "com.tencent.mtt.external.reader.dex.proxy.FileReaderProxy",
                "newInstance", "20160721_155829", 
                new Class[] {Bundle.class, FrameLayout.class, ReaderHost.class}, new Object [] {mBundle, parentView, this});
        String libName = moduleLoader.getLibInfo().jarFileName;
        
        // When ModuleManager already has a class loader for the jar, the proxy is fetched without
        // a memory check; otherwise API 14 and above load directly, and older versions go through
        // checkMinMemory.
        if(ModuleManager.findClassLoader(libName) != null)
        {
            mReaderProxy = moduleLoader.accessInterface();
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                mReaderProxy = moduleLoader.accessInterface();
            }
            else
            {
                // checkMinMemory assigns mReaderProxy itself when memory is sufficient; a true
                // result means it did not, so the proxy stays null.
                if(checkMinMemory(moduleLoader))
                    mReaderProxy = null;

            }
        }
    }
    
    // 8M
    boolean checkMinMemory(ModuleLoader<IReaderFileProxy> moduleLoader)
    {
        boolean minFree = false;
        ReaderStatistic report = ReaderStatistic.create(-1, "FileReaderController", "checkMinMemory", "unknown");
        long threshold = 0;
        long availMem = 0;

        ActivityManager.MemoryInfo memoryinfo = new ActivityManager.MemoryInfo();
        ActivityManager activitymanager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (activitymanager != null) {
            activitymanager.getMemoryInfo(memoryinfo);
            threshold = memoryinfo.threshold;
            availMem = memoryinfo.availMem;
            if (memoryinfo.lowMemory && availMem < 8388608)
                minFree = true;
        }
        
        // A statistic is sent only under low memory; format exceptions are swallowed so a
        // formatting failure does not stop the load.
        if(memoryinfo.lowMemory)
      	{
            try {
                report.report(null, 900, 
                        String.format("FileReaderController::checkMinMemory:threshold=%d,availMem=%d,minFree=%b", 
                                threshold, availMem, minFree ));
            } catch (IllegalFormatException e) {
            } catch (FormatterClosedException e) {
            }
      	}
      	
      	if (!minFree)
      	{
    		mReaderProxy = moduleLoader.accessInterface();
            try {
                // %h prints the proxy's hash code in hex, or "null" when no proxy was returned.
                report.report(null, 900, String.format("FileReaderController::checkMinMemory:mFileReaderProxy=%h", mReaderProxy));
            } catch (IllegalFormatException e) {
            } catch (FormatterClosedException e) {
            }
      	}
      	
        return minFree;
    }
    
    
    void restoreSavedFlags()
    {
        // A saved value of 0 is treated as nothing saved, so a host whose flags were 0 keeps
        // whatever this window set.
        if (mSavedFlags != 0)
        {
            mController.setWindowFlags(mSavedFlags, true);
        }
    }
    
    int mSavedFlags = 0;
    void onBundleReceived(Bundle bundle)
    {
        initReader(bundle);
    }
    
    void applyWindowFlags()
    {
        // Windows with mFromWeChat set keep the host's flags; all others add fullscreen, no-limits
        // layout and force-not-fullscreen to the current flags.
        if(!mFromWeChat)
        {
            int flags = mController.getWindowFlags() |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN ;

            mController.setWindowFlags(flags, true);
        }
        
    }
    
    protected void releaseCurrent() {

        // sTopWindow is static and shared across windows. The controller check skips any window
        // whose controller was never set. A new bundle for this window drops only its own proxy,
        // so the window stays shown.
        if (this == sTopWindow) {
            destroyProxy();
        } else if (null != sTopWindow && null != sTopWindow.mController) {
            sTopWindow.suspendReader();
        }
        // Set after the previous top is handled, so this window becomes the one the next opened
        // window will suspend.
        sTopWindow = this;
    }
    
    protected void destroyProxy() {
        // Repeat calls do nothing once mReaderProxy is null, which suspendReader, releaseCurrent
        // and onDestroy can each trigger.
        if (null != mReaderProxy)
        {
            mReaderProxy.destroy();
        }

        mReaderProxy = null;
    }

    @Override
    public boolean enableMenu()
    {
        // Lets the proxy react, but always reports false to the host.
        if(mReaderProxy != null)
        {
            mReaderProxy.enableMenu();
        }
        return false;
    }
    
    void suspendReader()
    {
        // Runs on the previous top window: dismisses it, marks it for restoring, and drops its
        // proxy so that onStart rebuilds it from mBundle.
        mController.dismiss(false, 0);
        mRestoring = true ;
        destroyProxy();

    }
    
    public View getContentView()
    {
        return mController.getRootView(); 
    }

    public int getWindowId()
    {
        return 110;
        
    }

    public void resumeReader()
    {
        // Shows the window, then reapplies the flags saved at construction.
        mController.show();
        restoreSavedFlags();
    }
    
    public void releaseController()
    {
        mController.close();
    }

    public void onEnterWindow()
    {
        // Re-enables gesture mask 16384, which onLeaveWindow disables; unlike applyWindowFlags, it
        // does not add the no-limits flag.
        if(!mFromWeChat)
        {
            GestureManager.getInstance().enableGesture(mController.getContainer(), 16384);
            int flags = mController.getWindowFlags() |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN ;

            mController.setWindowFlags(flags, true);
        }
    }

    public void onLeaveWindow()
    {
        // Keeps fullscreen but clears force-not-fullscreen, undoing the second flag onEnterWindow
        // adds.
        if(!mFromWeChat)
        {
            GestureManager.getInstance().disableGesture(mController.getContainer(), 16384);
            int flags = mController.getWindowFlags();
    
            flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            flags &= ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
    
            mController.setWindowFlags(flags, true);
        }
    }
    
    public boolean onBackPressed(int type)
    {
        boolean handled = false;
        // Without a proxy the press counts as unhandled; the saved flags then come back before
        // goBack closes the window.
        if(mReaderProxy != null)
            handled = mReaderProxy.onBackPressed();
        
        if (!handled)
            this.restoreSavedFlags();
        
        return handled;
    }

    public void onDestroy()
    {
        // Re-enables the gesture even if onLeaveWindow disabled it, and clears sTopWindow only
        // when it is this window, so a newer window's claim survives.
        GestureManager.getInstance().enableGesture(mController.getContainer(), 16384);
        restoreSavedFlags();
        if (this == sTopWindow)
        {
            sTopWindow = null;
        }

        destroyProxy();

        SkinManager.getInstance().removeSkinListener(this);
    }
    
    public void onReceiveInfo(Bundle infoBundle)
    {
        // Marks the info as received, so the next onStart does not also rebuild from mBundle;
        // initReader then stores the new bundle.
        mInfoReceived = true ;
        onBundleReceived(infoBundle);
    }

    public void onRequestResult(int requestType, int resultType, Intent data)
    {

    }

    public void onScreenChange(Activity activity, int nextOrientation)
    {
        // The proxy gets the screen width and the content height, minus the top bar for
        // mFromWeChat windows; for example, height 1800 with a 120 bar passes 1680. With no proxy,
        // nothing happens.
        int width = DeviceUtils.getScreenWidth();
        int height = GestureManager.getContentHeight();
        if(mReaderProxy != null)
        {
            if (mFromWeChat) {
                int topowerheight = ResourceUtils.getDimension(Resources.integer.topBarHeight);
                height -= topowerheight;
            }
            mReaderProxy.onSizeChanged(width, height);
        }
    }

    @Override
    public void onSkinChanged(SkinChangeEvent event)
    {
        mController.applySkin();
        if(mReaderProxy != null)
        {
            mReaderProxy.switchSkin(0);
        }
    }

    @Override
    public void onStart(boolean flag)
    {
        ThemeSettings.getInstance().addListener(this);
        // A suspended window with no new info since onStop rebuilds from mBundle and clears
        // mRestoring; if info did arrive, onReceiveInfo already rebuilt it and mRestoring stays
        // set. Otherwise, a stop since the last start triggers a resize.
        if (mRestoring == true && mInfoReceived == false) {
            onBundleReceived(mBundle);
            mRestoring = false;
        }
        else if (mPendingScreenChange) {
            onScreenChange(null, -1);
        }

        mInfoReceived = false;
        mPendingScreenChange = false;
    }

    @Override
    public void onStop(boolean flag)
    {
        // Assumes the size may change while stopped and forgets any earlier info, so onStart
        // decides afresh.
        mInfoReceived = false;
        mPendingScreenChange = true;
        
        ThemeSettings.getInstance().removeListener(this);
    }
    public void updateLayoutMode() {
        // Theme 3 forces window mode 4 and theme 4 forces mode 3. Themes 0, 5 and 6 follow the
        // entry mode, and entry modes outside the two listed sets compare the screen's sides: for
        // example, 1080 wide by 1920 high gives 4. Any other theme changes nothing.
        int theme = ThemeSettings.getInstance().getMode();
        if (0 == theme || 5 == theme || 6 == theme) {
            int w2fMode = mController.getEntryMode();
            if (1 == w2fMode || 7 == w2fMode || 9 == w2fMode) {
                mController.setWindowMode(4, 1);
            } else if (0 == w2fMode || 6 == w2fMode || 8 == w2fMode) {
                mController.setWindowMode(3, 1);
            } else {
                int dw = DeviceUtils.getScreenWidth();
                int width = DeviceUtils.getScreenHeight();
                if (width > dw) {
                    mController.setWindowMode(4, 1);
                } else {
                    mController.setWindowMode(3, 1);
                }
            }
        } else if (3 == theme) {
            mController.setWindowMode(4, 1);
        } else if (4 == theme) {
            mController.setWindowMode(3, 1);
        }
        
    }

    /**
     * The single overlay added by showView, or null; getCurrentView prefers it over the
     * container's first child.
     */
    View mShownView = null;

    public void goBack()
    {
        // The back key as the user would press it: the window closes unless the reader used it.
        if (!onBackPressed(0))
            mController.close();
    }

    public void finishWithResult(int resultCode, Intent data)
    {
        // The result is set before close so it is recorded when the window closes.
        mController.setResult(resultCode, data);
        mController.close();
    }

    public void rotate()
    {
        // Flips between portrait and landscape based on the current configuration, with any
        // non-landscape orientation requesting landscape; it does nothing unless the context is an
        // Activity.
        if (mContext instanceof Activity)
        {
            Activity activity = (Activity) mContext;
            boolean landscape = activity.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
            activity.setRequestedOrientation(landscape ? android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void setOrientation(int orientation)
    {
        if (mContext instanceof Activity)
            ((Activity) mContext).setRequestedOrientation(orientation);
    }

    public void hideStatusBar()
    {
        // Only FLAG_FULLSCREEN changes here and in showStatusBar; other flags set elsewhere
        // remain.
        mController.setWindowFlags(mController.getWindowFlags() | WindowManager.LayoutParams.FLAG_FULLSCREEN, true);
    }

    public void showStatusBar()
    {
        mController.setWindowFlags(mController.getWindowFlags() & ~WindowManager.LayoutParams.FLAG_FULLSCREEN, true);
    }

    public View getCurrentView()
    {
        return mShownView != null ? mShownView : mController.getContainer().getChildAt(0);
    }

    public void showView(View view)
    {
        // Removes any earlier overlay first, so at most one view added here sits in the container,
        // filling it completely.
        restoreView();
        mShownView = view;
        mController.getContainer().addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void restoreView()
    {
        if (mShownView != null)
        {
            mController.getContainer().removeView(mShownView);
            mShownView = null;
        }
    }
}
