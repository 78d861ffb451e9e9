/*
 * Shows a QR bitmap in a full-screen dialog. A weighted top area centres the image, sized to half
 * the screen width, above a fixed-height bar holding a remove button and a cancel button separated
 * by a stretching divider. Tapping the area around the image or the cancel button dismisses the
 * dialog, because both carry id 100. The remove button (id 102) only calls the registered
 * OnRemoveListener. Night mode is reapplied on every show and on skin change, while setQrBitmap
 * sets the drawable's own alpha once, when the bitmap is applied. Configuration changes refit the
 * window and recompute the image size.
 */
package com.tencent.mtt.browser.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.dialog.base.BaseDialog;
import com.tencent.mtt.base.ui.dialog.base.DialogWindowHelper;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;
import com.tencent.mtt.uifw2.base.ui.widget.ClickableView;
import com.tencent.mtt.uifw2.base.ui.widget.DividerLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mttkankan.R;

public class QrCodeDialog extends BaseDialog implements View.OnClickListener{

    /**
     * Called when the remove button is tapped; the dialog stays open, so the listener decides
     * whether to dismiss it.
     */
    public interface OnRemoveListener{
        public void onRemove();
    }
    
    private QBLinearLayout rootLayout;
    private QBLinearLayout contentLayout;
    
    private QBImageView qrImage;
    
    private QBLinearLayout topArea;
    private QBLinearLayout buttonBar;
    /**
     * Side in pixels of the square image, half the current screen width, recomputed by
     * updateImageSize.
     */
    private int imageSize;
    private ClickableView removeButton;
    private ClickableView cancelButton;
    private OnRemoveListener removeListener;
    
    public QrCodeDialog(Context context, Bitmap bitmap) {
        super(context, R.style.VoiceDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Window window = getWindow();
        
        // onCreate later sets the platform dialog animation, which replaces this one once the
        // dialog is created on its first show.
        window.setWindowAnimations(R.style.qrCodeAnimation);
        window.setBackgroundDrawableResource(R.drawable.transparent);

        //不需要夜间模式蒙层了
        mNeedNightModeMask = false;

        // The root fills the window and carries the voice background colour, while contentLayout
        // on top of it gets its own background from applyNightMode.
        rootLayout = new QBLinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        rootLayout.setBackgroundColor(ResourceUtils.getColor(R.color.voice_bkg));
        setContentView(rootLayout);
        
        contentLayout = new QBLinearLayout(getContext());
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(contentLayout);
        
        // initViews must run first because it creates qrImage, which setQrBitmap dereferences.
        initViews();
        setQrBitmap(bitmap);
    }

    // 初始化View
    private void initViews() {
        topArea = new QBLinearLayout(getContext());
        topArea.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams topParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // With weight 1 here and weight 0 on the button bar, the top area takes all height left
        // after the toolbar-height bar.
        topParam.weight = 1.0f;
        topArea.setLayoutParams(topParam);
        topArea.setGravity(Gravity.CENTER);
        // Shares id 100 with cancelButton, so onClick treats a tap beside the image exactly like
        // cancel.
        topArea.setId(100);
        topArea.setOnClickListener(this);
        contentLayout.addView(topArea);
        
        // 二维码图片
        qrImage = new QBImageView(getContext());
        // A clickable image consumes its own taps, so touching the QR code does not reach
        // topArea's listener and does not dismiss.
        qrImage.setClickable(true);
        updateImageSize();
        topArea.addView(qrImage);

        // 底部按钮条
        buttonBar = new QBLinearLayout(getContext());
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams barParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.toolbar_height));
        barParam.weight = 0;
        buttonBar.setLayoutParams(barParam);
        contentLayout.addView(buttonBar);

        int width = ResourceUtils.getDimensionPixelSize(R.dimen.share_save_btn_width);
        int height = ResourceUtils.getDimensionPixelSize(R.dimen.share_save_btn_height);
        int shadowColor = ResourceUtils.getColor(R.color.voice_text_shadow_color);
        int textSize = ResourceUtils.getDimensionPixelSize(R.dimen.textsize_18);

        removeButton = new ClickableView(getContext());
        // The buttons have fixed widths and the divider has weight 1, so the divider absorbs the
        // rest of the bar. For example, with a 1080 px bar and 200 px buttons, the divider gets
        // 680 px, with remove at the left and cancel at the right.
        LinearLayout.LayoutParams removeParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        removeParams.weight = 0;
        removeButton.setLayoutParams(removeParams);
        removeButton.setText(ResourceUtils.getString(R.string.sharepage_remove_pic));
        removeButton.setTextShadowEnabled(true);
        // Shadow of radius 0.5 offset one pixel upward (dx 0, dy -1), matching the cancel button
        // below.
        removeButton.setTextShadowLayer(0.5f, 0, -1, shadowColor);
        removeButton.setTextSize(textSize);

