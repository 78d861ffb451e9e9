/*
 * Singleton that shows a full-screen SkinFloatView overlay in a system window and removes it
 * again, plus close handling for settings windows. scheduleUpdate queues a show after 500 ms and a
 * hide after 10 s on a main-looper handler. A successful show starts a HandlerThread that checks
 * the top task after 1 s. While the platform resolver activity is on top it checks again every 200
 * ms; otherwise it posts a hide. hideFloatView removes the view, drops the config and quits the
 * thread. floatView is used from the main thread, and threadHandler is shared with the background
 * thread. handleClose and handleCloseSwapped show skin tips, report stats, reset the applied flags
 * and pop windows.
 */
package com.tencent.mtt.external.setting.window;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.functionwindow.FunctionWindowController;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.defaultbrowser.DefaultBrowserHelper;
import com.tencent.mtt.browser.setting.defaultbrowser.SkinTipConfig;
import com.tencent.mtt.external.setting.base.SettingWindowListener;
import com.tencent.mtt.external.setting.inhost.SettingRes.StringIds;
import com.tencent.mtt.external.setting.inhost.SkinTipFlags;
import com.tencent.mtt.external.setting.skin.SkinTabPage;

import java.util.List;

/**
 * 此类用于设置页面顶部的浮层提示管理
 * 
 */
public class SettingFloatManager
{
  // float window ui
  SkinFloatView floatView = null;
  // float view config
  SkinTipConfig skinConfig = null;

  // main handler
  Handler mainHandler = null;
  // thread hanlder, used for non ui thread message delivery
  Handler threadHandler = null;
  // non ui thread
  HandlerThread handlerThread = null;

  // window manager
  WindowManager windowManager = null;

  /**
   * Created lazily on the first getInstance call.
   */
  private static SettingFloatManager instance = null;

  /**
   * When true, the next close call clears it and returns right after scheduling clearPreview. That
   * skips the tips, stats, flag resets and window pops once.
   */
  public boolean skipShow = false;
  /**
   * Set by callers so the next close shows a skin tip; every close that is not skipped resets it
   * to false at the end.
   */
  public boolean showTip = false;

  /**
   * @return singleton
   */
  public static SettingFloatManager getInstance()
  {
    if (instance == null)
    {
      instance = new SettingFloatManager();
    }
    return instance;
  }

  /**
   * constructor
   */
  private SettingFloatManager()
  {
    // Bound to the main looper, so adding and removing the overlay happens on the UI thread
    // whichever thread posted the message.
    mainHandler = new Handler(Looper.getMainLooper())
    {
      public void handleMessage(Message msg)
      {
        switch (msg.what)
        {
        case CHECKTIME_MSG:
        {
          showFloatView();
          // Monitoring starts only when showFloatView really created the view; a null content
          // leaves floatView null and no thread is started.
          if (floatView != null)
          {
            startHandlerThread();
          }
        }
          break;
        case CLOSETIME_MSG:
        {
          // remove float view
          hideFloatView();
        }
          break;
        default:
          break;
        }
      }
    };
    // Read once here and used for both addView and removeView, so the same manager adds and
    // removes the overlay.
    windowManager = (WindowManager) AppContext.getAppContext().getSystemService(Context.WINDOW_SERVICE);
  }

  /**
   * quit none ui thread
   */
  private void quitThread()
  {
    // threadHandler is nulled before the looper quits, so a running checkTopActivity, which copies
    // it to a local, stops rescheduling. RuntimeExceptions from quit are ignored.
    if (handlerThread != null)
    {
      threadHandler = null;
      if (handlerThread != null && handlerThread.isAlive() && handlerThread.getLooper() != null)
      {
        try
        {
          handlerThread.getLooper().quit();
        }
        catch (RuntimeException e2)
        {

        }
      }
      handlerThread = null;
    }
  }

  /**
   * start none ui thread
   */
  void startHandlerThread()
  {
    // Only one monitor thread exists at a time; the first top-task check runs 1000 ms after start.
    if (handlerThread == null)
    {
      handlerThread = new HandlerThread("SkinSettingView_HandlerThread");
      handlerThread.start();
      threadHandler = new Handler(handlerThread.getLooper())
      {
        public void handleMessage(Message msg)
        {
          switch (msg.what)
          {
          case MONITORTASK_MSG:
          {
            checkTopActivity();
          }
            break;
          default:
            break;
          }
        }
      };
      threadHandler.sendEmptyMessageDelayed(MONITORTASK_MSG, 1000);
    }
  }

  /**
   * Codes 1 and 2 go to the main handler; code 3 goes only to the thread handler.
   */
  private static final int CHECKTIME_MSG = 1;
  private static final int CLOSETIME_MSG = 2;
  private static final int MONITORTASK_MSG = 3;

