/*
 * Renders a home page header whose background is layered drawables (a cropped wallpaper bitmap
 * with a mask, or a solid color, then an overlay and a background drawable) painted under its
 * child icons, and reacts to scrolling, page-state and search-engine changes. updateBackground,
 * run from switchSkin, loads the layers; onLayout resizes them; and applyAlpha writes the three
 * stored alpha values to them. setScrollOffset turns a scroll position into margins, a vertical
 * translation and a pair of alpha states. If it runs before the view has a width, it saves the
 * offset and onLayout replays it. onClick routes view ids 1 to 5 to the QR page, voice input, the
 * search shortcut or an outside listener, and records a stat action for each.
 */
package com.tencent.mtt.browser.homepage.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.navbar.ThemedIconView;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.browser.setting.prefs.SearchEngineManager;
import com.tencent.mtt.external.resources.base.R;
import com.tencent.mtt.external.search.input.ShortcutManager;
import com.tencent.mtt.external.yiya.inhost.YiyaVoiceHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

public class HomeHeaderView extends QBLinearLayout implements View.OnClickListener, HomePageStateManager.PageListener, SearchEngineManager.SearchEngineListener {

    public static final int searchIconSize = ResourceUtils.getDimensionPixelOffset(R.dimen.search_icon_size);
    public static final int qrIconSize = ResourceUtils.getDimensionPixelOffset(R.dimen.qr_icon_size);
    public static final int cardMarginStart = ResourceUtils.getDimensionPixelSize(R.dimen.card_margin);
    public static final int cardMarginTop = ResourceUtils.getDimensionPixelSize(R.dimen.card_margin_top);

    /**
     * Offset at which the header reaches its full margins; beyond it the view translates instead.
     * For example, a panelHeight of 200 and a searchIconSize of 40 give 160.
     */
    public static final int scrollRange = HomepagePointEntry.panelHeight - searchIconSize;

    private static final int barHeight = ResourceUtils.getDimensionPixelSize(R.dimen.home_bar_height);
    private static final int barPadding = ResourceUtils.getDimensionPixelSize(R.dimen.bar_padding);
    /**
     * Derived from the bar height plus padding on both sides, for example 48 + 8 * 2 = 64.
     */
    private static final int headerHeight = barHeight + (barPadding * 2);

