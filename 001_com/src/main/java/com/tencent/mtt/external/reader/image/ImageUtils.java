/*
 * Static helpers of the viewer: bounds-checked reads of an ImageItem list, the current web page's
 * url as referer, a test for local paths, the Bundle of a local file list and the system
 * navigation bar height.
 */
package com.tencent.mtt.external.reader.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.FSFileInfo;
import com.tencent.mtt.browser.layer.WebPage;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the image viewer's openers. */
public class ImageUtils
{
  /** The page the images come from, sent as their referer; null without a page. */
  public static String getDefaultReferer()
  {
    // A RuntimeException from the browser engine gives null, so the images are fetched without a
    // referer.
    try {
      WebPage page = BrowserEngine.getInstance().getCurrentWebPage();
      return page != null ? page.getUrl() : null;
    } catch (RuntimeException e) {
      return null;
    }
  }

  public static Bitmap getBitmap(List<ImageItem> items, int index)
  {
    // A null list, an index out of range or a null item give null instead of throwing.
    return items != null && index >= 0 && index < items.size() && items.get(index) != null ? items.get(index).bitmap : null;
  }

  public static String getUrl(List<ImageItem> items, int index)
  {
    return items != null && index >= 0 && index < items.size() && items.get(index) != null ? items.get(index).url : null;
  }

  /** A file path or file: url. */
  public static boolean isLocalImageUrl(String url)
  {
    // Only absolute paths count, so a relative path or a content: url is not local.
    return url != null && (url.startsWith("/") || url.startsWith("file:"));
  }

  /** The Bundle of the local file list (viewer type 6). */
  public static Bundle createLocalFilesBundle(ArrayList<FSFileInfo> files, int index, boolean showOpenAction, boolean showOpenDirOption)
  {
    Bundle bundle = new Bundle();
    bundle.putInt("key_img_type", 6);
    bundle.putParcelableArrayList("key_img_files", files);
    bundle.putInt("key_img_index", index);
    bundle.putBoolean("key_img_show_detail", showOpenAction);
    bundle.putBoolean("key_img_show_detail_sdcard", showOpenDirOption);
    // Fullscreen is always set for this list, whatever the flags.
    bundle.putBoolean("fullscreen", true);
    return bundle;
  }

  public static int getNavigationBarHeight(Activity activity)
  {
    // The dimension is looked up by name in the android package; 0 when the platform does not
    // define it.
    int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
    return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
  }
}
