package com.tencent.mtt.external.reader.image;

import android.content.Context;

import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

/** The viewer of image urls (web images, or a file list's urls), with share and save. */
public class UrlImageViewer extends ReaderRemoteImageList
{
  public UrlImageViewer(Context context, QBLinearLayout container, ImageViewerWindow2 windowHost)
  {
    super(context, container, windowHost);
  }
}
