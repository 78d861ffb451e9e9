/*
 * Shows a feed item whose UI payload is HomepageFeedsUI23 as a vertical stack: a title of up to
 * two lines, a fixed-size banner image and a footer row with an icon label. bindData fills the
 * three views from the item. getCardHeight computes the card height from the same dimensions
 * without creating views. getComponentUrls resizes the image URL to the banner slot and stores it
 * back on the UI object, so a later bindData loads the resized address. onStateChanged and onPause
 * resume and pause the image loading.
 */
package com.tencent.mtt.browser.homepage.feeds.cards3;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI23;
import com.tencent.mtt.browser.homepage.feeds.cards.FeedsItemBase;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsFooterView;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsImageView2;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

import java.util.ArrayList;

public class FeedsBannerCard extends FeedsItemBase {
  private SimpleImageTextView titleView;
  private FeedsImageView2 imageView;
  private FeedsFooterView infoView;
  private HomepageFeedsUI23 uiData;

  private boolean highlighted = false;


  /**
   * Screen width minus the horizontal padding on both sides, computed once when the class loads.
   */
  private static final int CARD_WIDTH = HomepageViewUtils.getScreenWidth() - HomeDimens.PADDING_HORIZONTAL * 2;
  /**
   * Keeps a 328:148 width-to-height ratio with integer division, e.g. a width of 656 gives 656 *
   * 148 / 328 = 296.
   */
  private static final int IMAGE_HEIGHT = CARD_WIDTH * 148 / 328;

  public FeedsBannerCard(Context context) {
    super(context, true);

    titleView = new SimpleImageTextView(context);
    // The inherited itemSpacing value is the title size, and getCardHeight measures the title with
    // the same value, so the measured height matches the view.
    titleView.setTextSize(itemSpacing);
    titleView.setTextColorName("theme_home_feeds_color_a1");
    titleView.setMaxLines(2);
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    addView(titleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    imageView = new FeedsImageView2(context);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CARD_WIDTH, IMAGE_HEIGHT);
    lp.topMargin = itemPaddingV;
    addView(imageView, lp);

    infoView = new FeedsFooterView(context);
    // The footer's height is FeedsFooterView.getLeftMargin(), the same term getCardHeight adds.
    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, FeedsFooterView.getLeftMargin());
    lp2.topMargin = itemPaddingV;
    addView(infoView, lp2);
  }

  @Override public int getViewType() {
    return 23;
  }


  @Override
  public void onStateChanged(int state) {
    // Acts only on the main thread; state 1 resumes the image load that onPause paused.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      switch (state) {
        case 1:
          imageView.resumeLoad();
          break;
      }
    }
  }

  @Override
  public void bindData(Object data, boolean issave) {
    if (data instanceof FeedsItemData) {
      Object _ui = ((FeedsItemData) data).getUiData();
      if (_ui instanceof HomepageFeedsUI23) {
        // The fields change only when both type checks pass, so other data leaves the previous
        // binding in place.
        itemData = (FeedsItemData) data;
        uiData = (HomepageFeedsUI23) _ui;
        titleView.setText(itemData.title);
        String bottomPic = null;
        // The first picture URL goes to the footer; a null or empty list passes null.
        if (uiData.picUrls != null && uiData.picUrls.size() > 0) {
          bottomPic = uiData.picUrls.get(0);
        }
        infoView.setIconLabel(uiData.iconLabel, bottomPic);
        imageView.setImageUrl(uiData.imageUrl, itemData.source, itemData.position);

        setReadState(itemData.isRead());

      }
    }

  }

  @Override
  public void onPause() {
    imageView.pauseLoad();
  }

  @Override
  public void setReadState(boolean pressed) {
    // The title colour changes only when the read state flips; the initial false matches the a1
    // colour the constructor sets.
    if (highlighted != pressed) {
      highlighted = pressed;
      titleView.setTextColorName(
        pressed? "theme_home_feeds_color_a2": "theme_home_feeds_color_a1");
    }
  }

  public static int getCardHeight(Context context, int realWidth, Object messageBox) {
    int height = 0;
    // Returns 0 when the context is null, the width is 0 or the data is not a FeedsItemData.
    if (messageBox != null && context != null && realWidth != 0
          && messageBox instanceof FeedsItemData) {
      int titleWidth = realWidth - HomeDimens.PADDING_HORIZONTAL * 2;
      // A width smaller than both paddings gives a negative title width and leaves the height at
      // 0.
      if (titleWidth >= 0) {
        String title = ((FeedsItemData) messageBox).title;
        int titleHeight = HomepageViewUtils.measureTextHeight(context,
          itemSpacing, titleWidth, 0, 2, title);
        // Adds the two vertical paddings, the gap above the image, the image, the gap above the
        // footer, the footer and the measured title of at most two lines.
        height = HomeDimens.PADDING_VERTICAL * 2 + itemPaddingV + IMAGE_HEIGHT + itemPaddingV + FeedsFooterView.getLeftMargin() + titleHeight;
      }
    }
    return height;
  }

  public static ArrayList<String> getComponentUrls(Object data) {
    if (data instanceof FeedsItemData) {
      Object _ui = ((FeedsItemData) data).getUiData();
      if (_ui instanceof HomepageFeedsUI23) {
        HomepageFeedsUI23 ui = (HomepageFeedsUI23) _ui;
        // Overwrites the stored URL, so the resize is applied again each time this runs.
        ui.imageUrl = HomepageViewUtils.getResizedImageUrl(ui.imageUrl, CARD_WIDTH, IMAGE_HEIGHT);
        ArrayList<String> urls = new ArrayList<String>();
        urls.add(ui.imageUrl);
        return urls;
      }
    }
    // Returns null for any payload other than HomepageFeedsUI23.
    return null;
  }
}
