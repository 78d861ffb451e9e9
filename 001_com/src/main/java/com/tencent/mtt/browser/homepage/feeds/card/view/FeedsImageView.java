/*
 * Shows a feed image that may need a tap to load, with a small badge bitmap centred over it and a
 * rotating loading bitmap while a manual load runs. It also reports the timing and result of each
 * request to FeedsReportManager. load() and loadUrl() reset the per-request state (start time,
 * loading flag, reported flag). The load callbacks then report the outcome. onDraw() picks what to
 * paint from needsManualLoad(), loading and reported. The badge bitmap, the loading bitmap, the
 * paint and the night-mode alpha are static, so every instance shares them.
 */
package com.tencent.mtt.browser.homepage.feeds.card.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.animation.BitmapAnimator;
import com.tencent.mtt.base.ui.animation.FadeEffect;
import com.tencent.mtt.base.ui.animation.RotateEffect;
import com.tencent.mtt.base.ui.animation.ScaleEffect;
import com.tencent.mtt.base.ui.image.AsyncImageView;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsReportManager;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.external.reader.image.ImageViewerWindow2;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclableItem;

import java.util.LinkedHashMap;
import java.util.Map;

public class FeedsImageView extends AsyncImageView implements RecyclableItem {

    /**
     * Side length in pixels of the square badge. onLayout() uses it to centre the badge.
     */
    private static final int imageSize = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.feeds_image_gif_size);

    private static final int loadingSize = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.feeds_image_loading_size);

    /**
     * Lazily loaded by getGifBitmap() on first use, then shared by all instances.
     */
    private static Bitmap gifBitmap = null;
    private static Bitmap loadingBitmap = null;
    /**
     * A single paint shared by every instance. updateAlpha() sets its alpha, so changing it dims
     * all image views at once.
     */
    private static Paint bitmapPaint = new Paint();
    /**
     * 102 in night mode, otherwise 255. The static block sets it once when the class loads. It
     * changes only when updateAlpha() is called again.
     */
    private static int currentAlpha = 255;

    static {
        updateAlpha();
    }

    /**
     * Key and index passed through unchanged to every report call, so the report manager can tell
     * which item and slot a request belongs to.
     */
    private String imageKey = null;
    private int imageIndex = 0;

    /**
     * Time in milliseconds at which the current request began. load() and loadUrl() set it, and
     * both load callbacks subtract it from the current time to get the cost.
     */
    private long startTime = 0;
    /**
     * True from startLoadingAnim() until stopAnim(). While it is true, onDraw() keeps animating
     * and asks for another frame.
     */
    private boolean loading = false;
    /**
     * Set after a manual-load failure. It suppresses repeated error reports and makes onDraw()
     * paint the static badge. load() and loadUrl() clear it.
     */
    private boolean reported = false;

    BitmapAnimator loadingAnim = null;
    BitmapAnimator gifAnim;
    FadeEffect alphaAnim;

    /**
     * The badge animator shrinks its bitmap from scale 1 to 0 over 150 ms. It also fades from
     * currentAlpha to 0, so the badge disappears when a manual load starts.
     */
    public FeedsImageView(Context context) {
        super(context);

        initView();
        gifAnim = new BitmapAnimator();
        gifAnim.setBitmap(getGifBitmap());
        gifAnim.setSize(imageSize, imageSize);
        gifAnim.setDuration(150);
        gifAnim.setStartDelay(0);

        ScaleEffect scaleAnim = new ScaleEffect();
        scaleAnim.setScaleRange(1.0f, 0.0f);
        gifAnim.addEffect(scaleAnim);

        alphaAnim = new FadeEffect();
        alphaAnim.setAlphaRange(currentAlpha, 0);
        gifAnim.addEffect(alphaAnim);
    }

    private static Bitmap getLoadingBitmap() {
        if (loadingBitmap == null) {
            loadingBitmap = ResourceUtils.getBitmap("read_img_loading");
        }
        return loadingBitmap;
    }

    public static void updateAlpha() {
        currentAlpha = BrowserSettingHelper.getInstance().isNightMode() ? 102 : 255;
        bitmapPaint.setAlpha(currentAlpha);
    }

    private static Bitmap getGifBitmap() {
        if (gifBitmap == null) {
            gifBitmap = ResourceUtils.getBitmap("home_feeds_item_image_gif");
        }
        return gifBitmap;
    }

    @Override
    public void onImageLoaded(String uri, Bitmap bitmap) {
        super.onImageLoaded(uri, bitmap);

        long costTime = System.currentTimeMillis() - startTime;
        // Reports on every successful load, with or without manual loading. The cost is the time
        // since the last load() or loadUrl().
        FeedsReportManager.getInstance().reportRequestResult(costTime, imageKey, imageIndex, getUrl(), needsManualLoad());
    }

    /**
     * Binds a new URL without starting animation. It resets the reported and loading flags so no
     * state carries over from the previously bound URL. The URL is trimmed, and a null URL stays
     * null.
     */
    public void load(String url, String key, int index) {
        this.imageKey = key;
        this.imageIndex = index;
        this.startTime = System.currentTimeMillis();
        this.reported = false;
        this.loading = false;

        setUrl(url != null ? url.trim() : null);

        stopAnim();
    }

    @Override
    public void onImageLoadFailed(String uri, Throwable error) {
        super.onImageLoadFailed(uri, error);

        long costTime = System.currentTimeMillis() - startTime;
        // In the manual-load case, stopping the animation together with reported = true makes
        // onDraw() fall back to the static badge. That badge also serves as the tap-to-retry hint
        // in loadOrSaveImage().
        if (needsManualLoad()) {
            // only the first failure is reported
            if (!reported) {
                FeedsReportManager.getInstance().reportRequestError(costTime, imageKey, imageIndex, uri, true, error);
            }
            reported = true;
            stopAnim();
        } else {
            // Automatic loads report every failure, with the manual flag false and no
            // deduplication.
            FeedsReportManager.getInstance().reportRequestError(costTime, imageKey, imageIndex, uri, false, error);
        }
    }

    @Override
    public void loadUrl(String url) {
        // Does nothing when loading is disabled. Otherwise it clears the failure flag before
        // starting, so a retry after a failure can be reported again.
        if (loadEnabled) {
            this.reported = false;
            this.loading = false;
            this.startTime = System.currentTimeMillis();

            super.loadUrl(url != null ? url.trim() : null);

            startLoadingAnim();
        }
    }

    @Override
    public boolean needsManualLoad() {
        return super.needsManualLoad();
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        stopAnim();
    }

    /**
     * Cancels any pending request and clears loading. Without this, onDraw() on a detached view
     * would keep posting invalidations.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        cancelLoad();
        stopAnim();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Three cases. If the image loads automatically, or a manual load has failed, the badge is
        // drawn still at full alpha. If a manual load is running, both animators advance. If a
        // manual load is idle, nothing is drawn over the image.
        if (reported || !super.needsManualLoad()) {
            gifAnim.reset();
            gifAnim.setAlpha(currentAlpha);
            gifAnim.draw(canvas, bitmapPaint);
        } else {
            if (loading) {
                long frameTime = System.currentTimeMillis();
                gifAnim.update(frameTime);
                // Once the fade reaches alpha 0, the badge stops being drawn, even though the
                // spinner keeps going.
                if (gifAnim.alpha > 0) {
                    gifAnim.draw(canvas, bitmapPaint);
                }

                // update() returning false (for example, during the 150 ms start delay) skips
                // drawing the spinner for that frame.
                if (loadingAnim != null && loadingAnim.update(frameTime)) {
                    loadingAnim.setAlpha(currentAlpha);
                    loadingAnim.draw(canvas, bitmapPaint);
                }

                // Asks for the next frame only while loading, so the animation loop ends when
                // stopAnim() clears the flag.
                com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils.postInvalidateOnAnimation(this);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Also re-centres when left is still 0, which covers layouts that report no change. For
        // example, a width of 300 and an imageSize of 60 give left = (300 - 60) / 2 = 120.
        if (changed || gifAnim.left == 0) {
            int left = (getWidth() - imageSize) / 2;
            int top = (getHeight() - imageSize) / 2;
            gifAnim.setPosition(left, top);
        }

        if (changed && loadingAnim != null) {
            int left2 = (getWidth() - loadingSize) / 2;
            int top2 = (getHeight() - loadingSize) / 2;
            loadingAnim.setPosition(left2, top2);
        }
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        // Updates only where the badge fade starts. currentAlpha and the shared paint keep their
        // values until updateAlpha() runs.
        alphaAnim.setAlphaRange(BrowserSettingHelper.getInstance().isNightMode() ? 102 : 255, 0);
    }

    public void startLoadingAnim() {
        // The loading guard makes repeated calls harmless, so an animation already running is not
        // restarted.
        if (!loading) {
            // The spinner is built once per view and reused afterwards. It repeats a 0 to 360
            // degree rotation every 1000 ms.
            if (loadingAnim == null) {
                loadingAnim = new BitmapAnimator();
                loadingAnim.setFillAfter(false);
                loadingAnim.setRepeat(true);
                loadingAnim.setBitmap(getLoadingBitmap());
                loadingAnim.setSize(loadingSize, loadingSize);
                loadingAnim.setDuration(1000);
                loadingAnim.setStartDelay(150);
                loadingAnim.setPosition((getWidth() - loadingSize) / 2, (getHeight() - loadingSize) / 2);

                RotateEffect rotateAnim = new RotateEffect();
                rotateAnim.setDegreeRange(0.0f, 360.0f);
                loadingAnim.addEffect(rotateAnim);
            }

            long frameTime = System.currentTimeMillis();
            // Both animators start from the same frame time. The spinner's 150 ms start delay
            // therefore begins exactly when the 150 ms badge fade ends.
            gifAnim.start(frameTime);
            loadingAnim.start(frameTime);

            invalidate();

            loading = true;
        }
    }

    public void stopAnim() {
        loading = false;
        gifAnim.stop();
        if (loadingAnim != null) {
            loadingAnim.stop();
        }
    }

    public void loadOrSaveImage() {
        // Acts only for a manual-load image that is not currently loading. After a failure, a tap
        // retries the URL. Otherwise a tap opens the image viewer on a single-entry map (URL to
        // null bitmap) at index 0.
        if (needsManualLoad() && loadEnabled) {
            if (!loading) {
                if (reported) { // load fail
                    loadUrl(getUrl());
                } else { // show large image
                    Map<String, Bitmap> map = new LinkedHashMap<String, Bitmap>();
                    map.put(getUrl(), null);
                    ImageViewerWindow2.showImageMap(map, 0, true);
                }
            }
        }
    }
}
