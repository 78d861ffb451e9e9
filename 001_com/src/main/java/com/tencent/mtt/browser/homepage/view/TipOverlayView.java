/*
 * Shows an operation image as a full-screen overlay, either as a card at the top (mode 1) or as a
 * bar centred on screen (modes 2 and 3). show attaches the view through LayerManager and holds the
 * screen orientation. Slide-in, slide-out and hide run as OverlayHandler messages on the main
 * looper. hide detaches the view, releases the orientation, resets the state and tells the
 * DismissListener. mState gates everything: show works only from STATE_DEFAULT, slides are skipped
 * during STATE_ANIMATION, and touches act only in STATE_SHOW.
 */
package com.tencent.mtt.browser.homepage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.homepage.data.TopOpInfoManager;
import com.tencent.mtt.browser.layer.LayerManager;
import com.tencent.mtt.browser.setting.prefs.RotateScreenManager;
import com.tencent.mtt.external.res.base.values.Colors;
import com.tencent.mtt.external.res.base.values.Dimens;
import com.tencent.mtt.external.res.base.values.Drawables;
import com.tencent.mtt.uifw2.base.ui.animation.QBAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

/**
 * 运营弹框view
 */
class TipOverlayView extends QBFrameLayout {
    // 距离边框的width
    static final int EDGE_MARGIN = ResourceUtils.getDimensionPixelSize(Dimens.overlay_edge_margin);

    /**
     * Side of the square at the bar's top-right corner that onTouchEvent treats as the close
     * button.
     */
    static final int CLOSE_BUTTON_SIZE = ResourceUtils.getDimensionPixelSize(Dimens.overlay_close_button_size);

    static final int CARD_WIDTH = ResourceUtils.getDimensionPixelSize(Dimens.overlay_card_width);
    static final int CARD_HEIGHT = ResourceUtils.getDimensionPixelSize(Dimens.overlay_card_height);

    static final int BAR_WIDTH = ResourceUtils.getDimensionPixelSize(Dimens.overlay_bar_width);
    static final int BAR_HEIGHT = ResourceUtils.getDimensionPixelSize(Dimens.overlay_bar_height);

