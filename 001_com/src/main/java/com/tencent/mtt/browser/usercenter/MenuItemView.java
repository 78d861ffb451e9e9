/*
 * One 64dp row of a settings-style menu: icon, title, optional right-aligned subtitle, optional
 * remote badge image and a trailing arrow. The constructor flags decide which optional parts
 * exist, and that cannot change later. update() fills the row; with badges enabled it asks
 * ImageCacheManager for the badge URL. The loader's callback posts the loaded URI to a main-looper
 * handler, which shows the badge container, gives the URL to the UrlImageView and records a stat.
 * Showing or hiding the badge also changes the subtitle's right margin.
 */
package com.tencent.mtt.browser.usercenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.imagecache.ImageCacheManager;
import com.tencent.common.imagecache.imagepipeline.listener.ImageRequestListener;
import com.tencent.common.imagecache.imagepipeline.result.ImageResult;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.image.UrlImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mttkankan.R;

public class MenuItemView extends QBLinearLayout {
    /**
     * subtitleView is null unless hasSubtitle, and badgeContainer and badgeView are null unless
     * hasBadge.
     */
    QBImageView iconView;
    HeadTextView titleView;
    HeadTextView subtitleView;
    QBRelativeLayout badgeContainer;
    UrlImageView badgeView;
    QBImageView arrowView;

