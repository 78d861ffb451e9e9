/*
 * Keeps the items, start index and referer given by the opener, and in onAfterInit builds an
 * ImageDataSource over them, sets it on the pager and jumps to the start index. Single taps toggle
 * the indicator and the bar. Until that source exists, the count, index, url and placeholder come
 * straight from items and startIndex.
 */
package com.tencent.mtt.external.reader.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.tencent.mtt.base.ui.image.gesture.ImageGestureListener;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

import java.util.LinkedList;

/** The viewer of a page's images (by url and/or the bitmap at hand), fetched with the referer. */
public class ImageSourceController extends ImageViewerWindow
{
  LinkedList<ImageItem> items = new LinkedList<ImageItem>();
  int startIndex;
  String referer;
  ImageDataSource dataSource;

  public ImageSourceController(Context context, QBLinearLayout container, ImageViewerWindow2 windowHost, ImageViewState viewState)
  {
    super(context, container, windowHost, viewState);
  }

  /**
   * Must be called before show(), as onAfterInit hands the items over only once; null becomes an
   * empty list.
   */
  public void setImageItems(LinkedList<ImageItem> items, int index)
  {
    this.items = items != null ? items : new LinkedList<ImageItem>();
    this.startIndex = index;
  }

  /**
   * Likewise read only when onAfterInit builds the data source.
   */
  public void setReferer(String referer)
  {
    this.referer = referer;
  }

  @Override
  protected void onBeforeInit()
  {
  }

  @Override
  protected void onAfterInit()
  {
    dataSource = new ImageDataSource(pagerView, items, new ImageGestureListener() {
      @Override
      public void onSingleTap(MotionEvent e)
      {
        toggleUi();
      }
    }, true, referer);
    pagerView.setDataSource(dataSource);
    // The pager clamps the start index into range and loads that page.
    pagerView.setCurrentIndex(startIndex);
  }

  @Override
  protected int getPageCount()
  {
    return dataSource == null ? items.size() : dataSource.getItemCount();
  }

  @Override
  protected int getCurrentPageIndex()
  {
    return dataSource == null ? startIndex : dataSource.getCurrentIndex();
  }

  @Override
  public String getSourceUrl()
  {
    return dataSource == null ? ImageUtils.getUrl(items, startIndex) : dataSource.getSourceUrl();
  }

  @Override
  protected Bitmap getPlaceholderBitmap()
  {
    return dataSource == null ? ImageUtils.getBitmap(items, startIndex) : dataSource.getPlaceholderBitmap();
  }
}
