/*
 * Shows a feed item with a HomepageFeedsUI22 payload as a header row, made of a title and a "more"
 * link, above a one-row grid of up to four cells. Each cell holds an image, a short title and a
 * subscribe button. The constructor builds four GridItemView cells once, and bindData reuses them:
 * it shows the first min(count, 4) cells and hides the rest. It records that number in
 * visibleCount, which onStateChanged and onPause read so that only the shown cells resume or pause
 * image loading. Tapping a cell opens its URL. Tapping its button opens the login window or asks
 * FeedsDataFactory to subscribe; the result marks the component subscribed and refreshes the
 * button on the UI thread.
 */
package com.tencent.mtt.browser.homepage.feeds.cards3;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsComponent5;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI22;
import com.tencent.mtt.browser.homepage.feeds.cards.FeedsItemBase;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsImageView2;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsDataFactory;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsReportManager;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.ItemGridLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

import java.util.ArrayList;

public class FeedsFourItemCard extends FeedsItemBase implements View.OnClickListener {
  /**
   * Height of the header row that holds the title and the more link.
   */
  static final int ITEM_HEIGHT = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.header_height);

  static final int TITLE_TEXT_SIZE = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.title_text_size);

  static final int SPACING_SMALL = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.spacing_small);
  static final int HEADER_BOTTOM_MARGIN = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.header_bottom_margin);


  static final int MORE_TEXT_SIZE = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.more_text_size);
  static final int MORE_PADDING = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.more_padding);

  static final int ITEM_TEXT_SIZE = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.item_text_size);
  static final int CELL_WIDTH = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.cell_width);
  /**
   * Cells are square: their height equals CELL_WIDTH.
   */
  static final int CELL_HEIGHT = CELL_WIDTH;
  static final int TEXT_MARGIN = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.spacing_small);
  static final int TEXT_HEIGHT = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.text_height);

  static final int BUTTON_WIDTH = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.button_width);
  static final int BUTTON_HEIGHT = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.button_height);
  static final String BUTTON_TEXT = ResourceUtils.getString(FeedsResIds.FeedsStringIds.button_text);
  static final String BUTTON_TEXT_DONE = ResourceUtils.getString(FeedsResIds.FeedsStringIds.button_text_done);
  static final int BUTTON_TEXT_SIZE = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.button_text_size);

  static final int SHORT_CARD_HEIGHT = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.short_card_height);
  /**
   * Height used when the card has a title: the short height plus the header row and its bottom
   * margin.
   */
  static final int FULL_CARD_HEIGHT = SHORT_CARD_HEIGHT + ITEM_HEIGHT + HEADER_BOTTOM_MARGIN;
  static final int GRID_PADDING = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.spacing_small);
  static final int GRID_WIDTH = HomepageViewUtils.getScreenWidth() - HomeDimens.PADDING_HORIZONTAL * 2;
  static final int GRID_ROW_HEIGHT = ResourceUtils.getDimensionPixelOffset(FeedsResIds.FeedsDimenIds.grid_row_height);

  QBLinearLayout container;
  SimpleImageTextView titleView;
  SimpleImageTextView moreView;
  ItemGridLayout gridView;

  ArrayList<GridItemView> items = new ArrayList<GridItemView>();
  /**
   * Starts at 4 to match the four cells built in the constructor; bindData lowers it when fewer
   * components arrive.
   */
  int visibleCount = 4;

  HomepageFeedsUI22 uiData;


  public FeedsFourItemCard(Context context) {
    super(context, true, false);

    setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

    container = new QBLinearLayout(context);
    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
      ITEM_HEIGHT);
    llp.bottomMargin = HEADER_BOTTOM_MARGIN;
    container.setLayoutParams(llp);
    titleView = new SimpleImageTextView(context);
    titleView.setTextSize(TITLE_TEXT_SIZE);
    titleView.setTextColorName("theme_home_feeds_color_a1");
    titleView.setTextGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
      LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    llp2.gravity = Gravity.START;
    // Weight 1 lets the title take the remaining width, which pushes the more link to the end of
    // the row.
    llp2.weight = 1.0f;
    titleView.setLayoutParams(llp2);
    container.addView(titleView);

    moreView = new SimpleImageTextView(context);
    moreView.setTextBeforeImage(true);
    moreView.setLayoutType(1);
    moreView.setText(ResourceUtils.getString(FeedsResIds.FeedsStringIds.more_text));
    moreView.setTextSize(MORE_TEXT_SIZE);
    moreView.setTextColorName("theme_home_feeds_color_a3");
    moreView.setImageName("theme_item_arrow_normal");
    LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
      ITEM_HEIGHT);
    llp3.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
    moreView.setLayoutParams(llp3);
    moreView.setContentPadding(MORE_PADDING, 0, MORE_PADDING, 0);
    moreView.setVisibility(View.VISIBLE);
    moreView.setClickable(true);
    moreView.setOnClickListener(this);
    container.addView(moreView);

    gridView = new ItemGridLayout(context);
    gridView.setRowCount(1);
    // Starts with four columns; bindData resets the column count to the number of visible cells.
    gridView.setColumnCount(4);
    LinearLayout.LayoutParams llp4 = new LinearLayout.LayoutParams(GRID_WIDTH, GRID_ROW_HEIGHT);
    llp4.gravity = Gravity.CENTER_HORIZONTAL;
    gridView.setLayoutParams(llp4);
    gridView.setEvenSpacing(true);
    // The four cells are created once and kept in items, in the same order as the components they
    // are bound to.
    for (int i = 0; i < 4; i++) {
      GridItemView view = new GridItemView(context);
      view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, GRID_ROW_HEIGHT));
      gridView.addView(view);
      items.add(view);
    }

    addView(container);
    addView(gridView);
  }

  @Override public int getViewType() {
    return 22;
  }

  @Override public void onClick(View v) {
    // Only moreView registers this listener; it opens the more link and reports the click with the
    // card's position.
    HomepageViewUtils.openUrl(uiData.moreUrl, itemData.position);
    HomepageViewUtils.reportClickPosition(itemData.position);
    FeedsReportManager.getInstance().reportClick(itemData);
  }


  @Override
  public void onStateChanged(int state) {
    // Main thread only; the loop covers just the visible cells, since the hidden ones were
    // cleared.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      switch (state) {
        case 1:
          for (int i = 0; i < visibleCount; i++) {
            GridItemView item = items.get(i);
            item.imageView.resumeLoad();
          }
          break;
      }
    }
  }

  @Override
  public void bindData(Object data, boolean issave) {
    if (data instanceof FeedsItemData) {
      Object _ui = ((FeedsItemData) data).getUiData();
      if (_ui instanceof HomepageFeedsUI22) {
        itemData = (FeedsItemData) data;
        uiData = (HomepageFeedsUI22) _ui;

        // title
        if (TextUtils.isEmpty(itemData.title)) {
          // An empty title hides the title view; getCardHeight applies the same emptiness test to
          // choose SHORT_CARD_HEIGHT.
          titleView.setText("");
          titleView.setVisibility(View.GONE);
        } else {
          titleView.setText(itemData.title);
          titleView.setVisibility(View.VISIBLE);
        }

        // data list
        if (uiData.components != null) {
          // With null components, the grid and visibleCount keep their previous binding.
          int count = uiData.components.size();
          // Caps at four, e.g. 6 components give 4 columns, and 2 components give 2 columns with
          // cells 2 and 3 cleared and hidden.
          visibleCount = count < 4 ? count : 4;
          gridView.setColumnCount(visibleCount);
          for (int i = 0; i < 4; i++) {
            GridItemView item = items.get(i);
            if (i < count) {
              item.bind(uiData.components.get(i), itemData.source, itemData.position);
              item.setVisibility(View.VISIBLE);
            } else {
              // Clearing drops the component, so a click on a hidden, stale cell does nothing.
              item.clear();
              item.setVisibility(View.GONE);
            }
          }
        }

        // 更多
        if (TextUtils.isEmpty(uiData.moreUrl)) {
          // The more link shows only when a more URL is present.
          moreView.setVisibility(View.GONE);
        } else {
          moreView.setVisibility(View.VISIBLE);
        }
      }
    }

  }

  @Override
  public void onPause() {
    // Pauses image loading only in the cells counted by visibleCount.
    for (int i = 0; i < visibleCount; i++) {
      GridItemView item = items.get(i);
      item.imageView.pauseLoad();
    }
  }

  @Override
  public void setReadState(boolean pressed) {
  }

  @Override
  public void onRelease() {

  }

  /**
   * One grid cell. It keeps the component, source and position from its last bind and handles
   * clicks on both the whole cell and its button.
   */
  private class GridItemView extends QBLinearLayout implements View.OnClickListener,
                                            FeedsDataFactory.FeedsCallback {
    public FeedsImageView2 imageView;
    public SimpleImageTextView titleView;
    public SimpleImageTextView actionButton;
    HomepageFeedsComponent5 component;
    String source;
    int position;

    public GridItemView(Context context) {
      super(context);

      setFocusable(false);

      imageView = new FeedsImageView2(context);
      imageView.setPressMaskEnabled(true);
      imageView.setPressMaskName("theme_home_feeds_image_pressed_mask");
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CELL_WIDTH, CELL_HEIGHT);
      imageView.setLayoutParams(lp);

      titleView = new SimpleImageTextView(context);
      titleView.setTextSize(ITEM_TEXT_SIZE);
      titleView.setTextColorName("theme_home_feeds_qb_color_a1");
      titleView.setMaxLines(1);
      titleView.setTextGravity(Gravity.CENTER);
      titleView.setEllipsize(TextUtils.TruncateAt.END);
      LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(CELL_WIDTH, TEXT_HEIGHT);
      lp2.topMargin = TEXT_MARGIN;
      lp2.bottomMargin = TEXT_MARGIN;
      titleView.setLayoutParams(lp2);

      actionButton = new SimpleImageTextView(context);
      // onClick checks this id to tell a button tap from a tap elsewhere in the cell.
      actionButton.setId(100);
      actionButton.setTextGravity(Gravity.CENTER);
      actionButton.setTextSize(BUTTON_TEXT_SIZE);
      LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT);
      actionButton.setLayoutParams(lp3);
      actionButton.setText(BUTTON_TEXT);
      actionButton.setOnClickListener(this);
      actionButton.setBackgroundNames("uifw_hollow_grey_button_bg", "theme_home_feeds_color_b6",
        "uifw_hollow_grey_button_press_bg", "theme_home_feeds_color_b6",
        "uifw_hollow_grey_button_bg", 128);
      actionButton.setTextColorNames("theme_home_feeds_color_b6", "theme_home_feeds_color_a5",
        "theme_home_feeds_color_a1_alpha_66", 255);

      setGravity(Gravity.CENTER_HORIZONTAL);
      setOrientation(VERTICAL);
      addView(imageView);
      addView(titleView);
      addView(actionButton);

      // The whole cell is clickable, and taps outside the button open the component URL.
      setOnClickListener(this);
    }

    public void clear() {
      component = null;
      // Resets the image with a null URL so a reused cell shows no stale picture.
      imageView.setImageUrl(null, null, 0);
      titleView.setText("");
    }

    public void bind(HomepageFeedsComponent5 com, String source, int position) {
      this.component = com;
      this.source = source;
      this.position = position;
      imageView.setImageUrl(com.imageUrl, source, position);
      // Besides the single-line ellipsis, the title is passed through HomepageViewUtils.truncate
      // with a limit of 8.
      titleView.setText(HomepageViewUtils.truncate(com.title, 8));
      // The button starts in the state given by the component's subscribed flag.
      updateButton(component.subscribed);
    }

    void updateButton(boolean isSubscribe) {
      // A subscribed component shows the done text, and the button is disabled and not clickable.
      if (isSubscribe) {
        actionButton.setText(BUTTON_TEXT_DONE);
        actionButton.setEnabled(false);
        actionButton.setClickable(false);
      } else {
        actionButton.setText(BUTTON_TEXT);
        actionButton.setEnabled(true);
        actionButton.setClickable(true);
      }
    }

    @Override public void onClick(View v) {
      // A cell cleared by bindData has no component, so its clicks are ignored.
      if (component != null) {
        if (v != null && v.getId() == 100) {
          // Without a logged-in account the button opens window 106 and records the action instead
          // of subscribing.
          if (!AccountManager.getInstance().isLoggedIn()) {
            StatManager.getInstance().addActionCount(33);
            Bundle bundle = new Bundle();
            bundle.putInt(ResourceUtils.getString(FeedsResIds.FeedsStringIds.login_source_key), ResourceUtils.getInteger(FeedsResIds.FeedsStatIds.login_source));
            FunctionWindowManager.getInstance().openWindow(106);
            HomepageViewUtils.reportAction("ADHF21_%d_4", position);
            HomepageViewUtils.reportClickPosition(position);
            FeedsReportManager.getInstance().reportClick(itemData);
            return;
          } else if (!component.subscribed){
            // The component is captured at click time, so the result applies to it even if the
            // cell is rebound before the callback arrives.
            final HomepageFeedsComponent5 target = component;
            FeedsDataFactory.getInstance().subscribe(AccountManager.getInstance().getAccountInfo(), component.id, new FeedsDataFactory.FeedsCallback() {
              @Override public void onResult(int resultCode, String sucMsg) {
                onSubscribeResult(target, resultCode, sucMsg);
              }
            });
            HomepageViewUtils.reportAction("ADHF21_%d_4", position);
            HomepageViewUtils.reportClickPosition(position);
            FeedsReportManager.getInstance().reportClick(itemData);
            return;
          }
        }
        HomepageViewUtils.openUrl(component.url, position);
        HomepageViewUtils.reportAction("ADHF21_%d_3", position);
        HomepageViewUtils.reportClickPosition(position);
        FeedsReportManager.getInstance().reportClick(itemData);
      }
    }

    /**
     * This callback applies the result to whatever component is bound when it is called, unlike
     * the captured target used by onClick.
     */
    @Override public void onResult(int resultCode, String sucMsg) {
      onSubscribeResult(component, resultCode, sucMsg);
    }

    private void onSubscribeResult(final HomepageFeedsComponent5 target, int resultCode, String sucMsg) {
      // A result code of 1 counts as success. The flag is set immediately on the calling thread,
      // and the button refresh is posted to the UI thread.
      if (resultCode == 1) {
        if (target != null) {
          target.subscribed = true;
        }
        BrowserExecutorSupplier.postTaskToUIThrerad(new BrowserExecutorSupplier.BackgroundRunable() {
          @Override public void doRun() {
            // Skips the refresh if the cell now shows another component; a later bind of the
            // target reads its subscribed flag anyway.
            if (target != null && component == target) {
              updateButton(true);
            }
          }
        });
      } else if (!TextUtils.isEmpty(sucMsg)) {
        // Any other result shows its message as a toast, and an empty message shows nothing.
        TipsToast.showTextTip(sucMsg, 0);
      }
    }
  }

  public static int getCardHeight(Context context, int realWidth, Object messageBox) {
    // Ignores the context and width; data that is not a FeedsItemData also gets the full height.
    return messageBox instanceof FeedsItemData && TextUtils.isEmpty(((FeedsItemData) messageBox).title)
             ? SHORT_CARD_HEIGHT : FULL_CARD_HEIGHT;
  }

  public static ArrayList<String> getComponentUrls(Object data) {
    if (data instanceof FeedsItemData) {
      Object _ui = ((FeedsItemData) data).getUiData();
      if (_ui instanceof HomepageFeedsUI22) {
        ArrayList<String> picUrls = new ArrayList<String>();
        HomepageFeedsUI22 uiData = (HomepageFeedsUI22) _ui;
        // Null components give an empty list; null is returned only for other payload types.
        // Components past the fourth are included even though the grid never shows them.
        if (uiData.components != null) {
          for (HomepageFeedsComponent5 component : uiData.components) {
            picUrls.add(component.imageUrl);
          }
        }
        return picUrls;
      }
    }
    return null;
  }
}
