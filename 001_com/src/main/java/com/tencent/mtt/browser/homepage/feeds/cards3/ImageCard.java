/*
 * Builds a feed card that stacks a cover area of fixed aspect ratio, a title of at most two lines
 * and a source footer. The static measureHeight and getImageUrls work from a FeedsItemData whose
 * UI data is a HomepageFeedsUI5, so a list can size the card and fetch its resized image before
 * any instance exists. bindData fills the views from that same payload. The cover container always
 * holds the card's own image view, and bind layers a view obtained from the HomeExposureManager
 * singleton on top of it. The card is released from that manager on recycle, on detach and on
 * event 4, and onEvent does nothing unless it runs on the main thread.
 */
package com.tencent.mtt.browser.homepage.feeds.cards3;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI5;
import com.tencent.mtt.browser.homepage.feeds.cards.FeedsItemBase;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsFooterView;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsImageView2;
import com.tencent.mtt.browser.homepage.view.feeds.ExposureListener;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.homepage.view.feeds.HomeExposureManager;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

import java.util.ArrayList;

/**
 * 图片组合卡片
 */
public class ImageCard extends FeedsItemBase implements ExposureListener {

    /**
     * Feeds width minus the horizontal card padding on both sides. It is computed once when the
     * class loads and shared by every instance and by the static helpers.
     */
    private static final int cardWidth = HomepageViewUtils.getFeedsWidth() - HomeDimens.CARD_PADDING_HORIZONTAL * 2;
    /**
     * Keeps a 336:188 width-to-height ratio, using integer division that truncates. For example, a
     * width of 672 gives 672 * 188 / 336 = 376.
     */
    private static final int cardHeight = cardWidth * 188 / 336;

    private FeedsImageView2 imageView;
    private SimpleImageTextView titleView;
    private View coverView;
    private FeedsFooterView sourceView;
    /**
     * Payload of the bound item. It stays null until the first successful bind, which onAction
     * case 1 and onAttach both check for.
     */
    private HomepageFeedsUI5 imageData;

    /**
     * Frame holding the image view and, added later on top of it, the current cover view.
     */
    private QBFrameLayout coverContainer;

