/*
 * Builds the home page as one vertical column: a header panel over a painted background, an
 * optional quick-entry row, and a bottom bar bound to the current HomepagePage. refreshBackground
 * chooses the background. It uses the cached top operation image when one is active under skin
 * type 0, and otherwise a resource bitmap chosen by the weather type. It runs again on
 * operation-info updates, header position changes and skin switches. BackgroundHolder turns the
 * chosen bitmap into two masked drawables and lays them out again whenever the scroll offset or
 * the width changes. dispatchDraw paints the background beneath the children. In simple mode no
 * header or background is built, so every background call falls through its null guard.
 */
package com.tencent.mtt.browser.homepage.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.BitmapMasker;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.homepage.MTT.GetTopOpInfoRsp;
import com.tencent.mtt.browser.homepage.data.TopOpInfoManager;
import com.tencent.mtt.browser.homepage.view.feeds.FeedsPage;
import com.tencent.mtt.browser.homepage.view.weather.WeatherCardBase;
import com.tencent.mtt.browser.homepage.view.weather.WeatherIconHelper;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.browser.setting.theme.SkinManager;
import com.tencent.mtt.browser.setting.skin.SkinChangeEvent;
import com.tencent.mtt.browser.setting.skin.SkinChangeListener;
import com.tencent.mtt.external.res.base.values.Colors;
import com.tencent.mtt.external.res.base.values.Dimens;
import com.tencent.mtt.external.res.base.values.Drawables;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

/**
 * 首页容器
 */
