/*
 * Shows one bitmap through ImageSourceController as a single item with no url. If share data is
 * set before the bottom view is created, the bottom bar holds one share item. Tapping it runs
 * reportOpenStat, which here also attaches the current image as thumbnail and posts the share data
 * to the browser engine.
 */
package com.tencent.mtt.external.reader.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

import java.util.ArrayList;
import java.util.LinkedList;

/** One bitmap (a snapshot), with a share action when the opener gave share data. */
public class BitmapImageViewer extends ImageSourceController
{
  ShareData shareData;

  public BitmapImageViewer(Context context, QBLinearLayout container, ImageViewerWindow2 windowHost)
  {
    super(context, container, windowHost, null);
  }

  public void setBitmap(Bitmap bitmap)
  {
    LinkedList<ImageItem> list = new LinkedList<ImageItem>();
    list.add(new ImageItem(null, bitmap));
    setImageItems(list, 0);
  }

  public void setShareData(ShareData shareData)
  {
    this.shareData = shareData;
  }

  @Override
  protected View createBottomView()
  {
    // Without share data no bottom bar is shown.
    if (shareData == null)
      return null;
    ImageTopBar.ToolbarItem share = new ImageTopBar.ToolbarItem();
    share.iconRes = android.R.drawable.ic_menu_share;
    share.clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        reportOpenStat();
      }
    };
    ArrayList<ImageTopBar.ToolbarItem> list = new ArrayList<ImageTopBar.ToolbarItem>();
    list.add(share);
    topBar = new ImageTopBar(context, list);
    return topBar;
  }

  @Override
  protected void reportOpenStat()
  {
    super.reportOpenStat();
    // The thumbnail is whatever the current page shows at the moment of the tap.
    shareData.setThumbnail(getPlaceholderBitmap());
    BrowserEngine2.getInstance().postShareData(shareData);
  }
}
