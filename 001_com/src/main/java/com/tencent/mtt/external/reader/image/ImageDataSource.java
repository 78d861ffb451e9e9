/*
 * Supplies the pager with one page per ImageItem, built from a list of urls or from a ready list
 * of items. Pages are built lazily and cached in a list parallel to the items. Each page gets its
 * item's url or bitmap, the page url and the shared gesture listener. The pager's current index,
 * clamped to 0, selects the source url, placeholder bitmap and bytes of the current image.
 */
package com.tencent.mtt.external.reader.image;

import android.graphics.Bitmap;
import android.view.View;

import com.tencent.mtt.base.ui.image.gesture.ImageGestureListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The pages of images given by url (web or local) or bitmap; web images are fetched with the
 * page's url as referer.
 */
public class ImageDataSource implements ImagePagerView.DataSource
{
  final ImagePagerView pagerView;
  final List<ImageItem> items = new ArrayList<ImageItem>();
  final List<ImagePageView> pages = new ArrayList<ImagePageView>();
  final ImageGestureListener listener;
  final boolean remoteSource;
  final String sourceUrl;

  public ImageDataSource(ImagePagerView pagerView, LinkedList<String> paths, int startIndex, ImageGestureListener listener, boolean remoteSource, String sourceUrl)
  {
    // Each path becomes an item with a url and no bitmap.
    this(pagerView, toItems(paths), listener, remoteSource, sourceUrl);
  }

  public ImageDataSource(ImagePagerView pagerView, List<ImageItem> items, ImageGestureListener listener, boolean remoteSource, String sourceUrl)
  {
    this.pagerView = pagerView;
    if (items != null)
      this.items.addAll(items);
    // One null slot per item keeps pages index-aligned with items.
    for (int i = 0; i < this.items.size(); i++)
      pages.add(null);
    this.listener = listener;
    this.remoteSource = remoteSource;
    this.sourceUrl = sourceUrl;
  }

  private static List<ImageItem> toItems(List<String> paths)
  {
    List<ImageItem> list = new ArrayList<ImageItem>();
    if (paths != null)
      for (String p : paths)
        list.add(new ImageItem(p, null));
    return list;
  }

  @Override
  public int getItemCount()
  {
    return items.size();
  }

  @Override
  public View getPageView(int index)
  {
    ImagePageView page = pages.get(index);
    if (page == null) {
      ImageItem item = items.get(index);
      // The item's url or bitmap is the image; sourceUrl goes along as the page it came from.
      page = new ImagePageView(pagerView.getContext(), item.url, null, null, item.bitmap, sourceUrl, listener);
      pages.set(index, page);
    }
    return page;
  }

  public int getCurrentIndex()
  {
    return Math.max(0, pagerView.getCurrentIndex());
  }

  ImagePageView getCurrentPage()
  {
    int i = getCurrentIndex();
    // With no items, index 0 is out of range and the result is null.
    return i < pages.size() ? pages.get(i) : null;
  }

  /** The current image's url (the page's referer when the image has none). */
  public String getSourceUrl()
  {
    int i = getCurrentIndex();
    String url = i < items.size() ? items.get(i).url : null;
    // Falls back to the page url when the item has no url of its own, as a bitmap item does.
    return url != null ? url : sourceUrl;
  }

  public Bitmap getPlaceholderBitmap()
  {
    ImagePageView page = getCurrentPage();
    // A loaded page's bitmap comes first; otherwise the item's own bitmap is used, which is null
    // for a url item.
    if (page != null && page.getBitmap() != null)
      return page.getBitmap();
    int i = getCurrentIndex();
    return i < items.size() ? items.get(i).bitmap : null;
  }

  /** The current image's bytes as fetched; null for a bitmap or before it loaded. */
  public byte[] getImageBytes()
  {
    ImagePageView page = getCurrentPage();
    return page != null ? page.getBytes() : null;
  }
}