    /**
     * iconSize also sizes the badge when a subtitle is present; sideMargin is the space at both
     * row ends.
     */
    private int iconSize = ResourceUtils.getDimensionPixelSize(R.dimen.dp_24);
    private int sideMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_24);
    private boolean hasSubtitle;
    private boolean hasBadge;
    private IconLoadCallback iconLoadCallback;

    Handler handler;


    public MenuItemView(Context context, boolean hasSubtitle, boolean hasBadge) {
        super(context);
        // Both flags must be set before initViews, which reads them to decide which children to
        // create.
        this.hasSubtitle = hasSubtitle;
        this.hasBadge = hasBadge;

        iconLoadCallback = new IconLoadCallback();

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.dp_64));
        setLayoutParams(lp);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundNormalPressIds(0, R.color.theme_common_color_item_bg, 0, R.color.theme_common_color_item_pressed_bg);

        initViews();

        // Handles only message 1, which IconLoadCallback sends once a badge image has loaded.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        // The container is shown first, then the URL is handed to badgeView. The
                        // stat is counted only for a non-empty URL.
                        setBadgeVisible(true);
                        if (msg.obj instanceof String) {
                            String url = (String) msg.obj;
                            badgeView.setUrl(url);
                            if (!TextUtils.isEmpty(url)) {
                                StatManager.getInstance().addStat("AVH7");
                            }
                        }
                        break;
                    }
                }
            }
        };
    }

    private void initViews() {
        Context context = getContext();
        {   // icon
            iconView = new QBImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
            lp.leftMargin = sideMargin;
            iconView.setLayoutParams(lp);
            iconView.setUseMaskForNightMode(true);
            addView(iconView);
        }
        {   // title
            titleView = new HeadTextView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_16);
            titleView.setLayoutParams(lp);
            titleView.setTextSize(ResourceUtils.getDimension(R.dimen.textsize_T3));
            titleView.setTextColorNormalIds(R.color.theme_common_color_item_text);
            titleView.setIncludeFontPadding(false);
            addView(titleView);
        }

        if (hasSubtitle) {   // subtitle
            subtitleView = new HeadTextView(context);
            // Weight 1 makes the subtitle fill the space between title and arrow, and its RIGHT
            // gravity pushes the text against the badge or arrow.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            lp.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_8);
            subtitleView.setLayoutParams(lp);
            subtitleView.setGravity(Gravity.RIGHT);
            subtitleView.setIncludeFontPadding(false);
            subtitleView.setTextSize(ResourceUtils.getDimension(R.dimen.textsize_T2));
            subtitleView.setTextColorNormalIds(R.color.theme_color_setting_item_explain_text);
            addView(subtitleView);
        }

        if (hasBadge) {   // dot
            badgeContainer = new QBRelativeLayout(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_8);
            badgeContainer.setLayoutParams(layoutParams);
            badgeContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            addView(badgeContainer);

            badgeView = new UrlImageView(getContext());
            RelativeLayout.LayoutParams badgeLayoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
            // Without a subtitle the container takes weight 1 instead, filling the gap so its
            // RIGHT gravity pushes the wrap-sized badge to the row's right end. With a subtitle,
            // the badge stays an iconSize square.
            if (!hasSubtitle) {
                // push dot to right end
                badgeLayoutParams.width = LayoutParams.WRAP_CONTENT;
                badgeLayoutParams.height = LayoutParams.WRAP_CONTENT;
                layoutParams.weight = 1;
            }
            badgeView.setLayoutParams(badgeLayoutParams);
            badgeView.setUseMaskForNightMode(true);
            badgeContainer.addView(badgeView);

            // Hidden until an image actually loads.
            badgeContainer.setVisibility(View.GONE);
        }

        {   // arrow
            arrowView = new QBImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            arrowView.setLayoutParams(lp);
            // Right padding of sideMargin mirrors the icon's left margin, so the arrow sits the
            // same distance from the right edge.
            arrowView.setPadding(0, 0, sideMargin, 0);
            arrowView.setImageNormalIds(R.drawable.theme_item_arrow_normal, R.color.theme_item_arrow_normal);
            addView(arrowView);
        }
    }

    private void setTexts(final int iconResId, final String title, String subtitle) {
        titleView.setText(title);

        if (hasSubtitle) {
            // The gifts row is recognised by its localised title. When the server sends no
            // subtitle (null or empty), a default text is shown instead of a blank.
            if (TextUtils.equals(title, ResourceUtils.getString(R.string.user_center_credits_gifts)) && TextUtils.isEmpty(subtitle)){
                subtitleView.setText(ResourceUtils.getString(R.string.user_center_credits_gifts_default_text));
            } else {
                subtitleView.setText(subtitle);
            }
        }
    }

    /**
     * The icon comes from a resource. The badge loads asynchronously from iconUrl, and an empty or
     * null iconUrl hides it at once. update() must run on the UI thread, since it sets views
     * directly.
     */
    public void update(final int iconResId, final String title, final String subtitle, final String iconUrl) {
        iconView.setImageNormalIds(iconResId);
        setTexts(iconResId, title, subtitle);

        if (hasBadge) {
            if (!TextUtils.isEmpty(iconUrl)) {
                ImageCacheManager.getInstance().fetch(iconUrl, iconLoadCallback);
            } else {
                setBadgeVisible(false);
            }
        }
    }
    
    /**
     * Uses badgeContainer, so it only works on rows built with hasBadge; this class calls it only
     * on such rows. The subtitle's right margin becomes 4dp while the badge shows and 8dp while it
     * is hidden. Setting the layout params again makes the margin change take effect.
     */
    void setBadgeVisible(boolean visible) {
        LinearLayout.LayoutParams layoutParams = subtitleView != null ? (LinearLayout.LayoutParams) subtitleView.getLayoutParams() : null;
        if (visible) {
            if (layoutParams != null) {
                layoutParams.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_4);
            }
            badgeContainer.setVisibility(View.VISIBLE);
        } else {
            if (layoutParams != null) {
                layoutParams.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_8);
            }
            badgeContainer.setVisibility(View.GONE);
        }
        if (subtitleView != null) {
            subtitleView.setLayoutParams(layoutParams);
        }
    }

    /**
     * One instance per row serves every fetch. It sends the loaded result's URI string, not the
     * URL given to fetch, to the handler, so the view update happens on the main looper.
     */
    class IconLoadCallback extends ImageRequestListener {
        @Override
        public synchronized void onImageLoaded(ImageResult result, String areaKey, boolean fromRestore) {
            super.onImageLoaded(result, areaKey, fromRestore);
            handler.obtainMessage(1, result.getUri().toString()).sendToTarget();
        }
    }
}