  /**
   * close current setting window, show skin setting tip
   * @param window controller of the current function window
   * @param listener receiver of the follow-up page action
   */
  public void handleClose(FunctionWindowController window, SettingWindowListener listener)
  {
    (new Handler()).postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        DefaultBrowserHelper.clearPreview();
      }
    }, 300L);

    // skip the tip once when requested
    if (skipShow)
    {
      skipShow = false;
      return;
    }

    // The two checks are opposite on the skin path, so at most one of the two tips is shown.
    if (TextUtils.isEmpty(BrowserEngine.getInstance().getSkinPath())&&showTip)
    {
      TipsToast.showResourceTip(StringIds.skinTipNoPath, 0);
    }
    if (!TextUtils.isEmpty(BrowserEngine.getInstance().getSkinPath()) && showTip)
    {
      TipsToast.showResourceTip(StringIds.skinTipWithPath, 0);
    }

    SkinTabPage tab = new SkinTabPage();

    // Each applied flag reports one of two stat codes depending on whether a skin path is set. The
    // applied toast shows for a skin applied with a path, or a wallpaper applied without one; both
    // can show in one call.
    if (!TextUtils.isEmpty(BrowserEngine.getInstance().getSkinPath()) && SkinTipFlags.skinApplied)
    {
      StatManager.getInstance().reportAction("AWNM12");
      tab.setTipVisible(false);
      TipsToast.showResourceTip(StringIds.skinAppliedTip, 1);
    }
    else if(TextUtils.isEmpty(BrowserEngine.getInstance().getSkinPath()) && SkinTipFlags.skinApplied)
    {
      StatManager.getInstance().reportAction("AWNM11");
    }

    if (TextUtils.isEmpty(BrowserEngine.getInstance().getSkinPath()) && SkinTipFlags.wallpaperApplied)
    {
      StatManager.getInstance().reportAction("AWNM9");
      tab.setTipVisible(false);
      TipsToast.showResourceTip(StringIds.skinAppliedTip, 1);
    }
    else if(!TextUtils.isEmpty(BrowserEngine.getInstance().getSkinPath()) && SkinTipFlags.wallpaperApplied)
    {
      StatManager.getInstance().reportAction("AWNM8");
    }

    // Flags are reset so the next close does not report or toast again for the same change.
    SkinTipFlags.skinApplied = false;
    SkinTipFlags.wallpaperApplied = false;

    // With one window open, it pops that window, refreshes, and sends action 13 with needAnimation
    // false.
    if (window.getWindowCount() == 1)
    {
      Bundle args = new Bundle();
      args.putBoolean("needAnimation", false);
      window.popWindow();
      window.refreshWindow();
      listener.onAction(13, args);
    }
    // Checked after the first branch, on the count left after any pop. Two windows are both popped
    // only when no skin path is set.
    if (window.getWindowCount() == 2)
    {
      if (TextUtils.isEmpty(BrowserEngine.getInstance().getSkinPath()))
      {
        window.popWindow();
        window.popWindow();
        window.refreshWindow();
        Bundle args = new Bundle();
        args.putBoolean("needAnimation", false);
        listener.onAction(13, args);
      }
    }

    showTip = false;
  }

  /**
   * Runs the same steps as handleClose; only the order of the two flag resets differs.
   */
  public void handleCloseSwapped(FunctionWindowController window, SettingWindowListener listener)
  {
    (new Handler()).postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        DefaultBrowserHelper.clearPreview();
      }
    }, 300L);

    // skip the tip once when requested
    if (skipShow)
    {
      skipShow = false;
      return;
    }

    if (TextUtils.isEmpty(BrowserEngine.getInstance().getSkinPath())&&showTip)
    {
      TipsToast.showResourceTip(StringIds.skinTipNoPath, 0);
    }
    if (!TextUtils.isEmpty(BrowserEngine.getInstance().getSkinPath()) && showTip)
    {
      TipsToast.showResourceTip(StringIds.skinTipWithPath, 0);
    }

    SkinTabPage tab = new SkinTabPage();

    if (!TextUtils.isEmpty(BrowserEngine.getInstance().getSkinPath()) && SkinTipFlags.skinApplied)
    {
      StatManager.getInstance().reportAction("AWNM12");
      tab.setTipVisible(false);
      TipsToast.showResourceTip(StringIds.skinAppliedTip, 1);
    }
    else if(TextUtils.isEmpty(BrowserEngine.getInstance().getSkinPath()) && SkinTipFlags.skinApplied)
    {
      StatManager.getInstance().reportAction("AWNM11");
    }

    if (TextUtils.isEmpty(BrowserEngine.getInstance().getSkinPath()) && SkinTipFlags.wallpaperApplied)
    {
      StatManager.getInstance().reportAction("AWNM9");
      tab.setTipVisible(false);
      TipsToast.showResourceTip(StringIds.skinAppliedTip, 1);
    }
    else if(!TextUtils.isEmpty(BrowserEngine.getInstance().getSkinPath()) && SkinTipFlags.wallpaperApplied)
    {
      StatManager.getInstance().reportAction("AWNM8");
    }

    SkinTipFlags.wallpaperApplied = false;
    SkinTipFlags.skinApplied = false;

    if (window.getWindowCount() == 1)
    {
      Bundle args = new Bundle();
      args.putBoolean("needAnimation", false);
      window.popWindow();
      window.refreshWindow();
      listener.onAction(13, args);
    }
    if (window.getWindowCount() == 2)
    {
      if (TextUtils.isEmpty(BrowserEngine.getInstance().getSkinPath()))
      {
        window.popWindow();
        window.popWindow();
        window.refreshWindow();
        Bundle args = new Bundle();
        args.putBoolean("needAnimation", false);
        listener.onAction(13, args);
      }
    }

    showTip = false;
  }

  /**
   * schedule float view show
   */
  public void scheduleUpdate()
  {
    // Returns without scheduling when the device check or isFloatTipBlocked() is true.
    if (DeviceUtils.isMIUI())
    {
      return;
    }

    if (BrowserEngine.getInstance().isFloatTipBlocked())
    {
      return;
    }

    // Old messages are removed before new ones are sent, so repeated calls restart both timers. A
    // second call at 300 ms moves the show to 800 ms and the hide to 10300 ms.
    mainHandler.removeMessages(CHECKTIME_MSG);
    mainHandler.sendMessageDelayed(mainHandler.obtainMessage(CHECKTIME_MSG), 500);

    mainHandler.removeMessages(CLOSETIME_MSG);
    mainHandler.sendMessageDelayed(mainHandler.obtainMessage(CLOSETIME_MSG), 10000);
  }

  /**
   * add float view
   */
  void showFloatView()
  {
    // A show message does nothing while an overlay already exists.
    if (floatView == null)
    {
      // read ui config
      if (skinConfig == null)
      {
        // The config is kept until hideFloatView clears it, so each new overlay reads it again.
        skinConfig = SkinTipConfig.load();
      }

      // create float view
      floatView = new SkinFloatView(AppContext.getAppContext());
      floatView.setConfig(skinConfig);
      // Null content means the config produced nothing to show, so no window is added.
      if (floatView.content == null)
      {
        floatView = null;
      }
      else
      {
        // add to window manager
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.type = WindowManager.LayoutParams.TYPE_PHONE;

        String Manufacturer = DeviceUtils.getManufacturer();
        // One exact manufacturer string switches the window type from TYPE_PHONE to TYPE_TOAST.
        if (!TextUtils.isEmpty(Manufacturer) && Manufacturer.equals("xiaomi"))
        {
          params.type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        params.format = PixelFormat.TRANSPARENT;
        // Not touchable and not focusable, so touches and key input go to whatever is under the
        // overlay.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowManager.addView(floatView, params);

        // open stats
        DefaultBrowserHelper.statEnabled = true;
        StatManager.getInstance().reportAction("AWNM5");
      }
    }
  }

  /**
   * request hide
   */
  public void requestHide()
  {
    // Can be called from any thread, because the removal runs on the main looper.
    mainHandler.sendEmptyMessage(CLOSETIME_MSG);
  }

  /**
   * remove float view and quit thread
   */
  public void hideFloatView()
  {
    // Does nothing when no overlay is shown; the thread is quit only together with a real removal.
    if (floatView != null)
    {
      windowManager.removeView(floatView);
      floatView = null;
      skinConfig = null;

      quitThread();
    }
  }

  /**
   * check top activity
   */
  public void checkTopActivity()
  {
    // Runs on the monitor thread via MONITORTASK_MSG.
    ActivityManager activityManager = (ActivityManager) AppContext.getAppContext().getSystemService(
        Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningTaskInfo> tasks = null;
    try
    {
      // Any exception leaves tasks null; then neither a recheck nor a hide is posted, and the
      // overlay stays until CLOSETIME_MSG.
      tasks = activityManager.getRunningTasks(1);
    }
    catch (Exception e)
    {
    }
    if (tasks != null)
    {
      String name = tasks.get(0).topActivity.getClassName();
      // While the platform's resolver activity is on top, the overlay stays and the check repeats
      // every 200 ms, for example at 1.2 s and 1.4 s. Any other top activity posts a hide to the
      // main thread.
      if (!TextUtils.isEmpty(name) && name.equals("com.android.internal.app.ResolverActivity"))
      {

        // A local copy is used because quitThread on the main thread may set threadHandler to null
        // meanwhile.
        Handler handler = threadHandler;
        if (handler != null)
        {
          handler.sendEmptyMessageDelayed(MONITORTASK_MSG, 200);
        }
      }
      else
      {
        mainHandler.sendEmptyMessage(CLOSETIME_MSG);
      }
    }
  }
}
