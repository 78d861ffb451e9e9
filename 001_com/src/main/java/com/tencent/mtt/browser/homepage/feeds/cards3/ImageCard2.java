/*
 * Shows a feed card for HomepageFeedsUI25 data: a title of up to three lines above a card-width
 * image, followed by the news item, text info and sub-info components bound through the
 * FeedsMultiComponentItem base. getHeightForWidth predicts the card height from the same title
 * metrics and image sizing that bindData applies. getImageUrls writes a sized image URL back into
 * the data, so the bound image matches the prefetched one. A tap on the image (id 1) opens an
 * image viewer, and a tap on the title (id 2) opens the item url; either tap then notifies and
 * reports the click.
 */
package com.tencent.mtt.browser.homepage.feeds.cards3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.common.imagecache.DecodedImage;
import com.tencent.common.imagecache.ImageCacheManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.data.FeedsStatReporter;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI25;
import com.tencent.mtt.browser.homepage.feeds.cards.FeedsMultiComponentItem;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsImageView2;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsNewsItemView;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsTextView2;
import com.tencent.mtt.browser.homepage.feeds.card.view.SharedSubInfoView;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsReportManager;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.external.reader.image.ImageViewState;
import com.tencent.mtt.external.reader.image.ImageViewerWindow2;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageCard2 extends FeedsMultiComponentItem implements View.OnClickListener {
    private static final int gapHeight = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.itemGap);

    private static final int cardWidth = HomepageViewUtils.getCardWidth();
    /**
     * Fallback image height at a 188:336 ratio of the card width; for example, a card width of 672
     * gives 376.
     */
    private static final int imageHeight = cardWidth * 188 / 336;
    private static final int titleTextSize = ResourceUtils.getFontSize(FeedsResIds.FeedsDimenIds.imageCardTitleTextSize);
    private static final int lineSpacing = ResourceUtils.getFontSize(FeedsResIds.FeedsDimenIds.imageCardTitleLineSpacing);

    /**
     * Text shown by the image's corner label.
     */
    private static final String adLabel = ResourceUtils.getString(FeedsResIds.FeedsStringIds.adLabel);

    private FeedsImageView2 imageView;

    private SimpleImageTextView titleView;

    private HomepageFeedsUI25 feedData;

    public ImageCard2(Context context) {
        super(context);
    }

    /**
     * Returns 0 for a null context or param, a zero width, data of the wrong type, or a width
     * smaller than the horizontal padding.
     */
    public static int getHeightForWidth(Context context, int width, Object param) {
        if (param == null || context == null || width == 0 || !(param instanceof FeedsItemData)) {
            return 0;
        }

        Object dataObj = ((FeedsItemData)param).getUiData();
        if (!(dataObj instanceof HomepageFeedsUI25)) {
            return 0;
        }

        // The title text width: the card width minus the title view's left and right padding set
        // in initViews.
        int widthForContent = width - HomeDimens.horizontalPadding * 2;
        if (widthForContent < 0) {
            return 0;
        }

        HomepageFeedsUI25 ui25 = (HomepageFeedsUI25)dataObj;

        int imageHeight = getImageHeight(ui25);

        // A limit of 3 lines matches the title view's setTextMaxLines(3), so the predicted height
        // matches the rendered title.
        int titleHeight = HomepageViewUtils.measureTextHeight(context, titleTextSize, widthForContent, lineSpacing, 3, ((FeedsItemData)param).title);

        // The image height is based on cardWidth, not on the width passed in.
        int totalHeight = gapHeight + imageHeight + titleHeight;

        int footerHeight = 0;
        if (FeedsTextView2.isValid(ui25.textInfo)) {
            footerHeight = FeedsTextView2.measureHeight(context, widthForContent, ui25.textInfo);
        }

        // computeHeight combines this total with the footer height and with whether a news item
        // and sub info are present.
        return computeHeight(FeedsNewsItemView.isValid(ui25.newsItem), totalHeight, footerHeight, SharedSubInfoView.hasSubInfo(ui25.subInfo));
    }

    /**
     * Scales the server image size to cardWidth, multiplying before dividing; for example, 600
     * wide by 400 high on a 720 card gives 480. If either dimension is missing or not positive, it
     * falls back to the default ratio.
     */
    private static int getImageHeight(HomepageFeedsUI25 newsInfo) {
        int imageHeight = ImageCard2.imageHeight;
        if (newsInfo != null && newsInfo.imageHeight > 0 && newsInfo.imageWidth > 0) {
            imageHeight = newsInfo.imageHeight * cardWidth / newsInfo.imageWidth;
        }

        return imageHeight;
    }

    public static ArrayList<String> getImageUrls(Object param) {
        if (!(param instanceof FeedsItemData)) {
            return null;
        }

        Object dataObj = ((FeedsItemData)param).getUiData();
        if (!(dataObj instanceof HomepageFeedsUI25)) {
            return null;
        }

        HomepageFeedsUI25 ui25 = (HomepageFeedsUI25)dataObj;
        // The sized URL is written back into the data object, so bindData later loads this value
        // of imageUrl.
        ui25.imageUrl = HomepageViewUtils.getSizedImageUrl(ui25.imageUrl, cardWidth, getImageHeight(ui25));

        ArrayList<String> urls = new ArrayList<String>();
        urls.add(ui25.imageUrl);

        return urls;
    }

    @Override
    public void onViewEvent(int event) {
        // The base class handles the event first; the main-thread check guards only the image
        // timer.
        super.onViewEvent(event);

        if(Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }

        switch (event) {
            case 1: // 启动定时器
                imageView.startTimer();
                break;

            default:
                break;
        }
    }

    @Override
    protected void initViews(Context context) {
        titleView = new SimpleImageTextView(context);
        titleView.setTextSizeInPx(titleTextSize);
        titleView.setTextColorNormalPressIds("theme_home_feeds_color_a1", "theme_home_feeds_color_a1");
        titleView.setTextMaxLines(3);
        titleView.setTextEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextLineSpacing(lineSpacing, 1.0f);
        // The ids 1 and 2 are the keys onClick switches on.
        titleView.setId(2);
        titleView.setOnClickListener(this);
        titleView.setPadding(HomeDimens.horizontalPadding, 0, HomeDimens.horizontalPadding, 0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addView(titleView, lp);

        imageView = new FeedsImageView2(context);
        imageView.setId(1);
        imageView.setOnClickListener(this);
        imageView.setFocusable(true);

        // Width is cardWidth; the WRAP_CONTENT height is replaced in bindData with the computed
        // image height.
        lp = new LinearLayout.LayoutParams(cardWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = gapHeight;
        this.addView(imageView, lp);
    }

    @Override
    public void bindData(Object param, boolean manual) {
        if (!(param instanceof FeedsItemData)) {
            return;
        }

        Object dataObj = ((FeedsItemData)param).getUiData();
        if (!(dataObj instanceof HomepageFeedsUI25)) {
            return;
        }

        itemData = (FeedsItemData)param;
        feedData = (HomepageFeedsUI25)dataObj;

        imageView.setImageUrl(feedData.imageUrl, itemData.sourceTag, itemData.position);
        // The corner label mode follows showLabel.
        imageView.setCornerLabel(feedData.showLabel ? (byte) 33 : (byte) 32, adLabel);

        int imageHeight = getImageHeight(feedData);

        // The same getImageHeight used by getHeightForWidth, so the bound layout matches the
        // predicted card height.
        imageView.getLayoutParams().height = imageHeight;

        titleView.setText(itemData.title);
        bindFirstComponent(feedData.newsItem, itemData);
        bindSecondComponent(feedData.textInfo, itemData);
        bindThirdComponent(feedData.subInfo, itemData);

        // An exposure stat is sent only for manual binds, with suffix 2 for labelled items and 1
        // otherwise; for example, position 5 with a label logs ADHF14_5_2.
        if (manual) {
            if (feedData.showLabel) {
                HomepageViewUtils.reportStatFormat("ADHF14_%d_2", itemData.position);
            } else {
                HomepageViewUtils.reportStatFormat("ADHF14_%d_1", itemData.position);
            }
        }
    }

    @Override
    public void setNightMode(boolean isNightMode) {

    }

    @Override
    public void releaseResources() {
        imageView.releaseImage();
    }

    @Override
    public void onRecycle() {

    }

    @Override
    public int getViewType() {
        return 25;
    }

    @Override
    public void onClick(View v) {
        // Taps before the first successful bind are ignored.
        if (itemData == null || feedData == null) {
            return;
        }

        switch (v.getId()) {
            case 1:
                {
                    Map<String, Bitmap> imageList;

                    imageList = new LinkedHashMap<String, Bitmap>();

                    Bitmap srcBmp = null;
                    // Looks up the bitmap already decoded for the displayed image, keyed by the
                    // sized imageUrl.
                    DecodedImage image = ImageCacheManager.getInstance().getCachedImage(feedData.imageUrl);
                    if (image != null) {
                        srcBmp = image.getBitmap();
                    }

                    // 加载图的url
                    String url = null;

                    // A labelled item with a full-size URL always passes that URL, along with any
                    // cached bitmap. Otherwise a URL is passed only when no bitmap is cached, so
                    // the map key is null whenever the cached bitmap is used.
                    if (feedData.showLabel && !TextUtils.isEmpty(feedData.fullImageUrl)) {
                        url = feedData.fullImageUrl;
                    } else {
                        if (srcBmp == null) {
                            url = feedData.imageUrl;
                        }
                    }

                    // The viewer opens only if there is a URL to load or a bitmap to show.
                    if (!TextUtils.isEmpty(url) || srcBmp != null) {
                        imageList.put(url, srcBmp);

                        int[] imageViewLoc = new int[2];

                        v.getLocationOnScreen(imageViewLoc);
                        Rect imageRect = new Rect();
                        Rect viewRect = new Rect();
                        int iRectLeft, iRectRight, iRectTop, iRectBottom;
                        iRectLeft = imageViewLoc[0];
                        iRectRight = imageViewLoc[0] + v.getWidth();
                        iRectTop = imageViewLoc[1];
                        iRectBottom = imageViewLoc[1] + v.getHeight();
                        // viewRect is the view's full on-screen bounds. imageRect starts from the
                        // same bounds and is then clipped to the part inside the list.
                        viewRect.set(imageViewLoc[0], imageViewLoc[1], imageViewLoc[0] + v.getWidth(),
                                imageViewLoc[1] + v.getHeight());
                        int[] listLoc = HomepageViewUtils.getListLocation(v);
                        if (null != listLoc) {
                            // For example, an image top at y=100 with the list top at y=200 gives
                            // a visible top of 200.
                            if (imageViewLoc[1] < listLoc[1]) {
                                iRectTop = listLoc[1];
                            } else {
                                iRectTop = imageViewLoc[1];
                            }
                            Rect textViewRect = HomepageViewUtils.getListRect(v);
                            if (null != textViewRect) {
                                // The bottom is clipped to the list rect when it extends past it.
                                if (iRectBottom > textViewRect.bottom) {
                                    iRectBottom = textViewRect.bottom;
                                }
                            }
                        }
                        imageRect.set(iRectLeft, iRectTop, iRectRight, iRectBottom);

                        ImageViewState state = new ImageViewState();
                        state.setVisibleRect(imageRect);
                        state.setScreenRect(viewRect);
                        state.extra = null;
                        state.animated = false;
                        FeedsStatReporter.getInstance().reportAction("AHNG700_Feeds");
                        ImageViewerWindow2.showImageMap(imageList, 0, state,
                                null, true);
                    }
                }

                // The click stat is logged whether or not the viewer opened: suffix 2 for labelled
                // items and 1 otherwise.
                if (feedData.showLabel) {
                    HomepageViewUtils.reportStatFormat("ADHF11_%d_2", itemData.position);
                } else {
                    HomepageViewUtils.reportStatFormat("ADHF11_%d_1", itemData.position);
                }
                break;

            case 2:
                // A title tap opens the item url and logs suffix 6.
                HomepageViewUtils.openUrl(itemData.url, itemData.position);
                HomepageViewUtils.reportStatFormat("ADHF11_%d_6", itemData.position);
                break;
        }

        // Every handled tap, on the image or the title, ends by notifying the list and sending the
        // shared click report.
        HomepageViewUtils.notifyItemClick(itemData.position);

        FeedsReportManager.getInstance().reportClick(itemData);
    }
}