    public ImageCard(Context context) {
        super(context, true);

        coverContainer = new QBFrameLayout(context);
        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(cardWidth, cardHeight);
        addView(coverContainer, coverParams);

        imageView = new FeedsImageView2(context);
        imageView.setMaskColorName("theme_home_feeds_image_pressed_mask");
        // A new params object is made for the image view instead of reusing the container's, so
        // the two views do not share one params instance.
        coverParams = new LinearLayout.LayoutParams(cardWidth, cardHeight);
        coverContainer.addView(imageView, coverParams);

        titleView = new SimpleImageTextView(context);
        titleView.setTextSize(itemPaddingH);
        titleView.setTextColorName("theme_home_feeds_color_a1");
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // These sizes must match measureHeight: text size itemPaddingH, two lines and top margin
        // itemPaddingV. Change one without the other and the measured height drifts from the
        // laid-out height.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = itemPaddingV;
        addView(titleView, titleParams);

        sourceView = new FeedsFooterView(context);
        // The footer height is FeedsFooterView.getLeftMargin(), the same value measureHeight adds
        // for it.
        LinearLayout.LayoutParams sourceParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, FeedsFooterView.getLeftMargin());
        sourceParams.topMargin = itemPaddingV;
        addView(sourceView, sourceParams);
    }

    /**
     * viewType serves as the available width: the title's text width is viewType minus both
     * horizontal paddings. Null data, a null context, a zero viewType, data that is not a
     * FeedsItemData, or a negative width all give 0. Example: padding 20, cover 376, itemPaddingV
     * 10, footer 40 and a title measured at 60 give 40 + 376 + 10 + 10 + 40 + 60 = 536.
     */
    public static int measureHeight(Context context, int viewType, Object data) {
        int height = 0;
        if (data != null && context != null && viewType != 0) {
            if (data instanceof FeedsItemData) {
                int width = viewType - HomeDimens.CARD_PADDING_HORIZONTAL * 2;
                if (width >= 0) {
                    // Vertical padding above and below, the cover, and the title's top margin.
                    height += HomeDimens.CARD_PADDING_VERTICAL * 2 + cardHeight + itemPaddingV;
                    FeedsItemData item = (FeedsItemData) data;
                    String title = item.title;
                    // The footer's top margin.
                    height += itemPaddingV;
                    height += FeedsFooterView.getLeftMargin();
                    height += HomepageViewUtils.measureTextHeight(context, itemPaddingH, width, 0F, 2, title);
                }
            }
        }
        return height;
    }

    /**
     * 获取图片地址
     */
    public static ArrayList<String> getImageUrls(Object data) {
        // Writes the resized URL back into the shared payload's imageUrl and then returns it as a
        // one-element list, so a later bind loads that same URL. Any other data gives null.
        if (data instanceof FeedsItemData) {
            FeedsItemData item = (FeedsItemData) data;
            Object uiData = item.getUiData();
            if (uiData instanceof HomepageFeedsUI5) {
                HomepageFeedsUI5 imageData = (HomepageFeedsUI5) uiData;
                imageData.imageUrl = HomepageViewUtils.resizeImageUrl(imageData.imageUrl, cardWidth, cardHeight);
                ArrayList<String> ret = new ArrayList<String>();
                ret.add(imageData.imageUrl);
                return ret;
            }
        }
        return null;
    }

    @Override
    public void clearContent() {
        // Only the cover view is removed. The image view stays in the container.
        if (coverView != null)
            coverContainer.removeView(coverView);
    }

    @Override
    public void onAction(byte action) {
        switch (action) {
            case 1:
                if (imageData != null) {
                    imageView.loadImage(imageData.imageUrl, itemData.statInfo, itemData.statType);
                    imageView.setState((byte) 2);
                    imageView.dispatchCommand((byte) 17, imageData.coverInfo);
                }
                break;
            case 2:
                imageView.setState((byte) 1);
                imageView.dispatchCommand((byte) 16, null);
                break;
            case 3:
                imageView.loadImage(null, null, 0);
                break;
            case 4:
                imageView.loadImage(null, null, 0);
                imageView.setState((byte) 4);
                break;
            default:
                break;
        }
    }

    @Override
    public void onEvent(int event) {
        // Events from other threads are dropped, because the handling touches views.
        if (Looper.myLooper() != Looper.getMainLooper()) return;

        switch (event) {
            case 1:
                imageView.onSkinChanged();
                break;
            case 4:
                // Release only when the manager still holds this card.
                if (HomeExposureManager.getInstance().contains(this))
                    HomeExposureManager.getInstance().release(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void setContentView(View view) {
        // A null view is ignored and the current cover is kept.
        if (view != null) {
            // A View can have only one parent, so the new view is detached from any previous one
            // before addView. When it is already the current cover, this step also removes it from
            // coverContainer, which lets it be added again below.
            HomepageViewUtils.removeFromParent(view);

            if (this.coverView != view) {
                // A different previous cover is taken out so covers never pile up in the
                // container.
                HomepageViewUtils.removeFromParent(this.coverView);
            }
            this.coverView = view;
            // Added after the image view at the full cover size, so it is drawn over the image.
            coverContainer.addView(this.coverView, cardWidth, cardHeight);
        }
    }

    @Override
    public void bindData(Object data, boolean nightMode) {
        if (data instanceof FeedsItemData) {
            FeedsItemData item = (FeedsItemData) data;
            Object uiData = item.getUiData();
            if (uiData instanceof HomepageFeedsUI5) {
                bind(item, (HomepageFeedsUI5) uiData);
            }
        }
    }

    private void bind(FeedsItemData data, HomepageFeedsUI5 ui) {
        // Both fields are set before obtainView, which is given itemData.
        this.itemData = data;
        this.imageData = ui;

        View coverView = HomeExposureManager.getInstance().obtainView(itemData, this);
        setContentView(coverView);
        this.titleView.setText(itemData.title);
        String openTime = "";
        // The footer shows the first entry of infoTexts, or an empty string when the list is null
        // or empty.
        if (imageData.infoTexts != null && imageData.infoTexts.size() > 0)
            openTime = imageData.infoTexts.get(0);
        sourceView.setSource(imageData.sourceIcon, openTime);

        // setExpanded is empty in this class, so the read state changes nothing here.
        setExpanded(itemData.isRead());
    }

    @Override
    public void setExpanded(boolean expand) {

    }

    @Override
    public void onRecycle() {
        // Frees the image and the manager's hold so a recycled card keeps neither while it waits
        // for new data.
        imageView.releaseImage();
        if (HomeExposureManager.getInstance().contains(this))
            HomeExposureManager.getInstance().release(this);
    }

    @Override
    public void onAttach() {
        if (itemData != null && imageData != null) {
            // When the manager is active for this card it is stopped, and then the item's statType
            // is reported. Both steps are skipped while unbound.
            if (HomeExposureManager.getInstance().isActive(this))
                HomeExposureManager.getInstance().stop();
            HomepageViewUtils.reportAction(itemData.statType);
        }
    }

    @Override
    public int getCardType() {
        return 5;
    }

    @Override
    public String getTitle() {
        // Reads the payload's title, not itemData.title, which is what the title view shows.
        return imageData != null ? imageData.title : null;
    }

    @Override
    public String getUrl() {
        return itemData != null ? itemData.url : null;
    }

    @Override
    public boolean isLive() {
        return true;
    }

    @Override
    public String getItemId() {
        // Uses the item title as the id, and "" when unbound, where getTitle and getUrl return
        // null.
        return itemData != null ? itemData.title : "";
    }

    @Override
    public FeedsItemData getItemData() {
        return itemData;
    }

    @Override
    public void onDetachedFromWindow() {
        // The manager lets go of the card before the base detach runs.
        if (HomeExposureManager.getInstance().contains(this))
            HomeExposureManager.getInstance().release(this);
        super.onDetachedFromWindow();
    }

}
