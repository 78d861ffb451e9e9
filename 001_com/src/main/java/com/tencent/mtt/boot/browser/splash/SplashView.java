/*
 * Full-screen splash that paints the SplashData image itself, center-cropped through a matrix
 * rebuilt on setInfo and on each layout, beneath the child views that show() adds. show() adds
 * image and text buttons from info.buttons and an optional label, then a logo bar, a rich button
 * and the skip, download and share buttons according to their SplashButtonCtl settings, plus the
 * thumbnail overlay for type 6. Every click goes to onClick, which drops clicks within 300 ms of
 * the last one and dispatches by view id: tagged buttons run their own listeners, and skip and
 * rich-button clicks report to SplashManager and ask its splash view to exit. Saving and sharing
 * flag the data so the base class does not recycle an image still in use.
 */
package com.tencent.mtt.boot.browser.splash;

import MTT.SplashButtonCtl;
import MTT.SplashRichButton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.drawable.ShapeDrawableUtils;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.BrowserBootManager;
import com.tencent.mtt.browser.crash.CrashReporter;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mttkankan.R;

import java.io.File;
import java.util.ArrayList;

public class SplashView extends SplashBaseView implements View.OnClickListener {
    /**
     * Screen sides in pixels, read once at construction and independent of orientation; image
     * buttons are placed with the short side as width and the long side as height.
     */
    private int longSide;
    private int shortSide;
    Paint paint = new Paint();
    /**
     * Maps the splash image into the view; rebuilt by updateImageMatrix and applied in
     * drawBackground.
     */
    Matrix imageMatrix = new Matrix();
    /**
     * Bottom and top buttons are created lazily by their update methods and kept, so later updates
     * only switch visibility.
     */
    SplashButton skipButton = null;
    SplashButton shareButton = null;
    SplashButton downloadButton = null;
    /**
     * Time of the last accepted click, for the 300 ms debounce in onClick.
     */
    long lastClickTime = 0L;
    /**
     * Set on the first save so saveImage writes the file only once per view.
     */
    boolean imageSaved = false;