    /**
     * Runs on the main looper passed in by the constructor, so the slides and hide are carried out
     * there whichever thread sends the message.
     */
    private class OverlayHandler extends Handler {
        public OverlayHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_SHOW: {
                    slideIn();
                    break;
                }
                case MSG_DISMISS: {
                    slideOut();
                    break;
                }
                case MSG_HIDE: {
                    hide(true);
                    break;
                }
            }
        }
    }

    /**
     * Message codes: slide in, slide out and then hide, or hide at once.
     */
    public static final byte MSG_SHOW = 1;
    public static final byte MSG_DISMISS = 2;
    public static final byte MSG_HIDE = 3;
    // 一标识 未处在显示状态
    public static final byte STATE_DEFAULT = 0;
    // 在显示动画过程中
    public static final byte STATE_ANIMATION = 2;
    // 在显示状态
    public static final byte STATE_SHOW = 3;
    // mode等于1的话，显示卡片形式
    // mode等于2的话，显示 tab条，工具条形式
    byte mMode;
    /**
     * Stays at STATE_DEFAULT until show moves it off, STATE_ANIMATION during a slide, STATE_SHOW
     * once slide-in ends, and back to STATE_DEFAULT in hide.
     */
    byte mState;
    /**
     * Y where the bar starts, centring it on screen; fixed at construction. Example: height 1920
     * and BAR_HEIGHT 400 give 760.
     */
    int mTopOffset;
    DismissListener mListener;
    Context mContext;
    OverlayHandler mHandler;
    SimpleImageTextView mImageView;
    SimpleImageTextView mCloseButton;

    public void setListener(DismissListener listener) {
        mListener = listener;
    }

    /**
     * Kept so refresh can reload the same cached image.
     */
    private String mContentKey;

    /**
     * The tip's display mode (see setMode) and the cache key of its image.
     */
    public void setContent(byte mode, String contentKey) {
        mContentKey = contentKey;
        setMode(mode, contentKey);
    }

    /**
     * Takes the cached image again, once it has been downloaded.
     */
    public void refresh() {
        setMode(mMode, mContentKey);
    }

    /**
     * Edits the image view's layout params in place. Modes 1 and 2 also set the cached image, but
     * only when the cache has it, so a missing image leaves the old one. Mode 3 sizes the view
     * without loading any image.
     */
    public void setMode(byte mode, String cacheKey) {
        mMode = mode;
        switch (mMode) {
            case 1: {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
                lp.width = CARD_WIDTH;
                lp.height = CARD_HEIGHT;
                lp.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
                mImageView.setImageSize(CARD_WIDTH, CARD_HEIGHT);
                Bitmap bitmap = TopOpInfoManager.getInstance().loadCachedImage(cacheKey);
                if (bitmap != null) {
                    mImageView.setImageBitmap(bitmap);
                }
                break;
            }
            case 2: {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
                lp.width = BAR_WIDTH;
                lp.height = BAR_HEIGHT;
                lp.gravity = Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL;
                mImageView.setImageSize(BAR_WIDTH, BAR_HEIGHT);
                Bitmap bitmap = TopOpInfoManager.getInstance().loadCachedImage(cacheKey);
                if (bitmap != null) {
                    mImageView.setImageBitmap(bitmap);
                }
                break;
            }

            case 3: {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
                lp.width = BAR_WIDTH;
                lp.height = BAR_HEIGHT;
                lp.gravity = Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL;
                mImageView.setImageSize(BAR_WIDTH, BAR_HEIGHT);
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * The close button sits EDGE_MARGIN inside the bar's top-right corner and stays hidden until a
     * slide-in in bar mode finishes.
     */
    public TipOverlayView(Context context) {
        super(context);
        mContext = context;
        mHandler = new OverlayHandler(mContext.getMainLooper());

        mImageView = new SimpleImageTextView(mContext);
        mImageView.setImageAlign(SimpleImageTextView.ImageAlign.CENTER);
        mImageView.setImageMargins(0, 0, 0, 0);
        mImageView.setPadding(0, 0, 0, 0);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        addView(mImageView, lp);

        int height = DeviceUtils.isLandscape() ? DeviceUtils.getScreenWidth() : DeviceUtils.getScreenHeight();
        mTopOffset = (height - BAR_HEIGHT) / 2;

        // 关闭按钮
        // 动态添加关闭按钮
        mCloseButton = new SimpleImageTextView(mContext);
        mCloseButton.setImageResource(Drawables.overlay_close);
        lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = mTopOffset + EDGE_MARGIN;
        lp.rightMargin = EDGE_MARGIN;
        lp.gravity = (Gravity.END | Gravity.TOP);
        mCloseButton.setLayoutParams(lp);
        mCloseButton.setVisibility(View.GONE);
        addView(mCloseButton);
    }

    public void show(int showType) {
        // A second show while one is active is ignored.
        if (mState != STATE_DEFAULT) {
            return;
        }

        // Only show type 1 queues the slide-in; other types leave the view attached and out of
        // STATE_DEFAULT without animating.
        if (showType == 1) {
            mState = 1;
            mHandler.sendEmptyMessage(MSG_SHOW);
        } else {
            mState = 1;
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayerManager.getInstance().attachView(this, lp);
        RotateScreenManager.getInstance().applyOrientationWithMode(null, 3, 2);
    }

    /**
     * Starts from -CARD_HEIGHT if the image has no offset yet and slides it to 0 over 500 ms. The
     * start dims the backdrop; the end sets STATE_SHOW and shows the close button only in bar
     * modes.
     */
    void slideIn() {
        if (mState == STATE_ANIMATION) {
            return;
        }
        float translationY = ViewAlphaUtils.getTranslationY(mImageView);
        if (translationY == 0) {
            ViewAlphaUtils.setTranslationY(mImageView, -CARD_HEIGHT);
        }

        ViewAnimator.animate(mImageView).translationY(0).setDuration(500).setListener(
                new QBAnimator.Listener() {

                    @Override
                    public void onAnimationCancel(QBAnimator animation) {
                    }

                    @Override
                    public void onAnimationEnd(QBAnimator animation) {
                        mState = STATE_SHOW;
                        if (mMode == 1) {
                            mCloseButton.setVisibility(View.GONE);
                        } else {
                            mCloseButton.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(QBAnimator animation) {

                    }

                    @Override
                    public void onAnimationStart(QBAnimator animation) {
                        mState = STATE_ANIMATION;
                        applyAnimationState(true);
                    }

                }

        ).start();
    }

    /**
     * True puts a half-transparent mask (alpha 125) behind the image; false clears it.
     */
    void applyAnimationState(boolean hasPadding) {
        if (hasPadding) {
            setBackgroundNormalIds(0, Colors.overlay_mask_bg);
            setBackgroundAlpha(125);
        } else {
            setBackgroundNormalIds(0, 0);
            setBackgroundAlpha(255);
        }
    }

    /**
     * Undoes show and reports to the listener. It gets true when the image itself was tapped
     * (MSG_HIDE) and false after a slide-out finishes.
     */
    void hide(boolean fromClose) {
        mCloseButton.setVisibility(View.GONE);
        applyAnimationState(false);
        LayerManager.getInstance().removeFloatingView(this);
        RotateScreenManager.getInstance().releaseOrientation(null, 3, 2);
        mState = STATE_DEFAULT;
        if (mListener != null) {
            mListener.onClosed(fromClose);
        }
    }

    /**
     * Slides the image up by its own height, card or bar, over 500 ms, then calls hide(false) when
     * done.
     */
    void slideOut() {
        if (mState == STATE_ANIMATION) {
            return;
        }
        int distance = (mMode == 1 ? -CARD_HEIGHT
                : -BAR_HEIGHT);
        ViewAnimator.animate(mImageView).translationY(distance).setDuration(500).setListener(
                new QBAnimator.Listener() {
                    @Override
                    public void onAnimationCancel(QBAnimator animation) {

                    }

                    @Override
                    public void onAnimationEnd(QBAnimator animation) {
                        hide(false);
                    }

                    @Override
                    public void onAnimationRepeat(QBAnimator animation) {

                    }

                    @Override
                    public void onAnimationStart(QBAnimator animation) {
                        mState = STATE_ANIMATION;
                        mCloseButton.setVisibility(View.GONE);
                    }

                }).start();
    }

    public boolean isShowing() {
        return mState != STATE_DEFAULT;
    }

    /**
     * Acts only when fully shown; during a slide or when idle nothing is sent.
     */
    public void dismissIfShown() {
        if (mState == STATE_SHOW) {
            mHandler.sendEmptyMessage(MSG_DISMISS);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is always consumed here and queues a slide-out.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mHandler.sendEmptyMessage(MSG_DISMISS);
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Outside STATE_SHOW it returns false, so touches pass through during slides. In STATE_SHOW
     * every touch is consumed. Example for bar modes with mTopOffset 760, BAR_HEIGHT 400,
     * CLOSE_BUTTON_SIZE 96 and BAR_WIDTH 1000: y 800, x 950 hits the close corner and dismisses; y
     * 900, x 500 hides at once; y 1200 dismisses.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mState != STATE_SHOW) {
            return false;
        }
        if (event != null) {
            switch (mMode) {
                case 1: {
                    // In card mode, a touch below the card slides it out, while a touch on the
                    // card hides it at once.
                    if (event.getY() > CARD_HEIGHT) {
                        mHandler.sendEmptyMessage(MSG_DISMISS);
                    } else {
                        mHandler.sendEmptyMessage(MSG_HIDE);
                    }
                    break;
                }
                case 2:
                case 3: {
                    float x = event.getX();
                    float y = event.getY();
                    if (y < mTopOffset) {
                        mHandler.sendEmptyMessage(MSG_DISMISS);
                        break;
                    }
                    if (y > mTopOffset + BAR_HEIGHT) {
                        mHandler.sendEmptyMessage(MSG_DISMISS);
                        break;
                    }
                    if (y < mTopOffset + CLOSE_BUTTON_SIZE
                            && x > BAR_WIDTH - CLOSE_BUTTON_SIZE) {
                        mHandler.sendEmptyMessage(MSG_DISMISS);
                        break;
                    }

                    mHandler.sendEmptyMessage(MSG_HIDE);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Told once per hide, after the view is detached and the state reset.
     */
    public interface DismissListener {
        void onClosed(boolean fromCloseButton);
    }
}
