package com.tencent.mtt.external.reader.image;

import android.graphics.Bitmap;

/** One image of a viewer: its url (web or local, may be null) and the bitmap already at hand. */
public class ImageItem
{
  public String url;
  public Bitmap bitmap;

  public ImageItem(String url, Bitmap bitmap)
  {
    this.url = url;
    this.bitmap = bitmap;
  }
}