    public SplashView(Context context) {
        super(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        shortSide = Math.min(width, height);
        longSide = Math.max(width, height);
    }

    /**
     * Before the first layout the view is 0 by 0, so the scale computed here comes out 0 and
     * nothing would show until onLayout rebuilds the matrix.
     */
    @Override
    public void setInfo(SplashData info) {
        super.setInfo(info);
        updateImageMatrix();
    }

    @Override
    public boolean show() {
        boolean ret = false;

        if (info != null && info.image != null && !info.image.isRecycled()) {
            ret = addButtons(info.buttons);
            // addLabel always returns true, so the result here depends only on addButtons.
            ret = ret && addLabel(info.actionUrl);

            if (ret) {
                addViews();
                if (info.type == 6) {
                    addOverlayImage();
                }
            }
        }

        return ret;
    }

    /**
     * Adds a centered label with id 300000 when the text is non-null; returns true in both cases.
     */
    protected boolean addLabel(String labelText) {
        if (labelText != null) {
            addLabelView(getContext(), labelText, 300000);
        }

        return true;
    }

    /**
     * Type 1 entries become image buttons with ids counting up from 200000, all others text
     * buttons with ids from 300000, each counter advancing on its own; for example types [1, 0, 1]
     * give ids 200000, 300000, 200001. The loop stops at the first image button that fails, text
     * buttons cannot fail, and a null or empty list yields true.
     */
    protected boolean addButtons(ArrayList<SplashButtonInfo> buttons) {
        boolean ret = true;
        if (buttons != null && buttons.size() >= 1) {
            int numButton = buttons.size();
            Context ctx = getContext();
            int textButtonId = 0;
            int imageButtonId = 0;
            for (int i = 0; i < numButton; i++) {
                SplashButtonInfo bi = buttons.get(i);

                if (bi.type == 1) {
                    // ret is updated only for image buttons, so a text button never ends the loop.
                    ret = addImageButton(ctx, bi, info.buttonScale, 200000 + imageButtonId++);
                }
                else {
                    addTextButton(ctx, bi, 300000 + textButtonId++);
                }

                if (!ret) {
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Creates the skip button on first demand and afterwards only switches its visibility; when
     * hiding is requested and no visible button exists, nothing is created. Style 0 picks
     * half-transparent black text with the dark background drawable, any other value
     * half-transparent white text with the light one.
     */
    private void updateSkipButton(SplashButtonCtl buttonCtl) {
        if (buttonCtl == null) {
            return;
        }

        // Fills in a default label when the data has none, writing it back into info.
        if (TextUtils.isEmpty(info.extraData)) {
            info.extraData = "跳过";
        }

        boolean show = (buttonCtl.show == 1);
        // Nothing to hide: either there is no button yet or it is already not visible.
        if (!show && (skipButton == null || skipButton.getVisibility() != VISIBLE)) {
            return;
        }

        if (skipButton == null) {
            skipButton = new SplashButton(getContext());

            if (buttonCtl.style == 0) {
                skipButton.setTextColor(0x80000000);
                skipButton.setBackgroundResource(R.drawable.splash_button_skip_dark);
            }
            else {
                skipButton.setTextColor(0x80ffffff);
                skipButton.setBackgroundResource(R.drawable.splash_button_skip_light);
            }

            skipButton.setText(info.extraData);
            skipButton.setOnClickListener(this);
            skipButton.setId(100001);

            int width = skipButton.getPreferredWidth();
            int height = ResourceUtils.getDimensionPixelSize(R.dimen.splash_skip_button_height);
            int top = ResourceUtils.getDimensionPixelSize(R.dimen.splash_skip_button_margin_top);
            int right = ResourceUtils.getDimensionPixelSize(R.dimen.splash_skip_button_margin_right);

            // Below Honeycomb the top margin also adds the status bar height.
            if (DeviceUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
                top += DeviceUtils.getStatusBarHeight();
            }

            LayoutParams params = new LayoutParams(width, height);
            params.gravity = Gravity.RIGHT | Gravity.TOP;
            params.topMargin = top;
            params.rightMargin = right;
            addView(skipButton, params);
            bringChildToFront(skipButton);
        }

        int visibility = show ? VISIBLE : GONE;
        if (visibility != skipButton.getVisibility()) {
            skipButton.setVisibility(visibility);
        }
    }

    /**
     * Same lazy create-then-toggle pattern as the skip button, anchored bottom-right with id
     * 100003, which onClick maps to saveImage.
     */
    private void updateDownloadButton(SplashButtonCtl buttonCtl) {
        if (buttonCtl == null) {
            return;
        }

        boolean show = (buttonCtl.show == 1);
        if (!show && (downloadButton == null || downloadButton.getVisibility() != VISIBLE)) {
            return;
        }

        if (downloadButton == null) {
            downloadButton = new SplashButton(getContext());

            int idRes = R.drawable.splash_button_download_light;
            // Style 0 picks the light icon and any other style the dark one.
            if (buttonCtl.style != 0) {
                idRes = R.drawable.splash_button_download_dark;
            }

            downloadButton.setIconResource(idRes);
            downloadButton.setOnClickListener(this);
            downloadButton.setId(100003);

            int width = ResourceUtils.getDimensionPixelSize(R.dimen.splash_bottom_button_width);
            int height = ResourceUtils.getDimensionPixelSize(R.dimen.splash_bottom_button_height);
            int bottom = ResourceUtils.getDimensionPixelSize(R.dimen.splash_bottom_button_margin_bottom);
            int right = ResourceUtils.getDimensionPixelSize(R.dimen.splash_download_button_margin_right);

            LayoutParams params = new LayoutParams(width, height);
            params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            params.bottomMargin = bottom;
            params.rightMargin = right;
            addView(downloadButton, params);
            bringChildToFront(downloadButton);
        }

        int visibility = show ? VISIBLE : GONE;
        if (visibility != downloadButton.getVisibility()) {
            downloadButton.setVisibility(visibility);
        }
    }

    /**
     * Same pattern again, id 100002, which onClick maps to shareImage.
     */
    private void updateShareButton(SplashButtonCtl buttonCtl) {
        if (buttonCtl == null) {
            return;
        }

        boolean show = (buttonCtl.show == 1);
        if (!show && (shareButton == null || shareButton.getVisibility() != VISIBLE)) {
            return;
        }

        if (shareButton == null) {
            shareButton = new SplashButton(getContext());

            int idRes = R.drawable.splash_button_share_light;
            if (buttonCtl.style != 0) {
                idRes = R.drawable.splash_button_share_dark;
            }

            shareButton.setIconResource(idRes);
            shareButton.setOnClickListener(this);
            shareButton.setId(100002);

            int width = ResourceUtils.getDimensionPixelSize(R.dimen.splash_bottom_button_width);
            int height = ResourceUtils.getDimensionPixelSize(R.dimen.splash_bottom_button_height);
            int bottom = ResourceUtils.getDimensionPixelSize(R.dimen.splash_bottom_button_margin_bottom);
            int right = ResourceUtils.getDimensionPixelSize(R.dimen.splash_share_button_margin_right);

            // Without a visible download button, take over its place at the right edge
            if (downloadButton == null || downloadButton.getVisibility() != VISIBLE) {
                // For example a download margin of 40 and a button width of 120 subtract 160, so a
                // share margin of 200 becomes 40. This reads the download button's state, so it
                // relies on updateDownloadButton running first, as addViews does, and the shift is
                // fixed when the button is created.
                int relativeMargin = ResourceUtils.getDimensionPixelSize(R.dimen.splash_download_button_margin_right) +
                        width;
                right -= relativeMargin;
            }

            LayoutParams params = new LayoutParams(width, height);
            params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            params.bottomMargin = bottom;
            params.rightMargin = right;
            addView(shareButton, params);
            bringChildToFront(shareButton);
        }

        int visibility = show ? VISIBLE : GONE;
        if (visibility != shareButton.getVisibility()) {
            shareButton.setVisibility(visibility);
        }
    }

    /**
     * Computes a center-crop scale and offset from the bitmap and current view sizes; does nothing
     * without a live image.
     */
    private void updateImageMatrix() {
        Bitmap bitmap = null;
        if (info != null) {
            bitmap = info.image;
        }
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        int vw = getWidth();
        int vh = getHeight();

        float scale = 1.0F;
        float dx = 0.0F;
        float dy = 0.0F;

        // Center-crop the image into the view
        if (bw * vh > vw * bh) {
            // Image is relatively wider than the view: match heights and shift left by half the
            // overflow. For example a 1000x1000 image in a 720x1280 view gives 1,280,000 >
            // 720,000, scale 1.28 and dx = (720 - 1280) * 0.5 = -280.
            scale = (float) vh / (float) bh;
            dx = (vw - bw * scale) * 0.5F;
        }
        else {
            // Otherwise match widths and center vertically; dy is negative when the scaled image
            // is taller than the view.
            scale = (float) vw / (float) bw;
            dy = (vh - bh * scale) * 0.5F;
        }

        imageMatrix.setScale(scale, scale);
        // Adding 0.5 before the int cast rounds positive offsets, while negative ones truncate
        // toward zero, so -280.4 becomes -279.
        imageMatrix.postTranslate((int) (dx + 0.5F), (int) (dy + 0.5F));
    }

    /**
     * Logo bar and rich button are added only when their control says show == 1, while the three
     * update methods decide visibility themselves; children added later sit above earlier ones.
     */
    protected void addViews() {
        if (info == null) {
            return;
        }

        if (info.bottomButtonCtl != null && info.bottomButtonCtl.show == 1) {
            addLogoBar();
        }

        if (info.richButton != null && info.richButton.buttonCtl != null &&
                info.richButton.buttonCtl.show == 1) {
            addRichButton(info.richButton);
        }

        updateSkipButton(info.leftButtonCtl);
        // Download must be updated before share, because the share button's margin depends on
        // whether the download button is visible.
        updateDownloadButton(info.rightButtonCtl);
        updateShareButton(info.centerButtonCtl);
    }

    /**
     * Non-clickable bar across the bottom: a flat 0xffefefef rectangle layered under the logo,
     * which equal insets center; for example a 1080-wide screen, a 400-wide logo, a 150-high bar
     * and a 60-high logo give insets of 340 and 45.
     */
    private void addLogoBar() {
        SplashButton logoButton = new SplashButton(getContext());
        logoButton.setFocusable(false);
        logoButton.setFocusableInTouchMode(false);
        logoButton.setClickable(false);

        int height = ResourceUtils.getDimensionPixelSize(R.dimen.splash_log_height);
        int width = DeviceUtils.getScreenWidth();
        int color = 0xffefefef;

        Drawable background = ShapeDrawableUtils.getRightAngleRectDrawable(width, height, color);
        Drawable logoSrc = getContext().getResources().getDrawable(R.drawable.splash_logo);
        Drawable[] drawables = new Drawable[2];
        drawables[0] = background;
        drawables[1] = logoSrc;
        LayerDrawable logoDrawable = new LayerDrawable(drawables);

        int dx = (DeviceUtils.getScreenWidth() - logoSrc.getIntrinsicWidth()) >> 1;
        int dy = (height - logoSrc.getIntrinsicHeight()) >> 1;
        logoDrawable.setLayerInset(1, dx, dy, dx, dy);
        logoButton.setBackgroundDrawable(logoDrawable);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        params.leftMargin = 0;
        params.rightMargin = 0;
        addView(logoButton, params);
        bringChildToFront(logoButton);
    }

    /**
     * Full-width button whose bottom margin is the logo bar height, so it sits just above the bar;
     * the variable named right holds that height. Title and content text views are stacked over it
     * at their own bottom offsets.
     */
    private void addRichButton(SplashRichButton button) {
        SplashButton rbutton = new SplashButton(getContext());
        rbutton.setBackgroundResource(R.drawable.splash_shadow_button);

        // A nonzero color switches the button to shape 3 with that fill; the long is narrowed to
        // int, keeping its low 32 bits.
        if (button.buttonCtl != null && (button.buttonCtl.color != 0L)) {
            rbutton.setShape(3);
            rbutton.setFillColor((int) button.buttonCtl.color);
        }

        rbutton.setId(100004);
        // The URL travels in the tag and is opened by onClick for id 100004.
        rbutton.setTag(button.url);
        rbutton.setOnClickListener(this);

        int height = ResourceUtils.getDimensionPixelSize(R.dimen.splash_rich_button_height);
        int right = ResourceUtils.getDimensionPixelSize(R.dimen.splash_log_height);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        params.bottomMargin = right;
        params.leftMargin = 0;
        params.rightMargin = 0;
        addView(rbutton, params);
        bringChildToFront(rbutton);

        int textMargin = ResourceUtils.getDimensionPixelSize(R.dimen.splash_rich_button_text_left_margin);

        if (!TextUtils.isEmpty(button.title)) {
            TextView titleText = new TextView(getContext());
            titleText.setText(button.title);
            titleText.setTextColor(0xffffffff);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixelSize(R.dimen.splash_rich_button_title_textsize));
            titleText.setGravity(Gravity.LEFT);
            titleText.setSingleLine(true);
            titleText.setEllipsize(TextUtils.TruncateAt.END);

            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.LEFT | Gravity.BOTTOM;
            params.bottomMargin = right + ResourceUtils.getDimensionPixelSize(R.dimen.splash_rich_button_title_bottom_margin);
            params.leftMargin = textMargin;
            params.rightMargin = 2 * textMargin;
            addView(titleText, params);
            bringChildToFront(titleText);
        }

        if (!TextUtils.isEmpty(button.content)) {
            TextView contentText = new TextView(getContext());
            contentText.setText(button.content);
            contentText.setTextColor(0xffffffff);
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixelSize(R.dimen.splash_rich_button_content_textsize));
            contentText.setGravity(Gravity.LEFT);
            contentText.setSingleLine(true);
            contentText.setEllipsize(TextUtils.TruncateAt.END);

            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.LEFT | Gravity.BOTTOM;
            params.bottomMargin = right + ResourceUtils.getDimensionPixelSize(R.dimen.splash_rich_button_content_bottom_margin);
            params.leftMargin = textMargin;
            params.rightMargin = 2 * textMargin;
            addView(contentText, params);
            bringChildToFront(contentText);
        }
    }

    /**
     * Centered horizontally, one label height above the bottom edge.
     */
    private void addLabelView(Context ctx, String text, int id) {
        HeadTextView tv = new HeadTextView(ctx);

        tv.setText(text);
        tv.setTextColor(ResourceUtils.getColor(R.color.compact_a4));
        tv.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.common_fontsize_t2));
        tv.setGravity(Gravity.CENTER);
        tv.setId(id);

        int height = ResourceUtils.getDimensionPixelSize(R.dimen.beginner_page_button_height);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, height);

        params.bottomMargin = height * 1;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        addView(tv, params);
        bringChildToFront(tv);
    }

