/*
 * Handles the result of asking the system to make this browser the default.
 * handleDefaultBrowserIntent checks the incoming intent and picks a toast from
 * DefaultBrowserChecker's answer. On the way it restores the screen orientation and window flags.
 * The preview view and its bitmap sit in static fields that callers outside this class fill.
 * clearPreview releases both when a request was pending but the intent carries no result.
 */
package com.tencent.mtt.browser.setting.defaultbrowser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.browser.engine.DefaultBrowserChecker;
import com.tencent.mtt.browser.layer.ScreenMetrics;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.setting.prefs.RotateScreenManager;
import com.tencent.mtt.external.setting.inhost.SettingInhostFlags;
import com.tencent.mttkankan.R;

public final class DefaultBrowserHelper
{
  /**
   * Both preview fields are null when nothing is shown, and clearPreview puts them back to null
   * after releasing them.
   */
  public static ImageView previewView = null;
  public static Bitmap previewBitmap = null;
  public static boolean statEnabled = false;

  public static void clearPreview()
  {
    if (previewView != null)
    {
      // The view is taken out of the root layout before the field is nulled, so the layout keeps
      // no child that this class has forgotten.
      TabWindowManager.getInstance().getRootLayout().removeView(previewView);
      previewView = null;
    }
    if (previewBitmap != null)
    {
      // Recycling frees the pixel memory at once, and the bitmap cannot be drawn afterwards, so
      // the field is cleared as well.
      previewBitmap.recycle();
      previewBitmap = null;
    }
  }

  // Returns true only when the intent carries the "set_default_browser" result.
  public static boolean handleDefaultBrowserIntent(Intent intent)
  {
    if (intent == null)
      return false;
    if (intent.getBooleanExtra("set_default_browser", false))
    {
      // The pending flag is cleared first, so the fallback branch below cannot run again for this
      // same request.
      SettingInhostFlags.defaultBrowserPending = false;
      Bundle bundle = new Bundle();
      bundle.putInt("ViewID", 1);
      bundle.putInt("showSecondView", 13);
      RotateScreenManager.getInstance().releaseOrientation(null, 5, 2);
      ScreenMetrics.getInstance().addWindowFlags(null, 128);
      // isDefaultBrowserOnly is checked before isDefaultBrowserSet, so when both hold only the
      // first toast shows. Each outcome returns true because the intent carried the result.
      if (DefaultBrowserChecker.getInstance().isDefaultBrowserOnly())
      {
        TipsToast.showResourceTip(R.string.setting_default_browser_only, 0);
        return true;
      }
      if (DefaultBrowserChecker.getInstance().isDefaultBrowserSet())
      {
        TipsToast.showResourceTip(R.string.setting_default_browser_succes, 0);
        // The toast shows either way, and the stat is recorded only while statEnabled is true.
        if (statEnabled)
        {
          StatManager.getInstance().record("AWNM6");
          return true;
        }
        return true;
      }
      TipsToast.showResourceTip(R.string.setting_default_browser_failed, 0);
      return true;
    }
    // When there is no result extra but a request was pending, the preview and screen state are
    // undone. The intent is still reported as not handled.
    if (SettingInhostFlags.defaultBrowserPending)
    {
      SettingInhostFlags.defaultBrowserPending = false;
      clearPreview();
      RotateScreenManager.getInstance().releaseOrientation(null, 5, 2);
      ScreenMetrics.getInstance().addWindowFlags(null, 128);
    }
    return false;
  }
}
