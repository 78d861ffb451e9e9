/*
 * An ImageViewerWindow with no pages: both init hooks do nothing, it reports zero pages at index
 * 0, and it has no source url or placeholder bitmap.
 */
package com.tencent.mtt.external.reader.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

/** The viewer opened without images: an empty page that closes on back. */
public class DefaultImageViewer extends ImageViewerWindow
{
  public DefaultImageViewer(Context context, QBLinearLayout container, ImageViewerWindow2 windowHost)
  {
    super(context, container, windowHost);
  }

  @Override
  protected void onBeforeInit()
  {
  }

  @Override
  protected void onAfterInit()
  {
  }

  @Override
  protected int getPageCount()
  {
    // Zero pages means index 0 names no image.
    return 0;
  }

  @Override
  protected int getCurrentPageIndex()
  {
    return 0;
  }

  @Override
  public String getSourceUrl()
  {
    return null;
  }

  @Override
  protected Bitmap getPlaceholderBitmap()
  {
    return null;
  }
}
