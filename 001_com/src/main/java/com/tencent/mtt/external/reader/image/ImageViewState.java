package com.tencent.mtt.external.reader.image;

import android.graphics.Rect;

import java.io.Serializable;

/**
 * Where the image was on the page when the viewer opened (so it can grow from there), and the
 * opener's extra data. Travels in the window's Bundle, so the rects are kept as numbers.
 */
public class ImageViewState implements Serializable
{
  private static final long serialVersionUID = 1L;

  public boolean animated = true;
  /** false: the viewer shows no action bar. */
  public boolean showToolbar = true;
  public Serializable extra = null;
  private int[] screenRect;
  private int[] visibleRect;

  private static int[] toArray(Rect r)
  {
    return r == null ? null : new int[] { r.left, r.top, r.right, r.bottom };
  }

  private static Rect toRect(int[] a)
  {
    return a == null ? null : new Rect(a[0], a[1], a[2], a[3]);
  }

  public Rect getScreenRect()
  {
    return toRect(screenRect);
  }

  public void setScreenRect(Rect rect)
  {
    screenRect = toArray(rect);
  }

  public Rect getVisibleRect()
  {
    return toRect(visibleRect);
  }

  public void setVisibleRect(Rect rect)
  {
    visibleRect = toArray(rect);
  }
}
