package com.tencent.mtt.external.reader.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tencent.mtt.base.ui.image.gesture.ImageGestureListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** The pages of a local file list: one per file; a file can be replaced or deleted. */
public class ImageListController implements ImagePagerView.DataSource
{
  final ImagePagerView pagerView;
  final List<File> files;
  final List<ImagePageView> pages = new ArrayList<ImagePageView>();
  final ImageGestureListener listener;

  public ImageListController(ImagePagerView pagerView, LinkedList<File> files, int selectedIndex, ImageGestureListener listener)
  {
    this.pagerView = pagerView;
    this.files = files != null ? files : new LinkedList<File>();
    this.listener = listener;
    for (int i = 0; i < this.files.size(); i++)
      pages.add(null);
  }

  /** Whether there is a list to show (false when none of the files existed). */
  public boolean isReady()
  {
    return pagerView.dataSource == this;
  }

  @Override
  public synchronized int getItemCount()
  {
    return files.size();
  }

  @Override
  public synchronized View getPageView(int index)
  {
    ImagePageView page = pages.get(index);
    if (page == null) {
      page = new ImagePageView(pagerView.getContext(), null, files.get(index), null, null, null, listener);
      pages.set(index, page);
    }
    return page;
  }

  public int getCurrentIndex()
  {
    return Math.max(0, pagerView.getCurrentIndex());
  }

  public synchronized ImagePageView getCurrentViewer()
  {
    int i = getCurrentIndex();
    return i < pages.size() ? pages.get(i) : null;
  }

  public synchronized String getSourceUrl()
  {
    int i = getCurrentIndex();
    return i < files.size() ? files.get(i).getAbsolutePath() : null;
  }

  public synchronized Bitmap getPlaceholderBitmap()
  {
    ImagePageView page = getCurrentViewer();
    return page != null ? page.getBitmap() : null;
  }

  /** The file at index was renamed or edited: its page shows the new file. */
  public synchronized void replaceFile(int index, File file)
  {
    if (index < 0 || index >= files.size())
      return;
    files.set(index, file);
    pages.set(index, null);
    postRefresh();
  }

  /** Whether the current file may be deleted (it exists and its folder is writable). */
  public synchronized boolean isDeletable()
  {
    int i = getCurrentIndex();
    if (i >= files.size())
      return false;
    File f = files.get(i);
    return f.exists() && f.getParentFile() != null && f.getParentFile().canWrite();
  }

  /** Deletes the current file and drops its page; false when it could not be deleted. */
  public boolean deleteCurrent()
  {
    synchronized (this) {
      int i = getCurrentIndex();
      if (i >= files.size() || !files.get(i).delete())
        return false;
      files.remove(i);
      pages.remove(i);
    }
    postRefresh();
    return true;
  }

  private void postRefresh()
  {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run()
      {
        pagerView.refresh();
      }
    });
  }

  /** Frees the images of the pages not shown, and drops files that are gone. */
  public synchronized void recycle()
  {
    int current = getCurrentIndex();
    boolean removed = false;
    for (int i = files.size() - 1; i >= 0; i--) {
      if (!files.get(i).exists()) {
        files.remove(i);
        pages.remove(i);
        removed = true;
      } else if (i != current && pages.get(i) != null) {
        pages.get(i).recycle();
      }
    }
    if (removed)
      postRefresh();
  }
}