    /**
     * Text buttons all share one size and one spot, centered four button heights above the bottom.
     */
    private void addTextButton(Context ctx, SplashButtonInfo button, int id) {
        BrowserSettingHelper.getSkinStyle();

        HeadTextView btn = new HeadTextView(ctx);
        btn.setText(button.text);

        int bgId = R.drawable.splash_button_bg;
        int pressedBgId = R.drawable.splash_button_press_bg;

        btn.setBackgroundIds(bgId, pressedBgId, QBStyleConstants.DEFAULT_BG_STYLE);

        int width = ResourceUtils.getDimensionPixelSize(R.dimen.beginner_page_button_width);
        int height = ResourceUtils.getDimensionPixelSize(R.dimen.beginner_page_button_height);

        btn.setGravity(Gravity.CENTER);
        btn.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.common_fontsize_t4));
        btn.setFocusable(true);
        btn.setClickable(true);

        // The first matching row wins, so pressed-while-enabled must come first: it gives white
        // text, while focused or plain enabled gives the 0xffffa526 color.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{android.R.attr.state_enabled}
        };

        int startColor = 0xffffa526;
        int endColor = 0xffffffff;
        int[] colors = new int[]{endColor, startColor, startColor};
        ColorStateList stateList = new ColorStateList(states, colors);

        btn.setTextColor(stateList);
        // The tag carries the button's own listener, which onClick runs before exiting the splash.
        btn.setTag(button.clickListener);
        btn.setId(id);
        btn.setOnClickListener(this);

        LayoutParams params = new LayoutParams(width, height);
        params.bottomMargin = height * 4;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        addView(btn, params);
    }

    /**
     * Scales the button image by baseScale, positions it from the percentage coordinates and adds
     * it as a PressImageView; returns false when there is no image or scaling throws.
     */
    private boolean addImageButton(Context ctx, SplashButtonInfo button, float baseScale, int id) {
        boolean ret = false;

        Bitmap bitmap = button.image;
        if (bitmap != null) {
            Bitmap newBitmap = bitmap;

            // When a scaled copy is made the original is recycled, so the image still referenced
            // by the SplashButtonInfo must not be drawn afterwards.
            if (baseScale != 1.0F) {
                try {
                    int nw = (int) (bitmap.getWidth() * baseScale);
                    int nh = (int) (bitmap.getHeight() * baseScale);
                    newBitmap = BitmapUtils.createScaleBitmap(bitmap, nw, nh, 0);
                    if (newBitmap != bitmap) {
                        bitmap.recycle();
                    }
                }
                catch (OutOfMemoryError e) {
                    // Out-of-memory is reported to CrashReporter before failing; other exceptions
                    // fail silently.
                    CrashReporter.getInstance().onOutOfMemory(e);
                    return ret;
                }
                catch (Exception e) {
                    return ret;
                }
            }

            bitmap = newBitmap;
            if (bitmap != null) {
                int minSide = shortSide;
                int maxSide = longSide;
                // Position is given in percent of the screen area inside the margins, centered on the image
                int cx = (shortSide - info.horizontalMargin * 2) * button.xPercent / 100 + info.horizontalMargin -
                        bitmap.getWidth() / 2;
                int cy = (longSide - info.verticalMargin * 2) * button.yPercent / 100 + info.verticalMargin -
                        bitmap.getHeight() / 2;
                int deltaLeft = 0;
                int deltaTop = 0;

                // Clamp into the screen: push right or down when off the top-left edge, then pull
                // back when the far edge overshoots. If the image is larger than the screen the
                // second step wins and it starts off-screen.
                if (cx < 0) {
                    deltaLeft = -cx;
                }

                if (cy < 0) {
                    deltaTop = -cy;
                }

                // For example a 200-wide image at cx 950 on a 1080 side gives right 1150, so
                // deltaLeft becomes -70 and left 880.
                int right = bitmap.getWidth() + cx + deltaLeft;
                if (right > minSide) {
                    deltaLeft -= (right - minSide);
                }

                int bottom = bitmap.getHeight() + cy + deltaTop;
                if (bottom > maxSide) {
                    deltaTop -= (bottom - maxSide);
                }

                int left = cx + deltaLeft;
                int top = cy + deltaTop;
                int headHeight = SplashManager.getHeaderHeight();
                // A top above the header is shifted down by the full header height rather than up
                // to it; for example a header of 100 and top 30 give 130.
                if (top < headHeight) {
                    top = top + headHeight;
                }

                // The 10-pixel padding enlarges the touch area, and the margins subtract it so the
                // bitmap itself still lands at left and top.
                int padding = 10;

                PressImageView image = new PressImageView(ctx);
                image.setImageBitmap(bitmap);
                image.setPadding(padding, padding, padding, padding);
                image.setClickable(true);
                image.setId(id);

                image.setTag(button.clickListener);
                image.setOnClickListener(this);

                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                params.setMargins(left - padding, top - padding, 0, 0);
                params.gravity = Gravity.LEFT | Gravity.TOP;
                addView(image, params);
                ret = true;
            }
        }

        return ret;
    }

    /**
     * The image is painted before the children so every button draws over it; the base call then
     * triggers markDrawn.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        drawBackground(canvas);
        super.dispatchDraw(canvas);
    }

    /**
     * Draws through imageMatrix inside save and restore so the transform does not carry over to
     * the children.
     */
    private void drawBackground(Canvas canvas) {
        Bitmap bitmap = null;
        if (info != null) {
            bitmap = info.image;
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.save();
            canvas.concat(imageMatrix);
            canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
            canvas.restore();
        }
    }

    @Override
    protected void recycleBitmap() {
        super.recycleBitmap();
    }

    @Override
    public void onClick(View v) {
        long time = System.currentTimeMillis();
        // With abs the gap counts even if the clock steps backwards; for example clicks at 1000
        // and 1200 ms differ by 200, so the second is ignored.
        if (Math.abs(time - lastClickTime) < 300L) {
            return;
        }
        lastClickTime = time;
        // Until the main UI is shown, any click only initializes the home and nothing else
        // happens, though lastClickTime has already been updated.
        if (!BrowserBootManager.getInstance().isMainShown()) {
            BrowserBootManager.getInstance().initHome();
            return;
        }

        int id = v.getId();

        // Ids from 200000 are image buttons, from 300000 text buttons and labels
        if (id - 200000 >= 0 && id - 200000 < 100000
                || id - 300000 >= 0 && id - 300000 < 100000) {
            // The tagged listener, if any, runs first; the splash exits whether or not one was
            // set.
            if (v.getTag() instanceof View.OnClickListener) {
                ((View.OnClickListener) v.getTag()).onClick(v);
            }
            SplashManager.getInstance().getSplashView().startExit();
        }
        else if (id == 100004) {
            if (v.getTag() instanceof String) {
                OpenRequest request = new OpenRequest((String) v.getTag());
                request.setOpenType(1)
                        .setFromWhere((byte) 0).setExtras((Bundle) null).open();
            }
            SplashManager.getInstance().reportAction(SplashManager.ACTION_CLICKED);
            SplashManager.getInstance().getSplashView().startExit();
        }
        else if (id == 100001) {
            SplashManager.getInstance().reportAction(SplashManager.ACTION_SKIPPED);
            SplashManager.getInstance().getSplashView().startExit();
        }
        else if (id == 100003) {
            // Save and share leave the splash running.
            saveImage();
        }
        else if (id == 100002) {
            shareImage();
        }
    }

    /**
     * Rebuilt after every layout so the crop follows the real view size.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateImageMatrix();
    }

    /**
     * Pauses the countdown so the splash stays up while sharing; the image becomes the share
     * thumbnail, and linkUrl is used for both URL and title.
     */
    private void shareImage() {
        Bitmap image = info.image;

        if (image != null) {
            SplashManager.getInstance().getSplashView().pauseCountdown();

            String targetUrl = info.linkUrl;
            String targetTitle = info.linkUrl;
            String content = info.linkText;

            ShareData shareData = new ShareData(1);
            shareData.setUrl(targetUrl);
            shareData.setTitle(targetTitle);
            shareData.setShareType(1);
            shareData.setText(content);
            shareData.setThumbnail(image);
            shareData.setFrom(17);

            BrowserEngine2.getInstance().postShareData(shareData);

            // Marks the image as shared so recycleBitmap keeps it alive for the share.
            info.shared = true;
            SplashManager.getInstance().reportAction(SplashManager.ACTION_SHARE);
        }
    }

    /**
     * The file name is the MD5 of the title, or the current time in milliseconds when the title is
     * empty, plus .jpg in the configured image directory; the same title always gives the same
     * name.
     */
    private void saveImage() {
        if (imageSaved || info == null || info.image == null) {
            return;
        }

        imageSaved = true;

        String baseName = "";
        if (!TextUtils.isEmpty(info.title)) {
            baseName = Md5Utils.getMD5(info.title);
        }
        else {
            baseName = baseName + System.currentTimeMillis();
        }

        // Set before the save call so recycleBitmap leaves the image alone.
        info.saved = true;
        File saveFile = new File(ConfigUtils2.getImageSaveDir(), baseName + ".jpg");
        ConfigUtils2.saveBitmap(saveFile, info.image, true);
        SplashManager.getInstance().reportAction(SplashManager.ACTION_SAVE);
    }

    /**
     * Image view that draws its drawable offset by its padding, and by a further offset while
     * pressed, nudging it down and right.
     */
    public static class PressImageView extends ImageView {
        private boolean pressed = false;
        private Drawable drawable;
        /**
         * Extra press offset of two density-scaled pixels.
         */
        private int padding = (int) (DeviceUtils.getDensity() * 2.0F);

        public PressImageView(Context context) {
            super(context);
        }

        /**
         * Replaces ImageView's drawing: the drawable is drawn at its own bounds with only this
         * translation, without ImageView's image matrix.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            drawable = getDrawable();
            if (null != drawable) {
                int translateY = this.getPaddingTop();
                int translateX = this.getPaddingLeft();
                // Shift the image while pressed
                if (pressed) {
                    translateX += padding;
                    translateY += padding;
                }

                // With no offset the save and restore are skipped.
                if (translateY == 0 && translateX == 0) {
                    drawable.draw(canvas);
                }
                else {
                    // Restoring to the saved count undoes the translate even if the drawable left
                    // extra saves.
                    int saveCount = canvas.getSaveCount();
                    canvas.save();
                    canvas.translate(translateX, translateY);
                    drawable.draw(canvas);
                    canvas.restoreToCount(saveCount);
                }
            }
        }

        /**
         * Only tracks the pressed state and redraws; returning the super result keeps normal click
         * handling.
         */
        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // Releasing or cancelling clears the pressed offset.
            if ((e.getAction() == MotionEvent.ACTION_UP) || e.getAction() == MotionEvent.ACTION_CANCEL) {
                pressed = false;
                invalidate();
            }
            else if (e.getAction() == MotionEvent.ACTION_DOWN) {
                pressed = true;
                invalidate();
            }
            return super.onTouchEvent(e);
        }
    }
}
