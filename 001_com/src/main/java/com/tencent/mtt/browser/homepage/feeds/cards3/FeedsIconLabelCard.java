/*
 * Shows a feed item with a HomepageFeedsUI24 payload. It uses TopNewsCardBase helpers for the
 * title, image and tag, plus an optional footer row with an icon label. The footer view is created
 * on the first bind that needs it and is hidden again when a later bind has neither label text nor
 * a picture. getCardHeight adds the footer and its gap under the same test, on top of the paddings
 * and the image height from calcImageHeight.
 */
package com.tencent.mtt.browser.homepage.feeds.cards3;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsIconLabel;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI24;
import com.tencent.mtt.browser.homepage.feeds.cards.TopNewsCardBase;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsFooterView;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;

import java.util.ArrayList;

public class FeedsIconLabelCard extends TopNewsCardBase {
  private HomepageFeedsUI24 uiData;

  private static final int ITEM_SPACING = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.spacing_small);
  private FeedsFooterView labelView;

  public FeedsIconLabelCard(Context context) {
    super(context, true);
  }

  @Override public int getViewType() {
    return 24;
  }


  @Override
  public void onStateChanged(int state) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      switch (state) {
        case 1:
          // On the main thread, state 1 hands off to the base class's recycleViews.
          super.recycleViews();
          break;
      }
    }
  }

  @Override
  public void bindData(Object data, boolean issave) {
    if (data instanceof FeedsItemData) {
      Object _ui = ((FeedsItemData) data).getUiData();
      if (_ui instanceof HomepageFeedsUI24) {
        itemData = (FeedsItemData) data;
        uiData = (HomepageFeedsUI24) _ui;
        setTitle(itemData.title);
        bindImage(uiData.imageUrl, uiData.imageWidth, uiData.imageHeight);
        // The first picture URL, or null for a missing or empty list, becomes the footer picture.
        String topPic = null;
        if (uiData.picUrls != null && uiData.picUrls.size() > 0) {
          topPic = uiData.picUrls.get(0);
        }
        bindIconLabel(uiData.iconLabel, topPic);

        bindTag(uiData.tagText, uiData.tagStyle, itemData.source);

      }
    }

  }

  private void bindIconLabel(HomepageFeedsIconLabel iconLabel, String bottomPic) {
    // The footer is needed only when the label has text or a footer picture exists.
    if ((iconLabel != null && !TextUtils.isEmpty(iconLabel.text))
          || !TextUtils.isEmpty(bottomPic)) {
      // The footer is created once and appended after the children the base class has already
      // added, with a top gap of itemPaddingV.
      if (labelView == null) {
        labelView = new FeedsFooterView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
          FeedsFooterView.getLeftMargin());
        lp.topMargin = itemPaddingV;
        addView(labelView, lp);
      }
      labelView.setVisibility(View.VISIBLE);
      labelView.setIconLabel(iconLabel, bottomPic);
    } else {
      if (labelView != null) {
        labelView.setVisibility(View.GONE);
      }
    }
  }

  @Override public void setReadState(boolean pressed) {

  }

  @Override
  public void onPause() {
    super.onPause();
  }

  public static int getCardHeight(Context context, int realWidth, Object messageBox) {
    int height = 0;
    // Returns 0 when the context is null, the width is 0 or the payload is not HomepageFeedsUI24.
    if (messageBox != null && context != null && realWidth != 0) {
      if (messageBox instanceof FeedsItemData) {
        Object _ui = ((FeedsItemData) messageBox).getUiData();
        if (_ui instanceof HomepageFeedsUI24) {
          HomepageFeedsUI24 ui = (HomepageFeedsUI24) _ui;

          // calcImageHeight derives the shown height from the declared image width and height.
          int imageHeight = calcImageHeight(ui.imageWidth, ui.imageHeight);

          int labelHeight = 0;
          String bottomPic = null;
          if (ui.picUrls != null && ui.picUrls.size() > 0) {
            bottomPic = ui.picUrls.get(0);
          }
          if ((ui.iconLabel != null && !TextUtils.isEmpty(ui.iconLabel.text))
                || !TextUtils.isEmpty(bottomPic)) {
            labelHeight = FeedsFooterView.getLeftMargin();
            // The gap above the footer is counted only when the footer is shown, matching the top
            // margin bindIconLabel sets.
            imageHeight += itemPaddingV;
          }
          return HomeDimens.PADDING_VERTICAL * 2 + imageHeight + labelHeight;
        }
      }
    }
    return height;
  }

  public static ArrayList<String> getComponentUrls(Object data) {
    if (data instanceof FeedsItemData) {
      Object _ui = ((FeedsItemData) data).getUiData();
      if (_ui instanceof HomepageFeedsUI24) {
        HomepageFeedsUI24 ui = (HomepageFeedsUI24) _ui;
        // Overwrites the stored URL with the one from buildImageUrl, which bindData later passes
        // to bindImage.
        ui.imageUrl = buildImageUrl(ui.imageUrl, ui.imageWidth, ui.imageHeight);
        ArrayList<String> urls = new ArrayList<String>();
        urls.add(ui.imageUrl);
        return urls;
      }
    }
    return null;
  }
}
