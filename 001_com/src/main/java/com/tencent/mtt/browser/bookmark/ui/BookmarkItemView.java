/*
 * Renders one bookmark as a horizontal list row: an icon, a single-line title and, when requested,
 * an action button for fast links. bindBookmark stores the item and then calls loadIcon and
 * updateActionButton, so a row can be reused for another bookmark by binding again. The button's
 * click handler reads the bound bookmark's inFastLink flag. When the flag is set it opens the URL.
 * When it is unset it adds the bookmark through FastLinkManager and, on success, flips the flag
 * and restyles the button. The bookmark field is the state shared between binding and the click
 * handler.
 */
package com.tencent.mtt.browser.bookmark.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.BitmapMasker;
import com.tencent.mtt.browser.bookmark.engine.BookmarkItem;
import com.tencent.mtt.browser.bookmark.engine.FastLinkManager;
import com.tencent.mtt.browser.homepage.icon.HomeIconManager;
import com.tencent.mtt.browser.homepage.icon.IconRequest;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.crash.CrashReporter;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.browser.navbar.ThumbnailCache;
import com.tencent.mtt.external.read.inhost.ReadUtils;
import com.tencent.mtt.uifw2.base.ui.widget.ClickableView;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mttkankan.R;

public class BookmarkItemView extends QBLinearLayout {
    Context context;
    QBImageView iconView;
    HeadTextView titleView;
    ClickableView actionButton;
    /**
     * Bound item. It is null until bindBookmark receives a non-null value, and the click handler
     * does nothing while it is null.
     */
    BookmarkItem bookmark;
    /**
     * Fixed at construction. When false, actionButton is never created and stays null, which is
     * why updateActionButton checks this flag before touching the button.
     */
    boolean withFastLink;