    private static final int iconMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.icon_margin);
    private static final int iconSpacing = ResourceUtils.getDimensionPixelOffset(R.dimen.icon_spacing);
    private static final int textMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.icon_margin);
    private static final int edgePadding = ResourceUtils.getDimensionPixelOffset(R.dimen.card_margin);
    private static final int iconInset = ResourceUtils.getDimensionPixelOffset(R.dimen.card_margin);
    private static final int panelDrawableId = R.drawable.header_panel;
    private static final int backgroundDrawableId = R.drawable.header_background;
    private static final int overlayDrawableId = R.drawable.header_overlay;
    private static final int fallbackColorId = R.color.header_fallback_background;
    private static final int backgroundBitmapId = R.drawable.header_wallpaper;

    /**
     * Background layers. dispatchDraw chooses the bitmap and mask pair or the fallback color by
     * reading hasWallpaper at draw time.
     */
    private Drawable fallbackDrawable;
    private HomeWallpaperHelper.MaskedBitmapDrawable bitmapDrawable;
    private Drawable topImageDrawable;
    private Drawable backgroundDrawable;
    private Drawable overlayDrawable;

    private ThemedIconView searchIcon;
    private QBImageView modeViewA;
    private QBImageView modeViewB;
    private QBImageView modeViewC;
    /**
     * Starts at 0, so the first onPageStateChanged call always toggles the mode views. After that
     * it is 1 or 2, and 2 selects modeViewC and shortcut mode 2 in onClick.
     */
    private byte currentMode;

    /**
     * Last applied alphas, kept so updateBackground can give freshly loaded drawables the same
     * values.
     */
    private int backgroundDrawableAlpha;
    private int imageAlpha;
    private int overlayAlpha;

    private String currentEngineKey;
    private OnClickListener clickListener;
    private int bitmapWidth;
    private int bitmapHeight;
    private int scrollOffset;
    /**
     * Set when setScrollOffset runs before the view has a width. onLayout then replays the saved
     * offset.
     */
    private boolean pendingScrollUpdate;

    protected HomeHeaderView() {
        super(null);
    }

    /**
     * The image alpha goes to all three wallpaper or color layers, while the background and
     * overlay each get their own value. invalidate makes the new alphas show.
     */
    private void applyAlpha(int backgroundAlpha, int imageAlpha, int overlayAlpha) {
        backgroundDrawableAlpha = backgroundAlpha;
        this.imageAlpha = imageAlpha;
        this.overlayAlpha = overlayAlpha;

        if (fallbackDrawable != null)
            fallbackDrawable.setAlpha(imageAlpha);

        if (bitmapDrawable != null) {
            bitmapDrawable.setAlpha(imageAlpha);
        }

        if (topImageDrawable != null) {
            topImageDrawable.setAlpha(imageAlpha);
        }

        if (backgroundDrawable != null) {
            backgroundDrawable.setAlpha(backgroundAlpha);
        }

        if (overlayDrawable != null) {
            overlayDrawable.setAlpha(overlayAlpha);
        }

        invalidate();
    }

    /**
     * Reloads every layer from resources and sizes it to the current view bounds. The wallpaper
     * branch also crops the bitmap, and the color branch clears the bitmap layers. Stored alphas
     * are reapplied at the end so new drawables match the current scroll state.
     */
    private void updateBackground() {
        backgroundDrawable = ResourceUtils.getDrawable(backgroundDrawableId);

        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
        }

        if (BrowserSettingHelper.getInstance().hasWallpaper) {
            Bitmap bitmap = ResourceUtils.getBitmap(backgroundBitmapId);
            bitmapDrawable = new HomeWallpaperHelper.MaskedBitmapDrawable(bitmap);

            if (bitmapDrawable != null && bitmap != null) {
                bitmapDrawable.setDstRect(0, 0, getWidth(), getHeight());
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();

                int tintHeight = 0;
                MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();

                if (activity != null && activity.isStatusbarTinted())
                    tintHeight = DeviceUtils.getStatusBarHeight();

                // Scales the bitmap to cover both the view width and the screen height plus the
                // status bar, taking the larger factor. For example, a 720x1280 bitmap in a
                // 1080-wide view with a 1920 screen and no tint gives 1.5 for both. A 300-high
                // header then crops source rows 0 to 200, and a tinted status bar moves the crop
                // down below it.
                float scaleRatio = Math.max((float) getWidth() / bitmapWidth, (float) (BrowserEngine2.getInstance().getEngine().getScreenHeight() + tintHeight) / bitmapHeight);
                bitmapDrawable.setSrcRect(0, (int) (tintHeight / scaleRatio), (int) (getWidth() / scaleRatio), (int) ((tintHeight + getHeight()) / scaleRatio));
            }

            topImageDrawable = ResourceUtils.getDrawable(R.drawable.header_wallpaper_mask);
            if (topImageDrawable != null)
                topImageDrawable.setBounds(0, 0, getWidth(), getHeight());
        } else {
            fallbackDrawable = new ColorDrawable(ResourceUtils.getColor(fallbackColorId));
            if (fallbackDrawable != null)
                fallbackDrawable.setBounds(0, 0, getWidth(), getHeight());
            topImageDrawable = null;
            bitmapDrawable = null;
        }

        overlayDrawable = ResourceUtils.getDrawable(overlayDrawableId);
        if (overlayDrawable != null)
            overlayDrawable.setBounds(iconInset, iconInset, getWidth() - iconInset, getHeight() - iconInset);

        applyAlpha(backgroundDrawableAlpha, imageAlpha, overlayAlpha);
    }

    /**
     * Returns an empty string until the preference flag records an engine change, which makes
     * onSearchEngineChanged clear the icon.
     */
    private String getEngineName() {
        if (!AppSettings.getInstance().getBoolean2("key_search_engine_has_changed_v5_1", false)) {
            return "";
        } else {
            return SearchEngineManager.getInstance().getCurrentEngine();
        }
    }

    /**
     * Closes the operation shown in the header.
     */
    public void dismiss() {
        setVisibility(GONE);
    }

    public void setPanelShown(boolean shown) {
        setVisibility(shown ? VISIBLE : GONE);
    }

    /**
     * Subscribes to SearchEngineManager so that onSearchEngineChanged is called back.
     */
    public void register() {
        SearchEngineManager.getInstance().addSearchEngineListener(this);
    }

    /**
     * A from value of 3 selects mode 2 and any other value selects mode 1. Visibility is only
     * changed when the mode actually changes, and the three mode views must already exist.
     */
    @Override
    public void onPageStateChanged(byte from, byte reason) {
        byte lastMode = currentMode;
        currentMode = from == 3 ? (byte) 2 : (byte) 1;

        if (lastMode != currentMode) {
            if (currentMode == 2) {
                modeViewC.setVisibility(VISIBLE);
                modeViewA.setVisibility(GONE);
                modeViewB.setVisibility(GONE);
            } else {
                modeViewC.setVisibility(GONE);
                modeViewA.setVisibility(VISIBLE);
                modeViewB.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Stores the offset first so a deferred call from onLayout can reuse it, and returns early
     * while the width is still 0.
     */
    public void setScrollOffset(int top) {
        scrollOffset = top;

        if (getWidth() == 0) {
            pendingScrollUpdate = true;
            return;
        }

        pendingScrollUpdate = false;
        // For example, a top of 80 with a scrollRange of 160 gives 0.5, so the margins are half of
        // cardMarginStart and cardMarginTop.
        float fraction = (float) (top * 1.0 / scrollRange);
        fraction = fraction > 1.0f ? 1.0f : fraction;

        // Margins grow with the scroll offset until scrollRange is reached
        if (top <= scrollRange) {
            int margin = (int) (cardMarginStart * fraction);
            int topMargin = (int) (cardMarginTop * fraction);
            boolean layoutChanged = false;
            ViewGroup.LayoutParams lp = getLayoutParams();

            if (lp instanceof MarginLayoutParams) {
                // Tracks whether any margin actually differs, so requestLayout is only called when
                // the layout really changes and not on every scroll step.
                layoutChanged |= ((MarginLayoutParams) lp).topMargin != topMargin;
                layoutChanged |= ((MarginLayoutParams) lp).leftMargin != margin;
                layoutChanged |= ((MarginLayoutParams) lp).rightMargin != margin;
                ((MarginLayoutParams) lp).topMargin = topMargin;
                ((MarginLayoutParams) lp).leftMargin = margin;
                ((MarginLayoutParams) lp).rightMargin = margin;
            }

            if (layoutChanged) {
                requestLayout();
            }

            ViewAlphaUtils.setTranslationY(this, 0);
        } else {
            boolean layoutChanged = false;
            ViewGroup.LayoutParams lp = getLayoutParams();

            if (lp instanceof ViewGroup.MarginLayoutParams) {
                layoutChanged |= ((MarginLayoutParams) lp).topMargin != cardMarginTop;
                layoutChanged |= ((MarginLayoutParams) lp).leftMargin != cardMarginStart;
                layoutChanged |= ((MarginLayoutParams) lp).rightMargin != cardMarginStart;
                ((MarginLayoutParams) lp).topMargin = cardMarginTop;
                ((MarginLayoutParams) lp).leftMargin = cardMarginStart;
                ((MarginLayoutParams) lp).rightMargin = cardMarginStart;
            }

            if (layoutChanged) {
                requestLayout();
            }

            // Past the range the margins stay at full size and the view shifts down by the excess,
            // for example a top of 200 with a range of 160 translates it by 40.
            ViewAlphaUtils.setTranslationY(this, top - scrollRange);
        }

        // Any nonzero offset, negative included, makes the background opaque and hides the image
        // and overlay layers. At 0 the reverse happens.
        int alpha = top != 0 ? 255 : 0;

        applyAlpha(alpha, (255 - alpha), (255 - alpha));
    }


    public void reset(boolean anim) {
        // Forces mode 1 and the fully scrolled state.
        onPageStateChanged((byte) 1, (byte) 2);
        this.setScrollOffset(scrollRange);
    }

    /**
     * Paint order is the wallpaper or color, then the overlay, then the background drawable on top
     * of those, and the children last.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        if (BrowserSettingHelper.getInstance().hasWallpaper) {
            if (bitmapDrawable != null)
                bitmapDrawable.draw(canvas);
            if (topImageDrawable != null)
                topImageDrawable.draw(canvas);
        } else {
            if (fallbackDrawable != null)
                fallbackDrawable.draw(canvas);
        }

        if (overlayDrawable != null)
            overlayDrawable.draw(canvas);

        if (backgroundDrawable != null)
            backgroundDrawable.draw(canvas);

        super.dispatchDraw(canvas);
    }

    /**
     * Acts only when the engine key changes. An empty key clears the icon, and otherwise the icon
     * is fetched for the new engine.
     */
    @Override
    public void onSearchEngineChanged() {
        String engineName = getEngineName();

        if (!TextUtils.equals(engineName, currentEngineKey)) {
            currentEngineKey = engineName;

            if (TextUtils.isEmpty(engineName)) {
                searchIcon.setIconBitmap(null);
            } else {
                currentEngineKey = engineName;
                Bitmap bitmap = SearchEngineManager.getInstance().getEngineIcon(engineName);
                searchIcon.setIconBitmap(bitmap);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2:
                new OpenRequest("qb://ext/qrcode").setWindowType(1).setFromWhere((byte) 90).dispatch();
                StatManager.getInstance().recordEntryClick(3);
                StatManager.getInstance().recordAction("N26");
                break;
            case 3:
                YiyaVoiceHelper.showVoiceDialogAsync(0, null, 1);
                StatManager.getInstance().recordEntryClick(4);
                StatManager.getInstance().recordAction("H3");
                break;
            case 1:
            case 4:
                // Ids 1 and 4 open the shortcut in mode 2 or 0, following currentMode, and record
                // the matching stat action.
                ShortcutManager.getInstance().open(currentMode == 2 ? 2 : 0, true, false);
                StatManager.getInstance().recordAction(currentMode == 2 ? "BGSE2" : "BGSE1");
                break;
            case 5:
                if (clickListener != null)
                    clickListener.onClick(v);
                StatManager.getInstance().recordAction("N27");
                break;
            default:
                break;
        }
    }

    /**
     * When the bounds change, every layer is resized and the wallpaper crop is recomputed the same
     * way as in updateBackground.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (changed) {
            int w = r - l;
            int h = b - t;
            if (fallbackDrawable != null)
                fallbackDrawable.setBounds(0, 0, w, h);
            if (bitmapDrawable != null) {
                bitmapDrawable.setDstRect(0, 0, getWidth(), getHeight());

                int tintHeight = 0;
                MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();

                if (activity != null && activity.isStatusbarTinted())
                    tintHeight = DeviceUtils.getStatusBarHeight();

                float scaleRatio = Math.max((float) getWidth() / bitmapWidth, (float) (BrowserEngine2.getInstance().getEngine().getScreenHeight() + tintHeight) / bitmapHeight);
                bitmapDrawable.setSrcRect(0, (int) (tintHeight / scaleRatio), (int) (getWidth() / scaleRatio), (int) ((tintHeight + getHeight()) / scaleRatio));
            }

            if (topImageDrawable != null)
                topImageDrawable.setBounds(0, 0, getWidth(), getHeight());

            if (backgroundDrawable != null)
                backgroundDrawable.setBounds(0, 0, w, h);

            if (overlayDrawable != null)
                overlayDrawable.setBounds(iconInset, iconInset, w - iconInset, h - iconInset);

            // Replays an offset deferred while the width was 0, now that a width exists.
            if (pendingScrollUpdate)
                setScrollOffset(scrollOffset);
        }
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        updateBackground();
        invalidate();
    }
}
