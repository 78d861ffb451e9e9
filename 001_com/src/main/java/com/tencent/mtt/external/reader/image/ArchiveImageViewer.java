/*
 * Pages through the image entries of archives in ImageViewerWindow's pager. setArchives keeps the
 * non-null entries that are not directories, plus a parallel list of pages. getPageView builds
 * each page lazily, with the entry as its source and the shared tap listener, which toggles the
 * window's UI. The list and start index must be set before initialisation, because onAfterInit
 * hands them to the pager.
 */
package com.tencent.mtt.external.reader.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.base.ui.image.gesture.ImageGestureListener;
import com.tencent.mtt.external.archiver.IMttArchiver;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

import java.util.ArrayList;

/** The images inside an archive, each read from its entry's stream. */
public class ArchiveImageViewer extends ImageViewerWindow implements ImagePagerView.DataSource
{
  final ArrayList<IMttArchiver> archives = new ArrayList<IMttArchiver>();
  final ArrayList<ImagePageView> pages = new ArrayList<ImagePageView>();
  int startIndex;
  ImageGestureListener gestureListener;

  public ArchiveImageViewer(Context context, QBLinearLayout container, ImageViewerWindow2 windowHost)
  {
    super(context, container, windowHost);
  }

  public void setArchives(ArrayList<IMttArchiver> list, int index)
  {
    archives.clear();
    pages.clear();
    for (IMttArchiver a : list) {
      if (a != null && !a.isDirectory()) {
        archives.add(a);
        // A null slot per kept entry keeps pages index-aligned with archives until getPageView
        // builds the page.
        pages.add(null);
      }
    }
    startIndex = index;
  }

  @Override
  protected void onBeforeInit()
  {
    // Made before init, so every page built later gets the same listener.
    gestureListener = new ImageGestureListener() {
      @Override
      public void onSingleTap(MotionEvent e)
      {
        toggleUi();
      }
    };
  }

  @Override
  protected void onAfterInit()
  {
    pagerView.setDataSource(this);
    pagerView.setCurrentIndex(startIndex);
  }

  @Override
  public int getItemCount()
  {
    return archives.size();
  }

  @Override
  public View getPageView(int index)
  {
    if (pages.get(index) == null)
      pages.set(index, new ImagePageView(context, null, null, archives.get(index), null, null, gestureListener));
    return pages.get(index);
  }

  @Override
  protected int getPageCount()
  {
    return archives.size();
  }

  @Override
  protected int getCurrentPageIndex()
  {
    // Before the pager exists this is the requested start index; a negative pager index becomes 0.
    return pagerView == null ? startIndex : Math.max(0, pagerView.getCurrentIndex());
  }

  @Override
  public String getSourceUrl()
  {
    int i = getCurrentPageIndex();
    return i < archives.size() ? archives.get(i).getPath() : null;
  }

  @Override
  protected Bitmap getPlaceholderBitmap()
  {
    int i = getCurrentPageIndex();
    // Null until the current page has been built or has a bitmap.
    return i < pages.size() && pages.get(i) != null ? pages.get(i).getBitmap() : null;
  }
}