    public BookmarkItemView(Context context, boolean showFastLinkButton) {
        super(context);
        this.context = context;
        this.withFastLink = showFastLinkButton;

        // Each row has the fixed one-line list item height and fills the parent's width.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimensionPixelSize(R.dimen.list_item_view_one_line_height));
        setLayoutParams(params);

        setOrientation(HORIZONTAL);
        setBaselineAligned(false);
        setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.bm_his_list_item_view_left_padding), 0, ResourceUtils.getDimensionPixelSize(R.dimen.list_item_view_hor_padding), 0);
        setGravity(Gravity.CENTER_VERTICAL);

        // The row itself takes no clicks or long clicks; the action button handles its own.
        setClickable(false);
        setLongClickable(false);

        initViews();
    }

    private void initViews() {
        iconView = new QBImageView(context);

        // Night mode dims the icon to half alpha. The mode is checked only when the view is built.
        if (BrowserSettingHelper.getInstance().isNightMode()) {
            com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils.setAlpha(iconView, 0.5f);
        }

        int iconLen = ResourceUtils.getDimensionPixelSize(R.dimen.bm_his_list_item_view_icon_length);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconLen, iconLen);
        params.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.list_item_view_icon_right_margin);
        iconView.setLayoutParams(params);
        // The bitmap size is set separately from the view slot above, so the image can be smaller
        // than its slot.
        int iconImageLen = ResourceUtils.getDimensionPixelSize(R.dimen.bm_his_list_item_icon_length);
        iconView.setImageSize(iconImageLen, iconImageLen);
        addView(iconView);


        titleView = new HeadTextView(context);
        LayoutParams params2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Weight 1 gives the title the width left after the icon and the button. The right margin
        // is added only when a button follows it.
        params2.weight = 1;
        if (withFastLink) {
            params2.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.list_item_view_hor_padding);
        }
        titleView.setLayoutParams(params2);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T3));
        titleView.setTextColorNormalIds(R.color.theme_common_color_a1);
        // The title is kept to one line and cut with an ellipsis at the end.
        titleView.setLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setHorizontallyScrolling(true);
        addView(titleView);

        if (withFastLink) {
            actionButton = new ClickableView(context);
            int width = ResourceUtils.getDimensionPixelSize(R.dimen.bookmark_addto_fastlink_item_width);
            int height = ResourceUtils.getDimensionPixelSize(R.dimen.bookmark_addto_fastlink_item_height);
            LayoutParams btParams = new LayoutParams(width, height);
            actionButton.setLayoutParams(btParams);

            actionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bookmark != null) {
                        // If the bookmark is already a fast link, the button opens its URL with
                        // the given open type and source. Nothing happens when the URL is empty.
                        if (bookmark.inFastLink) {
                            if (!TextUtils.isEmpty(bookmark.url)) {
                                new OpenRequest(bookmark.url).setOpenType(33).setSource((byte) 3).setExtras((Bundle) null).open();
                            }
                        }
                        else {
                            // add bookmark to fastlink
                            FastLinkManager fastLinkManager = FastLinkManager.getInstance();
                            // The flag and the button change only when addFastLink reports
                            // success. On failure the row stays as it was.
                            if (fastLinkManager.addFastLink(bookmark.url, bookmark.title, false, true, true)) {
                                bookmark.inFastLink = true;
                                updateActionButton(bookmark.inFastLink);
                            }
                        }
                    }
                }
            });

            addView(actionButton);
        }
    }

    /**
     * Binding null only clears the field and leaves the icon, title and button as they were. An
     * empty title leaves the title view's previous text in place.
     */
    public void bindBookmark(BookmarkItem bookmark) {
        this.bookmark = bookmark;

        if (this.bookmark != null) {
            loadIcon(this.bookmark.url);
            if (!TextUtils.isEmpty(this.bookmark.title)) {
                titleView.setText(this.bookmark.title);
            }

            updateActionButton(this.bookmark.inFastLink);
        }
    }

    /**
     * The icon is chosen in order. Read URLs and read channel URLs each get a fixed home icon by
     * id. Other URLs try the thumbnail cache, then the engine's web icon. If both give nothing, a
     * default resource bitmap is used.
     */
    void loadIcon(String url) {
        Bitmap bmp = null;
        if (ReadUtils.isReadUrl(url)) {
            IconRequest iconRequest = new IconRequest();
            iconRequest.iconId = 87051;
            bmp = HomeIconManager.getInstance().getIcon(iconRequest);
        }
        else if (ReadUtils.isReadChannelUrl(url)) {
            IconRequest req2 = new IconRequest();
            req2.iconId = 13872;
            bmp = HomeIconManager.getInstance().getIcon(req2);
        } else {

            // A cached thumbnail is preferred. The web icon is fetched only when no thumbnail
            // exists.
            bmp = ThumbnailCache.getInstance().getBitmap(url);
            if (bmp == null) {
                bmp = com.tencent.mtt.browser.engine.BitmapManager.getInstance().getWebIcon(url);
                // A web icon that BitmapUtils.isTransparent flags (argument 25) is discarded, so
                // the default icon is shown instead.
                if (bmp != null && BitmapUtils.isTransparent(bmp, 25)) {
                    bmp = null;
                }
            }
        }

        if (bmp != null) {
            iconView.setImageBitmap(bmp);
        }
        else {
            // The fallback resource is tinted with the mask color only when icon masking is turned
            // on in settings.
            boolean useMask = BrowserSettingHelper.getInstance().useIconMask;
            Bitmap defaultBitmap = null;
            if(useMask) {
                try {
                    defaultBitmap = BitmapMasker.maskBitmap(ResourceUtils.getBitmap(
                                    37037562),
                            ResourceUtils.getColor(R.color.bm_his_item_icon_mask_color));
                } catch (OutOfMemoryError e) {
                    // If masking runs out of memory, the error is reported, defaultBitmap stays
                    // null and the view keeps whatever image it already had.
                    CrashReporter.getInstance().report(e);
                }
            }
            else {
                defaultBitmap = ResourceUtils
                        .getBitmap(37037562);
            }
            if (defaultBitmap != null) {
                iconView.setImageBitmap(defaultBitmap);
            }

        }
    }

    /**
     * opened=true applies the open style and label; false applies the add-to-fast-link style and
     * label. Rows built without the button skip this.
     */
    void updateActionButton(boolean opened) {
        if (withFastLink) {
            if (opened) {
                actionButton.setButtonStyle(8);
                actionButton.setText(ResourceUtils.getString(R.string.bookmark_open));
            }
            else {
                actionButton.setButtonStyle(10);
                actionButton.setText(ResourceUtils.getString(R.string.bookmark_addto_fastlink));
            }
        }
    }
}
