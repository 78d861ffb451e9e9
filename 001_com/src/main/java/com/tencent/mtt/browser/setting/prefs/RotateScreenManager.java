/*
 * Tracks per-activity orientation requests and turns them into setRequestedOrientation calls.
 * Callers push a request with applyOrientation or applyOrientationWithMode and undo it with
 * releaseOrientation. Each record holds the current request plus one saved request that takes over
 * on release. updateOrientation maps the current request code, or the BootSettings rotate value
 * when nothing is requested, to an Android orientation. requestOrientation sets it directly in
 * mode 2 and otherwise posts it through a lazily created Handler. onScreenChanged adjusts bars and
 * window flags for the new orientation, then notifies registered listeners.
 */
package com.tencent.mtt.browser.setting.prefs;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.BootSettings;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.layer.ScreenMetrics;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.external.qrcode.inhost.CaptureActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class RotateScreenManager
{
  private static String TAG = "RotateScreenManager";
  /**
   * Created lazily by getInstance on first call and then reused.
   */
  private static RotateScreenManager instance;
  /**
   * Created on the first non-mode-2 request by initHandler.
   */
  private Handler handler;
  /**
   * While true, requestOrientation returns early, but records and their states still change, so
   * the next unlocked request uses the latest state.
   */
  private boolean locked = false;
  /**
   * Filled only by the two apply methods; getRecord returns an unlisted fresh record for any
   * activity not in this list.
   */
  private ArrayList<ActivityRecord> records = new ArrayList();
  private ArrayList<ScreenChangeListener> listeners = new ArrayList();

  private RotateScreenManager()
  {
  }

  // From API level 9 on, landscape/portrait map to their sensor-based variants.
  private int mapOrientation(int orientation)
  {
    if (DeviceUtils.getSdkVersion() < Build.VERSION_CODES.GINGERBREAD)
      return orientation;
    if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
      return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
      return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    // Other values, such as unspecified, pass through unchanged on every API level.
    return orientation;
  }

  public static RotateScreenManager getInstance()
  {
    if (instance == null)
      instance = new RotateScreenManager();
    return instance;
  }

  private void updateOrientation(Activity activity, int mode)
  {
    ActivityRecord activityRecord = getRecord(activity);
    if (activityRecord == null)
      return;
    // Code 0 means nothing is requested; it and 6 fall back to the rotate setting: 2 gives
    // portrait, 3 landscape, anything else unspecified.
    if ((activityRecord.state.orientation == 0) || (activityRecord.state.orientation == 6))
    {
      int rotate = BootSettings.getInstance().getRotate();
      if (rotate == 2)
        requestOrientation(activityRecord.activity, mapOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT), 1);
      else if (rotate == 3)
        requestOrientation(activityRecord.activity, mapOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE), 1);
      else
        requestOrientation(activityRecord.activity, mapOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED), 1);
    }
    else if (activityRecord.state.orientation == 3)
    {
      requestOrientation(activityRecord.activity, mapOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT), 1);
    }
    else if (activityRecord.state.orientation == 4)
    {
      requestOrientation(activityRecord.activity, mapOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE), 1);
    }
    else if (activityRecord.state.orientation == 8)
    {
      // Codes 7 to 10 use the raw constants without mapOrientation, so they are not widened to
      // sensor variants.
      requestOrientation(activityRecord.activity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, 1);
    }
    else if (activityRecord.state.orientation == 7)
    {
      requestOrientation(activityRecord.activity, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, 1);
    }
    else if (activityRecord.state.orientation == 9)
    {
      requestOrientation(activityRecord.activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, 1);
    }
    else if (activityRecord.state.orientation == 10)
    {
      requestOrientation(activityRecord.activity, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, 1);
    }
    else if (activityRecord.state.orientation == 5)
    {
      // Code 5 pins whatever orientation the device has now, and it is the only branch that passes
      // the caller's mode instead of 1.
      if (DeviceUtils.isLandscape())
        requestOrientation(activityRecord.activity, mapOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE), mode);
      else
        requestOrientation(activityRecord.activity, mapOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT), mode);
    }
  }

  private void requestOrientation(Activity activity, int orientation, int mode)
  {
    if (locked)
      return;
    if (activity == null)
      activity = FunctionWindowManager.getInstance().getCurrentActivity();
    // Skips redundant requests and activities already finishing.
    if ((activity.getRequestedOrientation() == orientation) || (activity.isFinishing()))
      return;
    // Mode 2 sets the orientation on the calling thread; every other mode posts a message carrying
    // the orientation and the activity.
    if (mode == 2)
    {
      activity.setRequestedOrientation(orientation);
      return;
    }
    Message message = new Message();
    message.arg1 = orientation;
    message.obj = activity;
    if (handler == null)
      initHandler();
    handler.sendMessage(message);
  }

  private void initHandler()
  {
    this.handler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime())
    {
      @Override
      public void handleMessage(Message msg)
      {
        int orientation = msg.arg1;
        Activity activity = (Activity)msg.obj;
        try
        {
          // Rechecked at delivery because another request may have landed meanwhile; any throwable
          // from the activity is swallowed.
          if (activity.getRequestedOrientation() != orientation)
            activity.setRequestedOrientation(orientation);
          return;
        }
        catch (Throwable t)
        {
        }
      }
    };
  }

  /**
   * Applies the same rotate fallback as updateOrientation without consulting records. For rotate 3
   * on the main activity it also dispatches engine event 8.
   */
  private void restoreOrientation(Activity activity)
  {
    int rotate = BootSettings.getInstance().getRotate();
    if (rotate == 2)
    {
      requestOrientation(activity, mapOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT), 1);
      return;
    }
    if (rotate == 3)
    {
      requestOrientation(activity, mapOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE), 1);
      if (activity == FunctionWindowManager.getInstance().getMainActivity())
        BrowserEngine2.getInstance().getEngine().dispatchEvent(8);
      return;
    }
    requestOrientation(activity, mapOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED), 1);
  }

  /**
   * A null activity means the current activity, and none is returned if that is null or a
   * CaptureActivity. Matching is by identity. An unknown activity gets a new record with
   * orientation 0 that is not stored, so callers see nothing requested.
   */
  public ActivityRecord getRecord(Activity activity)
  {
    if (activity == null)
    {
      activity = FunctionWindowManager.getInstance().getCurrentActivity();
      if ((activity == null) || ((activity instanceof CaptureActivity)))
        return null;
    }
    for (ActivityRecord record : records)
    {
      if (record.activity == activity)
        return record;
    }
    return new ActivityRecord(activity);
  }

  public void addListener(ScreenChangeListener listener)
  {
    // Duplicates are ignored, so each listener is notified once per change.
    if (listeners.contains(listener))
      return;
    listeners.add(listener);
  }

  public void setLocked(boolean locked)
  {
    this.locked = locked;
  }

  /**
   * Registers the record on first use. A first request is simply stored. Later requests are
   * refused when the current request has mode 2 or the same orientation. Otherwise the current
   * request is copied into the backup, replacing any earlier one, so only one level is kept.
   * Example: apply 3 stores (3,1); apply 4 saves (3,1) and stores (4,1).
   */
  public boolean applyOrientation(Activity activity, int orientation)
  {
    ActivityRecord record = getRecord(activity);
    if (record == null)
      return false;
    if (!records.contains(record))
      records.add(record);
    OrientationState state = record.state;
    OrientationState backup = record.savedState;
    if (state.orientation == 0)
    {
      state.set(orientation, 1);
    }
    else
    {
      if (state.mode == 2)
        return false;
      if (state.orientation == orientation)
        return false;
      backup.copyFrom(state);
      state.set(orientation, 1);
    }
    updateOrientation(activity, 1);
    return true;
  }

  /**
   * A current mode-2 request is never replaced. Another mode-2 request is refused, and any other
   * request is stored as the backup, so it takes over when the mode-2 request is released. A
   * request with the same orientation leaves the state and its mode unchanged but still re-applies
   * it and returns true.
   */
  public boolean applyOrientationWithMode(Activity activity, int orientation, int mode)
  {
    ActivityRecord record = getRecord(activity);
    if (record == null)
      return false;
    if (!records.contains(record))
      records.add(record);
    OrientationState state = record.state;
    OrientationState backup = record.savedState;
    if (state.orientation == 0)
    {
      state.set(orientation, mode);
    }
    else
    {
      if (state.mode == 2)
      {
        if (mode == 2)
          return false;
        backup.set(orientation, mode);
      }
      else if (state.orientation != orientation)
      {
        backup.copyFrom(state);
        state.set(orientation, mode);
      }
    }
    updateOrientation(activity, mode);
    return true;
  }

  public void resetAllOrientations()
  {
    int activityCount = FunctionWindowManager.getInstance().getActivityCount();
    for (int k = 0; k < activityCount; k++)
    {
      Activity activity = FunctionWindowManager.getInstance().getActivityAt(k);
      if (activity != null)
      {
        boolean found = false;
        for (ActivityRecord record : this.records)
        {
          if (record.activity != activity)
            continue;
          // Activities holding a request other than 6 keep it; only those with code 0 or 6, or
          // with no record, are reset to the rotate setting.
          if ((record.state.orientation == 0) || (record.state.orientation == 6))
            restoreOrientation(record.activity);
          found = true;
          break;
        }
        if (!found)
          restoreOrientation(activity);
      }
    }
  }

  public void removeRecords(Activity activity)
  {
    if (activity == null)
      return;
    // Iterates over a copy so removing from records does not disturb the loop; clearing activity
    // drops the record's reference to the activity.
    ArrayList copy = new ArrayList(this.records);
    Iterator iterator = copy.iterator();
    while (iterator.hasNext())
    {
      ActivityRecord record = (ActivityRecord)iterator.next();
      if (record.activity != activity)
        continue;
      record.activity = null;
      records.remove(record);
    }
  }

  public void onScreenChanged(Activity activity, int orientation)
  {
    // Used only to bail out when there is no usable activity; the record itself is not stored or
    // changed.
    ActivityRecord record = getRecord(activity);
    if (record == null)
      return;
    try
    {
      if (activity == FunctionWindowManager.getInstance().getMainActivity())
      {
        if (orientation == 2)
        {
          int screenHeight = DeviceUtils.getScreenHeight();
          // Event 8 is dispatched only when the screen height exceeds 320.
          if (screenHeight > 320)
            BrowserEngine2.getInstance().getEngine().dispatchEvent(8);
          ScreenMetrics.getInstance().addWindowFlags(activity.getWindow(), 8192);
        }
        else
        {
          TabWindowManager.getInstance().getCurrentWindow().relayout();
          int windowFlags = ScreenMetrics.getInstance().getWindowFlags();
          // Pick which bars to bring back from the current window flags.
          boolean restoreAll = ((windowFlags & 0x2) == 0 && (windowFlags & 0x1000) == 0 && (windowFlags & 0x1) == 0 && (windowFlags & 0x10) == 0
              && (windowFlags & 0x20) == 0) || (windowFlags & 0x100) != 0;
          if (restoreAll)
            TabWindowManager.getInstance().restoreBars();
          else if ((windowFlags & 0x1) == 0 && (windowFlags & 0x20) == 0 && (windowFlags & 0x100) == 0 && (windowFlags & 0x200) == 0)
            TabWindowManager.getInstance().showBottomBar();
          ScreenMetrics.getInstance().clearWindowFlags(activity.getWindow(), 8192);
        }
        if (BrowserMenu.hasInstance())
        {
          BrowserMenu.getInstance().hide(false);
          BrowserMenu.getInstance().screenRotated();
        }
      }
      else if (!(activity instanceof NovelProxyActivity))
      {
        if (orientation == 2)
          ScreenMetrics.getInstance().addWindowFlags(activity.getWindow(), 8192);
        else
          ScreenMetrics.getInstance().clearWindowFlags(activity.getWindow(), 8192);
      }
      StatManager.getInstance().addUserAction("N50");
      // Iterates over a clone so a listener can add or remove listeners during its callback.
      for (ScreenChangeListener listener : (ArrayList<ScreenChangeListener>)this.listeners.clone())
        listener.onScreenChange(activity, orientation);
    }
    catch (Throwable t)
    {
    }
  }

  /**
   * Releases nothing when no request is stored. Example: state (4,1) with backup (3,1);
   * release(4,1) restores (3,1) and empties the backup, while release(3,1) drops only the backup
   * and keeps 4.
   */
  public void releaseOrientation(Activity activity, int orientation, int mode)
  {
    ActivityRecord record = getRecord(activity);
    if (record == null)
      return;
    OrientationState state = record.state;
    OrientationState backup = record.savedState;
    if (state.orientation == 0)
      return;
    // A release with a lower mode than the request cannot undo it, so mode 1 never releases a
    // mode-2 request.
    if ((state.orientation == orientation) && (mode >= state.mode))
    {
      state.copyFrom(backup);
      backup.reset();
    }
    else if ((backup.orientation == orientation) && (mode >= backup.mode))
    {
      backup.reset();
    }
    updateOrientation(activity, mode);
  }

  public void removeListener(ScreenChangeListener listener)
  {
    listeners.remove(listener);
  }

  /**
   * Returns 0 when there is no usable current activity, and also when the current activity has no
   * stored record.
   */
  public int getCurrentOrientation()
  {
    ActivityRecord record = getRecord(null);
    if (record == null)
      return 0;
    return record.state.orientation;
  }

  /**
   * Sets the orientation straight from the rotate setting, bypassing locked, the handler and the
   * records.
   */
  public void refreshOrientation(Activity activity)
  {
    if (activity == null)
      return;
    int rotate = BootSettings.getInstance().getRotate();
    if (rotate == 2)
      activity.setRequestedOrientation(mapOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
    else if (rotate == 3)
      activity.setRequestedOrientation(mapOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
    else
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
  }

  /**
   * Orientation 0 marks an empty state; reset returns both fields to 0.
   */
  public class OrientationState
  {
    public int mode = 0;
    public int orientation = 0;

    public OrientationState()
    {
    }

    public void reset()
    {
      this.orientation = 0;
      this.mode = 0;
    }

    public void set(int newOrientation, int newMode)
    {
      this.orientation = newOrientation;
      this.mode = newMode;
    }

    public void copyFrom(OrientationState state)
    {
      this.orientation = state.orientation;
      this.mode = state.mode;
    }
  }

  /**
   * state holds the request in force, and savedState holds the single request restored when it is
   * released.
   */
  public class ActivityRecord
  {
    public Activity activity;
    public RotateScreenManager.OrientationState savedState;
    public RotateScreenManager.OrientationState state;

    public ActivityRecord(Activity activity)
    {
      this.activity = activity;
      this.state = new RotateScreenManager.OrientationState();
      this.savedState = new RotateScreenManager.OrientationState();
    }
  }

  /**
   * Called from onScreenChanged after the bars and window flags have been adjusted, with the same
   * activity and orientation.
   */
  public static abstract interface ScreenChangeListener
  {
    public abstract void onScreenChange(Activity activity, int orientation);
  }
}
