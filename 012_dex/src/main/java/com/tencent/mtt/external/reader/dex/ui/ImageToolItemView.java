/*
 * Renders one toolbar entry as an icon centred between two equal-weight spacers. The icon is
 * chosen from the item code passed in, and clicks are forwarded to the inherited listener as that
 * code. The night flag changes only the normal icon mask. ReaderToolBar creates these items
 * through ToolItemView.create and enables them through setItemState and setItemEnabled.
 */
package com.tencent.mtt.external.reader.dex.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.external.res.Colors;
import com.tencent.mtt.external.res.Dimens;
import com.tencent.mtt.external.res.Drawables;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBView;

public class ImageToolItemView extends ToolItemView {
  QBImageView icon = null;

  public ImageToolItemView(Context ctx, int i, boolean night) {
    super(ctx, i);

    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    // Weight 1 makes every item take an equal share of the toolbar width. The same params object
    // is reused for both spacers below.
    lp.weight = 1;
    setLayoutParams(lp);
    setOrientation(LinearLayout.HORIZONTAL);

    icon = new QBImageView(ctx);
    int normalIcon = 0;
    int normalMask = Colors.toolbar_icon_mask;
    if (night)
      normalMask = Colors.toolbar_icon_mask_night;
    int pressIcon = 0;
    int pressMask = Colors.toolbar_icon_mask_pressed;
    int disableIcon = 0;

    // The item code picks the icon. A code that matches no branch leaves normalIcon at 0.
    if (i == ReaderToolBar.FLAG_BACK) {
      normalIcon = Drawables.toolbar_back;
    } else if (i == ReaderToolBar.FLAG_BOOKMARK) {
      normalIcon = Drawables.toolbar_bookmark;
    } else if (i == ReaderToolBar.FLAG_SETTINGS) {
      normalIcon = Drawables.toolbar_settings;
    } else if (i == ReaderToolBar.FLAG_FORWARD) {
      normalIcon = Drawables.toolbar_forward;
    } else if (i == ReaderToolBar.FLAG_HOME) {
      normalIcon = Drawables.toolbar_home;
    } else if (i == ReaderToolBar.FLAG_PAGE_NUM) {
      normalIcon = Drawables.toolbar_page_num;
    } else if (i == ReaderToolBar.FLAG_TTS) {
      normalIcon = Drawables.toolbar_tts;
    } else if (i == ReaderToolBar.FLAG_MENU) {
      normalIcon = Drawables.toolbar_menu;
    } else if (i == ReaderToolBar.ITEM_ZOOM_OUT) {
      normalIcon = Drawables.toolbar_zoom_out;
    } else if (i == ReaderToolBar.ITEM_ZOOM_RESET) {
      normalIcon = Drawables.toolbar_zoom;
      // The zoom-reset entry swaps in a ZoomResetView while still using the zoom drawable. This
      // happens before the image ids and listener are set, so those land on the replacement view.
      icon = new ZoomResetView(context);
    } else if (i == ReaderToolBar.ITEM_ZOOM_IN) {
      normalIcon = Drawables.toolbar_zoom;
    } else if (i == ReaderToolBar.FLAG_SHARE) {
      normalIcon = Drawables.toolbar_share;
    }

    // Pressed and disabled icons are 0 and the mask changes between states. The last argument is
    // 127 here, where the title bars pass 255.
    icon.setImageNormalPressDisableIntIds(normalIcon, normalMask, pressIcon,
        pressMask, disableIcon, 127);

    int size = ResourceUtils.getDimensionPixelSize(Dimens.toolbar_height);

    LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(size, size);

    // Two weighted spacers around the fixed size-by-size icon split the leftover width equally,
    // which centres the icon in the item.
    QBView leftSpacer = new QBView(context);
    addView(leftSpacer, lp);

    addView(icon, ip);

    QBView rightSpacer = new QBView(context);
    addView(rightSpacer, lp);

    icon.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The click carries this item's code to the listener, which is ReaderToolBar.onAction for
        // bar items. Clicks are dropped when no listener is set.
        if (listener != null)
          listener.onAction(id);
      }
    });
  }

  @Override
  public void setItemState(int item, boolean en) {
    // ReaderToolBar broadcasts setItemState to every item, so each item acts only when the code
    // matches its own id.
    if (item == id)
      setItemEnabled(en);
  }

  @Override
  public void setItemEnabled(boolean en) {
    super.setItemEnabled(en);
    // The icon itself is disabled too, because it is the view holding the click listener.
    icon.setEnabled(en);
  }

  @Override
  public void switchSkin() {
    super.switchSkin();
  }
}
