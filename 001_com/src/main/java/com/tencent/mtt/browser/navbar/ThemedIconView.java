/*
 * Image view for a site icon that falls back to a tinted default bitmap when given null and the
 * default flag is on, and hides itself when there is nothing to show. The default is built lazily
 * in setIconBitmap and rebuilt in switchSkin. currentBitmap is compared with it by identity, so
 * updateAlpha dims only real site icons in night mode and a skin change swaps a shown default for
 * the new one.
 */
package com.tencent.mtt.browser.navbar;

import android.graphics.Bitmap;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.BitmapMasker;
import com.tencent.mtt.browser.crash.CrashReporter;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mttkankan.R;

public class ThemedIconView extends QBImageView
{
  private Bitmap defaultBitmap;
  private Bitmap currentBitmap;
  /**
   * While false, a null icon hides the view instead of showing the default.
   */
  private boolean useDefaultIcon;

  protected ThemedIconView()
  {
    super(null);
  }

  public void updateAlpha()
  {
    ViewAlphaUtils.setAlpha(this, (BrowserSettingHelper.getInstance().isNightMode()) && (this.currentBitmap != this.defaultBitmap) ? 0.4F : 1.0F);
  }

  public void setIconBitmap(Bitmap icon)
  {
    // 8 is View.GONE and 0 is View.VISIBLE; setVisibility is called only when the value differs
    // from the current one.
    int visibility = 8;
    setImageNormalIntIds(0);
    if (icon == null)
    {
      if (this.useDefaultIcon)
      {
        if (this.defaultBitmap == null)
          try
          {
            this.defaultBitmap = BitmapMasker.applyColorMask(ResourceUtils.getBitmap(R.drawable.tool_bar_item_default_website_bg), ResourceUtils.getColor(R.color.theme_color_adrbar_btn_normal));
          }
          catch (OutOfMemoryError oom)
          {
            // The error is reported and defaultBitmap stays null, so the icon is null and the view
            // ends up hidden.
            CrashReporter.getInstance().reportError(oom);
          }
        icon = this.defaultBitmap;
      }
    }
    if (icon != null)
    {
      setImageBitmap(icon);
      this.currentBitmap = icon;
      updateAlpha();
      visibility = 0;
    }
    if (visibility != getVisibility())
      setVisibility(visibility);
  }

  @Override
  public void switchSkin()
  {
    try
    {
      Bitmap newDefaultBitmap = BitmapMasker.applyColorMask(ResourceUtils.getBitmap(R.drawable.tool_bar_item_default_website_bg), ResourceUtils.getColor(R.color.theme_color_adrbar_btn_normal));
      // Only a view showing the old default is repainted; a site icon is left as it is.
      if ((this.currentBitmap != null) && (this.defaultBitmap != null) && (this.currentBitmap == this.defaultBitmap))
      {
        this.currentBitmap = newDefaultBitmap;
        setImageBitmap(this.currentBitmap);
      }
      this.defaultBitmap = newDefaultBitmap;
    }
    catch (OutOfMemoryError oom)
    {
      CrashReporter.getInstance().reportError(oom);
    }
    updateAlpha();
    super.switchSkin();
  }
}
