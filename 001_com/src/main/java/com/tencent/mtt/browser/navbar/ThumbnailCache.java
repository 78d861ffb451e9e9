/*
 * Looks up page thumbnails for URLs. Reading and market URLs map to bundled icons, internal URLs
 * or URLs with Chinese characters get none, and other URLs are fetched from BitmapManager only
 * once lookups are enabled. Enabling depends on engine pauses through the PauseListener registered
 * when the singleton is created, and once on, it stays on.
 */
package com.tencent.mtt.browser.navbar;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BitmapManager;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mttkankan.R;

public class ThumbnailCache implements BrowserEngine3.PauseListener
{
  private static ThumbnailCache instance;
  public boolean enabled = false;
  /**
   * Starting at Long.MAX_VALUE makes the elapsed time in updateEnabled negative, which is what
   * keeps lookups off before any pause.
   */
  private long lastPauseTime = Long.MAX_VALUE;

  private ThumbnailCache()
  {
    BrowserEngine3.getInstance().addPauseListener(this);
  }

  public static ThumbnailCache getInstance()
  {
    if (instance == null)
      synchronized (ThumbnailCache.class)
      {
        if (instance == null)
          instance = new ThumbnailCache();
      }
    return instance;
  }

  public Bitmap getBitmap(String url)
  {
    try
    {
      if (!TextUtils.isEmpty(url))
      {
        if (UrlUtils2.isReadUrl(url))
          return ResourceUtils.getBitmap(R.drawable.home_nav_frequent_read_icon);
        if (UrlUtils2.isMarketUrl(url))
          return ResourceUtils.getBitmap(R.drawable.home_nav_frequent_market_icon);
        if ((UrlUtils2.isInternalUrl(url)) || (StringUtils.haveChineseChar(url)))
          return null;
        Bitmap bitmap = null;
        if ((0 == 0) || (bitmap.isRecycled()))
        {
          updateEnabled();
          if (this.enabled)
          {
            bitmap = BitmapManager.getInstance().getThumbnail(url);
            if (bitmap != null)
            {
              try
              {
                // A thumbnail judged transparent at threshold 25 counts as missing. If that check
                // throws, the bitmap is returned anyway.
                if (BitmapUtils.isTransparent(bitmap, 25))
                  return null;
              }
              catch (Exception e1)
              {
                return bitmap;
              }
            }
          }
        }
        return bitmap;
      }
    }
    catch (Exception e2)
    {
    }
    // An empty url, or any exception during the lookup, yields null.
    return null;
  }

  // Turns on only once the engine is started and more than a second has passed since the last pause;
  // stays off until the first pause has been reported.
  public void updateEnabled()
  {
    if (this.enabled)
      return;
    if (BrowserEngine3.getInstance().isStarted())
      if (System.currentTimeMillis() - this.lastPauseTime > 1000L)
        this.enabled = true;
  }

  @Override
  public void onPause()
  {
    this.lastPauseTime = System.currentTimeMillis();
  }
}