        removeButton.setTextColorNormalPressedIds(R.color.theme_common_btn_text_color_light, R.color.theme_common_color_b1);
        
        // cancel 按钮
        cancelButton = new ClickableView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 0;
        cancelButton.setText(ResourceUtils.getString(R.string.cancel));
        cancelButton.setTextSize(textSize);
        cancelButton.setTextShadowEnabled(true);
        cancelButton.setTextShadowLayer(0.5f, 0, -1, shadowColor);
        
        cancelButton.setLayoutParams(params);
        cancelButton.setTextColorNormalPressedIds(R.color.theme_common_btn_text_color_light, R.color.theme_common_color_b1);
        
        DividerLayout divideView = new DividerLayout(getContext());
        LinearLayout.LayoutParams divideViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        divideViewParams.weight = 1;
        divideView.setLayoutParams(divideViewParams);
        
        // These ids must stay in step with the cases in onClick: 102 triggers removal, 100
        // dismisses.
        removeButton.setId(102);
        removeButton.setOnClickListener(this);
        cancelButton.setId(100);
        cancelButton.setOnClickListener(this);
        
        buttonBar.addView(removeButton);
        buttonBar.addView(divideView);
        buttonBar.addView(cancelButton);
    }

    private void updateImageSize() {
        // Integer division, so a 1080 px wide screen gives a 540 by 540 image and an odd width
        // drops the remainder.
        imageSize = DeviceUtils.getScreenWidth() / 2;
        qrImage.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
    }
    
    public void setQrBitmap(Bitmap bitmap) {
        // The drawable's alpha is fixed when this runs; toggling night mode later changes only the
        // view alpha through applyNightMode.
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        
        //夜间模式下 图片设为半透明
        if(BrowserSettingHelper.getInstance().isNightMode()){
            // 127 of 255 is about half. Combined with the 0.5 view alpha from applyNightMode, the
            // image shows at roughly a quarter opacity.
            drawable.setAlpha(127);
        }
        qrImage.setImageDrawable(drawable);
        qrImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }
    
    public void setOnRemoveListener(OnRemoveListener listener) {
        removeListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 100:
                dismiss();
                break;
            case 102:
                // With no listener registered, tapping remove does nothing, and the dialog stays
                // up.
                if(removeListener != null) {
                    removeListener.onRemove();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigChange() {
        super.onConfigChange();
        // Rotation changes the screen width, so the window is refitted and the image is resized to
        // half the new width.
        DialogWindowHelper.adjustWindow(this, false);
        updateImageSize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
    }

    @Override
    public void onSkinChanged()
    {
        super.onSkinChanged();
        applyNightMode();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only in full-screen mode, FLAG_FULLSCREEN is added again 200 ms after focus returns.
        if (DeviceUtils.isFullScreen() && hasFocus) {
            // The Handler uses the looper of the thread delivering the focus callback, and the
            // runnable keeps a reference to the dialog until it fires.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    QrCodeDialog.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }, 200);
        }
    }

    @Override
    public void show() {
        //show之前重新应用一下夜间模式
        applyNightMode();

        // The window is adjusted before super.show, and the full-screen size is set after it so
        // that it applies to the window as shown.
        DialogWindowHelper.adjustWindow(this, false);
        super.show();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Restyles contentLayout and the three views from the current night-mode setting and is called
     * again from show and onSkinChanged. Repeated calls leave the same result.
     */
    private void applyNightMode(){

        if(BrowserSettingHelper.getInstance().isNightMode()){
            contentLayout.setBackgroundColor(Color.BLACK);
            ViewAlphaUtils.setAlpha(qrImage, 0.5F);
            ViewAlphaUtils.setAlpha(removeButton, 0.5F);
            ViewAlphaUtils.setAlpha(cancelButton, 0.5F);
        }else{
            // 0x80000000 is black at alpha 0x80 (128 of 255), a roughly half-transparent backdrop,
            // against opaque black in night mode.
            contentLayout.setBackgroundColor(0x80000000);
            ViewAlphaUtils.setAlpha(qrImage, 1F);
            ViewAlphaUtils.setAlpha(removeButton, 1F);
            ViewAlphaUtils.setAlpha(cancelButton, 1F);
        }
    }
}