public class HomepageContainerView extends QBLinearLayout implements TopOpInfoManager.TopOpInfoListener,
        HomepagePage.PageListener, WeatherCardBase.CardListener, SkinChangeListener {
    // 头部高度
    protected static final int HEADER_HEIGHT = ResourceUtils.getDimensionPixelSize(Dimens.home_header_height);
    // 滚动范围
    protected static final int PARALLAX_RANGE = (HEADER_HEIGHT - HomeHeaderView.searchIconSize);
    /**
     * The one container, created lazily by getInstance; isCurrentPage only reads it and never
     * creates it.
     */
    private static HomepageContainerView sInstance = null;
    private static Object sLock = new Object();
    /**
     * Read once when the view is built. When it is true, mHeaderView and mBackground stay null and
     * the operation-info listener is never registered.
     */
    private boolean mIsSimpleMode = DeviceUtils.isSimpleMode();

    // 背景
    private BackgroundHolder mBackground = null;
    // 头部view
    private HomepagePointEntry mHeaderView = null;
    // 中间的快速查找view
    private HomePartySitesView mPartySiteView = null;

    // 底部 bottom bar
    private BottomBarView mBottomBarView = null;

    /**
     * The page this view listens to and the bottom bar is attached to; BackgroundHolder also reads
     * its pinned-header flag to decide whether to fade.
     */
    protected HomepagePage mCurrentPage = null;
    /**
     * Starts at 0, so the first configuration change with a real orientation value always runs the
     * header visibility check.
     */
    private int mOrientation = 0;
    /**
     * Skin name as of the last completed switchSkin; refreshBackground and switchSkin compare it
     * with the current name to detect a skin change.
     */
    private String mSkinName = "";
    /**
     * Latest operation info; onTopOpInfoUpdated replaces it only with a status-1 response, or with
     * null when something was stored.
     */
    private GetTopOpInfoRsp mTopOpInfo = null;
    /**
     * Header position last reported, used to look up the weather type; it stays -1 when no header
     * exists.
     */
    private int mLastPosition = -1;
    /**
     * Weather type whose background is loaded now; values other than 1 to 5 fall to the switch's
     * default, which passes resource id 0.
     */
    private byte mCurrentState = 0;
    /**
     * Set once an operation image is applied, so the next weather pass rebuilds even if the
     * weather type and skin are unchanged.
     */
    private boolean mTopOpShown = false;

    /**
     * Draws a region of its bitmap through BitmapMasker with its own paint, so the two rectangles
     * given by the setters decide what part lands where.
     */
    public static class MaskedBitmapDrawable extends BitmapDrawable {
        private Rect mDstRect = new Rect();
        private Rect mSrcRect = new Rect();
        private Paint mPaint = new Paint();

        public MaskedBitmapDrawable(Bitmap bitmap) {
            super(bitmap);
        }

        public void setSrcRect(int left, int top, int right, int bottom) {
            mDstRect.set(left, top, right, bottom);
        }

        public void setDstRect(int left, int top, int right, int bottom) {
            mSrcRect.set(left, top, right, bottom);
        }

        @Override
        public void draw(Canvas canvas) {
            // A fully transparent paint skips the masker call entirely.
            if (mPaint.getAlpha() != 0) {
                Bitmap bitmap = getBitmap();
                if (bitmap != null) {
                    BitmapMasker.drawBitmap(canvas, mPaint, mDstRect, mSrcRect, bitmap, false);
                }
            }
        }

        /**
         * Alpha is kept in this class's own paint, the one draw checks and passes on, rather than
         * in the BitmapDrawable's paint.
         */
        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }
    }


    // 背景holder
    private class BackgroundHolder {
        /**
         * One bitmap shared by the front and back drawables; layoutBackground crops from its size.
         */
        private Bitmap mBitmap = null;
        /**
         * Container width pushed in by onLayout; it is 0 until the first layout, and
         * layoutBackground returns early while it is 0.
         */
        private int mWidth;
        /**
         * Scroll offset of the header: negative or zero when scrolled up, positive when pulled
         * down past the top.
         */
        private int mOffset;
        /**
         * Status-bar strip cut from the same bitmap, handed out by getParallaxDrawable; it is null
         * when there is no bitmap.
         */
        private MaskedBitmapDrawable mBackDrawable;
        /**
         * Header part of the bitmap; when it is null, getDrawable falls back to the color
         * drawable.
         */
        private MaskedBitmapDrawable mFrontDrawable;
        /**
         * Plain color used when no bitmap is set; it starts transparent until setBitmap gives it a
         * color.
         */
        private ColorDrawable mFallbackDrawable;
        private int mTopInset = 0;
        // 背景图的高度，
        private int mMaxHeight = HEADER_HEIGHT;
        // 状态栏的高度
        private int mPaddingTop = 0;
        //是否root
        private boolean mIsRoot = false;
        /**
         * Base alpha from setBitmap; the scroll fade scales down from this value rather than from
         * 255.
         */
        private int mAlpha = 255;

        /**
         * Only the root holder reserves the status bar height, which enlarges the crop area and
         * the share given to the back strip.
         */
        public BackgroundHolder(boolean isRoot) {
            mIsRoot = isRoot;
            if ( mIsRoot ) {
                mPaddingTop = DeviceUtils.getStatusBarHeight();
            }
            mFallbackDrawable = new ColorDrawable(0);
        }

        /**
         * Works out a centred crop of the bitmap that fits the header plus status bar and splits
         * it into a status strip and a header part. Example: mWidth 1080, mMaxHeight 300,
         * mPaddingTop 60 gives maxRatio 3.0; a 1200x600 bitmap gives clippedHeight 400, so the
         * crop is 1200x400 with verticalBorder 100, topHeight 66 and bottomHeight 334.
         */
        private void layoutBackground(int parentWidth, int offset) {
            if (parentWidth == 0)
                return;
            if (mFrontDrawable != null) {
                // Width-to-height ratio of the whole area the picture must cover: the header plus
                // the status bar above it.
                float maxRatio = mWidth * 1.0f / (mMaxHeight + mPaddingTop);
                int bitmapWidth = mBitmap.getWidth();
                int bitmapHeight = mBitmap.getHeight();

                int clippedHeight = (int) (bitmapWidth / maxRatio);
                int drawWidth = bitmapWidth;
                int drawHeight = bitmapHeight;

                // If the full bitmap width would need more rows than the bitmap has, the full
                // height is used and the sides are trimmed instead of the top and bottom.
                if (clippedHeight > bitmapHeight) {
                    drawWidth = (int) (bitmapHeight * maxRatio);
                    drawHeight = bitmapHeight;
                }
                else {
                    drawWidth = bitmapWidth;
                    drawHeight = clippedHeight;
                }

                // The crop is split in proportion to the status bar height and the header height,
                // so each area takes a matching slice of the picture.
                int topHeight = drawHeight * mPaddingTop / (mMaxHeight + mPaddingTop);
                int bottomHeight = drawHeight - topHeight;

                int horizontalBorder = (bitmapWidth - drawWidth) / 2;
                int verticalBorder = (bitmapHeight - drawHeight) / 2;

                int alpha = mAlpha;
                // When scrolled up, the strip's source window slides down the picture at
                // bottomHeight/mMaxHeight rows per pixel while -offset is below HEADER_HEIGHT.
                // Example: offset -150 with the numbers above gives backTop 150*334/300+100 = 267.
                if (offset <= 0) {
                    // 只有顶部区域随滚动偏移
                    int backTop = verticalBorder;
                    if (-offset < HEADER_HEIGHT)
                        backTop = (-offset) * bottomHeight / mMaxHeight + verticalBorder;
                    mBackDrawable.setSrcRect(horizontalBorder, backTop, bitmapWidth - horizontalBorder,
                            backTop + topHeight);
                    mFrontDrawable.setSrcRect(horizontalBorder, verticalBorder + topHeight, bitmapWidth - horizontalBorder,
                            bitmapHeight - verticalBorder);

                    // Unless the page pins the header, alpha falls linearly over the parallax
                    // range. Example: PARALLAX_RANGE 200, offset -50 and mAlpha 255 give
                    // 150*255/200 = 191; at -200 or beyond, the full mAlpha is kept.
                    if (-offset < PARALLAX_RANGE && HomepageContainerView.this.mCurrentPage != null && !(HomepageContainerView.this.mCurrentPage.isHeaderPinned())) {
                        alpha = PARALLAX_RANGE + offset ;
                        alpha = alpha  * mAlpha / PARALLAX_RANGE;
                    }

                    mFrontDrawable.setDstRect(0, 0, mWidth, mMaxHeight);
                    mBackDrawable.setDstRect(0, 0, mWidth, mPaddingTop);
                }
                else {
                    // When pulled down, the header image is scaled up by
                    // (mMaxHeight+offset)/mMaxHeight around the horizontal centre. Example: offset
                    // 60 gives zoomHeight 360 and zoomWidth 1296, so it spans -108 to 1188 and
                    // starts 60 px above the top.
                    int zoomHeight = mMaxHeight + offset;
                    int zoomWidth = mWidth * zoomHeight / mMaxHeight;
                    mFrontDrawable.setSrcRect(horizontalBorder, verticalBorder + topHeight, bitmapWidth - horizontalBorder,
                            bitmapHeight - verticalBorder);
                    mFrontDrawable.setDstRect((mWidth - zoomWidth) / 2, -offset,
                            (mWidth + zoomWidth) / 2, mMaxHeight);

                    // The status strip scales by the same factor. Example: 360*60/300 gives 72 px,
                    // ending at mPaddingTop.
                    int padding = zoomHeight * mPaddingTop / mMaxHeight;
                    mBackDrawable.setSrcRect(horizontalBorder, verticalBorder,
                            bitmapWidth - horizontalBorder, verticalBorder + topHeight);
                    mBackDrawable.setDstRect((mWidth - zoomWidth) / 2, mPaddingTop - padding,
                            (zoomWidth + mWidth) / 2, mPaddingTop);
                }

                mFrontDrawable.setAlpha(alpha);
                mBackDrawable.setAlpha(alpha);
                mBackDrawable.invalidateSelf();
            }

            // Runs even without a bitmap, so the color fill also stretches upward by the pull-down
            // distance.
            int top = 0;
            if (offset > 0) {
                top = -offset;
            }
            mFallbackDrawable.setBounds(0, top, mWidth, mMaxHeight);
        }

        /**
         * Returns the header drawable when a bitmap is set and the color fill otherwise;
         * drawBackground draws whichever it gets.
         */
        public Drawable getDrawable() {
            Drawable sourceDrawable = null;
            if (mFrontDrawable != null) {
                sourceDrawable = mFrontDrawable;
            }
            else {
                sourceDrawable = mFallbackDrawable;
            }
            return sourceDrawable;
        }

        /**
         * Lays out again only on a real change, so repeated scroll events with the same offset
         * cost nothing.
         */
        public void setOffset(int offset) {
            if (mOffset != offset) {
                mOffset = offset;
                layoutBackground(mWidth, mOffset);
            }
        }

        /**
         * A non-null bitmap replaces both masked drawables; null drops them and switches to the
         * color fill. Both paths apply the given alpha and then lay out again with the current
         * width and offset.
         */
        public void setBitmap(Bitmap bitmap, int color, int alpha, int insetTop) {
            mAlpha  = alpha;
            if (bitmap != null) {
                mBitmap = bitmap;
                mFrontDrawable = new MaskedBitmapDrawable(mBitmap);
                mFrontDrawable.setAlpha(mAlpha);
                mBackDrawable = new MaskedBitmapDrawable(mBitmap);
                mBackDrawable.setAlpha(mAlpha);
            }
            else {
                mFrontDrawable = null;
                mBackDrawable = null;

                // ColorDrawable.setColor exists only from Honeycomb on, so older systems get a
                // fresh drawable, which also needs its bounds set.
                if (DeviceUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
                    mFallbackDrawable = new ColorDrawable(color);
                    mFallbackDrawable.setBounds(0, 0, mWidth, mMaxHeight);
                }
                else {
                    mFallbackDrawable.setColor(color);
                }
                mFallbackDrawable.setAlpha(mAlpha);
            }

            // Only the root holder records the inset.
            if (mIsRoot)
                mTopInset = insetTop;
            layoutBackground(mWidth, mOffset);
        }

        public int getTopInset() {
            return mTopInset;
        }

        /**
         * Fed from onLayout; a new width changes the crop ratio, so the layout is redone.
         */
        public void setWidth(int width) {
            if (mWidth != width) {
                mWidth = width;
                layoutBackground(mWidth, mOffset);
            }
        }

        public Drawable getParallaxDrawable() {
            return mBackDrawable;
        }

        public int getOffsetValue() {
            return mOffset;
        }
    }

    /**
     * Creates the container on the first call using that call's context; later calls return the
     * same view whatever context they pass. Creation is guarded by a check inside sLock.
     */
    public static HomepageContainerView getInstance(Context context) {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new HomepageContainerView(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Order matters here. The header position is read before refreshBackground uses it for the
     * weather lookup, and the bottom bar is created before setCurrentPage, which uses it without a
     * null check.
     */
    private HomepageContainerView(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        if ( !mIsSimpleMode ) {
            // 获取首页运营位信息
            mTopOpInfo = TopOpInfoManager.getInstance().getTopOpInfo();
            // 加到监听器里头
            TopOpInfoManager.getInstance().addListener(this);

            mBackground = new BackgroundHolder(true);
            mHeaderView = new HomepagePointEntry(getContext());
            mHeaderView.setCardListener(this);
            mLastPosition = mHeaderView.getCurrentIndex();
            addView(mHeaderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HomepagePointEntry.panelHeight));

            // mCurrentPage is still null here, so this first refresh skips the page notification.
            refreshBackground();
        }

        // 中间的快速入口view是否要显示 ,默认都要显示此view
        if (AppSettings.getInstance().getBoolean2("key_home_party_site_enable", true)) {
            mPartySiteView = new HomePartySitesView(getContext());
            addView(mPartySiteView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HomePartySitesView.iconSize));
        }

        mBottomBarView = new BottomBarView(getContext());
        addView(mBottomBarView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setCurrentPage(new HomepagePage(getContext()));

        // 获取当前皮肤名称
        mSkinName = BrowserSettingHelper.getInstance().getSkinName();
        // 注册皮肤变化监听
        SkinManager.getInstance().addSkinListener(this);
    }

    /**
     * Same as getInstance.
     */
    public static HomepageContainerView from(Context context) {
        return getInstance(context);
    }

    /**
     * The status bar shows the header's top colour, or its background image where there is one.
     */
    public int getStatusBarColor() {
        return ResourceUtils.getColor(Colors.home_header_bg);
    }

    /**
     * The status-bar strip drawable; null in simple mode or while only the color fill is set.
     */
    public Drawable getStatusBarDrawable() {
        return getBackgroundDrawable();
    }

    /**
     * False when no container has been created yet.
     */
    public static boolean isCurrentPage(HomepagePage page) {
        if (sInstance != null && sInstance.getCurrentPage() == page)
            return true;
        return false;
    }

    public HomepagePage getCurrentPage() {
        return mCurrentPage;
    }

    public void setHeaderMode(final byte value) {
        if (mHeaderView != null) {
            mHeaderView.setContentState(value);
        }
    }

    @Override
    public void dispatchHeaderState(byte oldState, byte newState) {
        if (mHeaderView != null) {
            mHeaderView.onProgress(oldState, newState);
        }
    }

    /**
     * Acts only when the orientation value changes, but decides header visibility from whether the
     * current activity's screen is landscape, not from the argument.
     */
    public void onOrientationChanged(int orientation) {
        if (mOrientation != orientation) {
            mOrientation = orientation;
            if (!mIsSimpleMode) {
                if (DeviceUtils.isLandscapeScreen(FunctionWindowManager.getInstance().getCurrentActivity())) {
                    if (mHeaderView != null) {
                        mHeaderView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (mHeaderView != null) {
                        mHeaderView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    /**
     * Clips to the header band and draws the holder's current drawable. When pulled down, the clip
     * starts -offset above the top so the zoomed image shows there. Example: offset 60 clips from
     * -60 to HEADER_HEIGHT.
     */
    public void drawBackground(Canvas canvas, int offset) {
        if (mBackground != null) {
            int clipTop = 0;
            if (offset > 0)
                clipTop = -offset;
            canvas.save();
            canvas.clipRect(0, clipTop, getWidth(), HEADER_HEIGHT);
            Drawable backgroundDrawable = mBackground.getDrawable();
            backgroundDrawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Ignores any response whose status is not 1, and a null when nothing is stored. A null after
     * stored info clears it, so the next refresh falls back to weather. The refresh is posted to
     * the view's message queue.
     */
    @Override
    public void onTopOpInfoUpdated(GetTopOpInfoRsp info) {
        if ((info != null && info.status != 1)
                || (mTopOpInfo == null && info == null)) {
            return;
        }
        mTopOpInfo = info;
        post(new Runnable() {
            public void run() {
                refreshBackground();
            }
        });
    }

    public void setNightMode(boolean flag) {
        if (mHeaderView != null) {
            mHeaderView.setFocused(flag);
        }
        if (mBottomBarView != null) {
            mBottomBarView.setNightMode(flag);
        }
    }

    public void updateBottomScroll(boolean isScrolling, int type) {
        if (mBottomBarView != null) {
            mBottomBarView.updateScroll(isScrolling, type);
        }
    }

    public void refreshImageConfig() {
        if (FeedsPage.getInstance() != null) {
            FeedsPage.getInstance().onImageLoadConfigChanged();
        }
    }

    public void setBackgroundOffset(int offset) {
        if (mBackground != null) {
            mBackground.setOffset(offset);
        }
    }

    /**
     * Moves the listener and the bottom-bar attachment from the old page to the new one; passing
     * the same page does nothing. The page must not be null, since it is dereferenced right away.
     */
    public void setCurrentPage(HomepagePage page) {
        if (mCurrentPage != page) {
            if (mCurrentPage != null) {
                mCurrentPage.removePageListener(this);
                if (mHeaderView != null) {
                    mHeaderView.setCardListener(this);
                }
                mBottomBarView.detachPage(mCurrentPage);
            }
            mCurrentPage = page;
            mCurrentPage.addPageListener(this);
            mBottomBarView.attachPage(mCurrentPage);
        }
    }

    public void onShow() {
        if (mBottomBarView != null) {
            mBottomBarView.onShow();
        }
        if (mHeaderView != null) {
            mHeaderView.resume();
        }
    }

    /**
     * Stores the header position and posts a refresh, so the weather background follows the newly
     * shown card.
     */
    @Override
    public void onPositionChanged(int position) {
        mLastPosition = position;
        post(new Runnable() {
            public void run() {
                refreshBackground();
            }
        });
    }

    public int getBackgroundOffset() {
        return mBackground != null ? mBackground.getOffsetValue() : 0;
    }

    public void onHide() {
        if (mBottomBarView != null) {
            mBottomBarView.onHide();
        }
        if (mHeaderView != null) {
            mHeaderView.pauseView();
        }
    }

    public BottomBarView getBottomBarView() {
        return mBottomBarView;
    }

    public int getBackgroundHeight() {
        return mBackground != null ? mBackground.getTopInset() : 0;
    }

    public Drawable getBackgroundDrawable() {
        return mBackground != null ? mBackground.getParallaxDrawable() : null;
    }

    public void onDataRefresh() {
        if (mBottomBarView != null) {
            mBottomBarView.onDataRefresh();
        }
    }

    /**
     * An operation image wins if skin type 0 is active, the info has status 1, the current time
     * lies strictly inside its start and end, and the image is cached. Otherwise the weather
     * background is rebuilt when needed. The current page is told in every case, even when nothing
     * changed.
     */
    protected void refreshBackground() {
        int color = 0;
        Bitmap bitmap = null;
        int alpha;
        boolean hasImage = false;
        int topInset = 0;
        // Seconds since the epoch, matching the units of the start and end times compared below.
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        if (BrowserSettingHelper.getInstance().getSkinType() == 0 && mTopOpInfo != null
                && mTopOpInfo.status == 1
                && mTopOpInfo.startTime < currentTime && mTopOpInfo.endTime > currentTime) {
            bitmap = TopOpInfoManager.getInstance().loadCachedImage(mTopOpInfo.imageUrl);
            if (bitmap != null) {
                alpha = 255;
                if (BrowserSettingHelper.getInstance().isNightMode()) {
                    // Night mode dims the operation image to alpha 102.
                    alpha = (int)(255 * 0.4);
                }
                hasImage = true;
                mTopOpShown = true;
                mBackground.setBitmap(bitmap, color, alpha, topInset);
            }
        }

        if (!hasImage) {
            byte weatherState = 0;
            // Under any non-default skin, weatherState stays 0, so the switch picks no resource.
            if (BrowserSettingHelper.getInstance().isDefaultSkin()) {
                weatherState = WeatherIconHelper.getWeatherIconType(mLastPosition);
            }

            // The weather background is rebuilt only when an operation image was shown, or the
            // weather type or the skin name has changed since the last rebuild, so repeated calls
            // cost nothing.
            if (mTopOpShown || weatherState != mCurrentState || !TextUtils.equals(mSkinName, BrowserSettingHelper.getInstance().getSkinName())) {
                mCurrentState = weatherState;
                mTopOpShown = false;
                int backgroundRes = 0;
                int resColor = 0;
                alpha = 255;
                switch (mCurrentState) {
                    case 1: {
                        backgroundRes = Drawables.home_bg_sunny;
                        resColor = Colors.home_top_sunny;
                        break;
                    }
                    case 2: {
                        backgroundRes = Drawables.home_bg_cloudy;
                        resColor = Colors.home_top_cloudy;
                        break;
                    }
                    case 3: {
                        backgroundRes = Drawables.home_bg_rainy;
                        resColor = Colors.home_top_rainy;
                        break;
                    }
                    case 4: {
                        backgroundRes = Drawables.home_bg_foggy;
                        resColor = Colors.home_top_foggy;
                        break;
                    }
                    case 5: {
                        backgroundRes = Drawables.home_bg_snowy;
                        resColor = Colors.home_top_snowy;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                if (mBackground != null) {
                    // The fallback color is always the header background color, whatever the
                    // weather type.
                    mBackground.setBitmap(ResourceUtils.getBitmap(backgroundRes),
                            ResourceUtils.getColor(Colors.home_header_bg), alpha,
                            topInset);
                }
            }
        }

        if (mCurrentPage != null)
            mCurrentPage.onBackgroundChanged();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Header visibility is updated before the superclass and the feeds page get the new
        // configuration.
        onOrientationChanged(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
        if (FeedsPage.getInstance() != null) {
            FeedsPage.getInstance().dispatchConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (mBottomBarView != null) {
            // The bottom bar gets the key first; the superclass sees it only if the bar does not
            // consume it.
            result = mBottomBarView.onKeyDown(keyCode, event);
        }
        if (!result)
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header's background (the top-op image or the weather's) lies under the header.
        drawBackground(canvas, getBackgroundOffset());
        // The background is painted before the children so the header draws on top of it.
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mBackground != null) {
            // The width is pushed after the children are laid out, so the background crop tracks
            // the real container width.
            mBackground.setWidth(r - l);
        }
    }

    @Override
    public void switchSkin() {
        // refreshBackground runs before mSkinName is updated, because it compares mSkinName with
        // the current name. Updating it first would skip the rebuild when the weather type is
        // unchanged.
        String skinName = BrowserSettingHelper.getInstance().getSkinName();
        if (!TextUtils.equals(mSkinName, skinName)) {
            refreshBackground();

            super.switchSkin();
            if (FeedsPage.getInstance() != null)
                FeedsPage.getInstance().refreshSkin();
            mSkinName = skinName;
        }
    }

    @Override
    public void onSkinChanged(SkinChangeEvent event) {
        switchSkin();
    }
}
