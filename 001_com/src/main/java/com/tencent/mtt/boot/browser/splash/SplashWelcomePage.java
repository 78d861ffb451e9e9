/*
 * Builds the first-run welcome page: a background image, a start button, and an agreement row with
 * a checkbox and two links that open pages in a SoftwareLicenseView overlay. show() loads the
 * background, builds the views and records the start time. The page acts as the single click
 * listener for the button, the checkbox, the links and the overlay's close button. Unchecking the
 * agreement disables the start button. Pressing the start button asks the splash manager's view to
 * exit and reports one statistics event with the elapsed time. recycleBitmap releases the
 * background drawables.
 */
package com.tencent.mtt.boot.browser.splash;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.CommStatData;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.UserAgentUtils2;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.uifw2.base.ui.viewpager.OnPageChangeListener;
import com.tencent.mtt.uifw2.base.ui.viewpager.OnPageSelectedListener;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mttkankan.R;

import java.util.ArrayList;

public class SplashWelcomePage extends SplashBaseView
        implements View.OnClickListener, QBViewPager.OnPageStateListener, OnPageChangeListener, OnPageSelectedListener {

    /**
     * These statics are computed once, when the class loads, from the display size and orientation
     * at that moment.
     */
    private static float baseWidth = DeviceUtils.getDisplayWidth();
    private static float baseHeight = DeviceUtils.getDisplayHeight();
    private static float designWidth = DeviceUtils.isLandscape() ? 1920.0f :  1080.0f;
    private static float designHeight = DeviceUtils.isLandscape() ? 1080.0f :  1920.0f;
    private static float scaleFactor = Math.max(baseHeight / designWidth, baseWidth / designHeight);
    private HeadTextView playButton;
    private QBImageView backgroundView;
    private Drawable backgroundDrawable;
    private Resources resources;
    private QBLinearLayout agreementLayout;
    private QBCheckBox agreeCheckBox;
    private HeadTextView licenseLink;
    private HeadTextView privacyLink;
    /**
     * Holds the most recently opened overlay; it is cleared when that overlay's close button is
     * clicked.
     */
    private SoftwareLicenseView licenseView;
    /**
     * Set at construction and set again in show(), so the reported time runs from when the page
     * was shown.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Guards reportClick so that only the first reported click sends an event.
     */
    private boolean statReported = false;

    public SplashWelcomePage(Context context) {
        super(context);
        resources = context.getResources();
        setBackgroundColor(0xffffffff);
        setFocusable(true);
    }

    /**
     * Each call creates a new overlay and adds it above the page's existing content.
     * setCloseListener(this) routes its close button back to onClick.
     */
    private void showLicense(String title, String url) {
        licenseView = new SoftwareLicenseView(getContext(), title, url);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        licenseView.setLayoutParams(fl);
        licenseView.setCloseListener(this);
        licenseView.setBackgroundColor(0xFFFFFFFF);
        licenseView.applySkin();
        super.addView(licenseView);
    }

    /**
     * Sends one MTT_FLASH event with the click item and the milliseconds since show(). For
     * example, pressing start 3.2 s after show reports click 2 and time 3200.
     */
    private void reportClick(int item) {
        if (!statReported) {
            statReported = true;
            CommStatData csd = new CommStatData();
            csd.name= "MTT_FLASH";
            csd.put("lc", UserAgentUtils2.getLcCode());
            csd.put("flash", "62");
            csd.put("click", "" + item);
            csd.put("time", "" + (System.currentTimeMillis() - startTime));
            StatManager.getInstance().report(csd);
        }
    }

    /**
     * Expects backgroundDrawable to be loaded already, as show() does, because the background view
     * takes it here. All children go into one FrameLayout added to this view. The start button and
     * the agreement row are both anchored to the bottom centre, with different bottom margins.
     */
    private void initViews() {
        BrowserSettingHelper.init();
        Context context = getContext();
        FrameLayout layout = new FrameLayout(getContext());
        backgroundView = new QBImageView(context);
        backgroundView.setBackgroundDrawable(backgroundDrawable);
        layout.addView(backgroundView);
        playButton = new HeadTextView(context);
        playButton.setText("立即体验");
        playButton.setGravity(Gravity.CENTER);
        playButton.setBackgroundIds(R.drawable.splash_playbtn_normal, 0,
                R.drawable.splash_playbtn_disable, 0, R.drawable.splash_playbtn_disable, 255);
        playButton.setTextColorIds(R.color.compact_a1, R.color.compact_a3, R.color.compact_a4, 204);
        playButton.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_16));
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.splash_bottom_button_width), ResourceUtils.getDimensionPixelSize(R.dimen.splash_playbtn_height));
        playButton.setLayoutParams(fl);
        fl.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        if (DeviceUtils.isLandscape()) {
            fl.bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.splash_playbtn_landscape_margin_bottom);
        } else {
            fl.bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.splash_playbtn_margin_bottom);
        }
        layout.addView(playButton);
        playButton.setOnClickListener(this);
        agreementLayout = new QBLinearLayout(context);
        FrameLayout.LayoutParams agreeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ResourceUtils.getDimensionPixelSize(R.dimen.splash_compact_margin_top));
        agreeParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        agreeParams.bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.splash_useragreement_margin_bottom);
        agreementLayout.setLayoutParams(agreeParams);
        agreementLayout.setGravity(Gravity.CENTER_VERTICAL);
        QBRelativeLayout checkBoxLayout = new QBRelativeLayout(getContext());
        checkBoxLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        agreeCheckBox = new QBCheckBox(context);
        RelativeLayout.LayoutParams checkParams = new RelativeLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.splash_compact_margin_top), ViewGroup.LayoutParams.MATCH_PARENT);
        checkParams.addRule(RelativeLayout.CENTER_VERTICAL);
        checkParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        agreeCheckBox.setButtonSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_16), ResourceUtils.getDimensionPixelSize(R.dimen.textsize_16));
        agreeCheckBox.setLayoutParams(checkParams);
        agreeCheckBox.setButtonDrawableId(R.drawable.splash_agree_cb, QBStyleConstants.DEFAULT_STYLE);
        agreeCheckBox.setPadding(0, 0, 0, 0);
        // The checkbox starts checked, which matches the start button's default enabled state.
        // onClick keeps the two in step afterwards.
        agreeCheckBox.setChecked(true);
        agreeCheckBox.setOnClickListener(this);
        checkBoxLayout.addView(agreeCheckBox);
        agreementLayout.addView(checkBoxLayout);
        HeadTextView agreeText = new HeadTextView(getContext());
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        agreeText.setLayoutParams(textLayoutParams);
        agreeText.setTextColor(ResourceUtils.getColor(R.color.compact_a3));
        textLayoutParams.setMargins(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_8), 0, 0, 0);
        agreeText.setPadding(0, 0, 0, 0);
        agreeText.setText("已同意");
        agreeText.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_12));
        agreementLayout.addView(agreeText);
        licenseLink = new HeadTextView(context);
        licenseLink.setText("《QQ浏览器软件许可协议》");
        licenseLink.setTextColor(ResourceUtils.getColor(R.color.compact_a1));
        LinearLayout.LayoutParams linkLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        licenseLink.setLayoutParams(linkLayoutParams);
        licenseLink.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_12));
        licenseLink.setClickable(true);
        licenseLink.setOnClickListener(this);
        agreementLayout.addView(licenseLink);
        HeadTextView akText = new HeadTextView(context);
        akText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        akText.setText("及");
        akText.setTextColor(ResourceUtils.getColor(R.color.compact_a3));
        akText.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_12));
        agreementLayout.addView(akText);
        privacyLink = new HeadTextView(context);
        LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        privacyLink.setLayoutParams(linkParams);
        privacyLink.setText("《隐私政策》");
        privacyLink.setTextColor(ResourceUtils.getColor(R.color.compact_a1));
        privacyLink.setOnClickListener(this);
        privacyLink.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_12));
        agreementLayout.addView(privacyLink);
        layout.addView(agreementLayout);
        super.addView(layout);
        FrameLayout.LayoutParams skipParamsFL = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        skipParamsFL.gravity = Gravity.TOP | Gravity.RIGHT;
        skipParamsFL.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.splash_skip_button_margin_top)
                + SplashManager.getBottomInset();

        skipParamsFL.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.splash_skip_button_margin_right);
    }

    /**
     * Detaches the drawable's callback so it no longer points back to a view. It returns null so
     * that the caller can clear its field in the same assignment.
     */
    Drawable releaseDrawable(Drawable d) {
        if (d != null) {
            d.setCallback(null);
        }
        return null;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrolledIndex(int index, int startOffset) {

    }

    @Override
    public boolean show() {
        // Any exception while loading the drawable or building the views makes show() return false
        // instead of propagating.
        try {
            backgroundDrawable = resources.getDrawable(R.drawable.splash_bkg_lite);
            initViews();
            notifyShow();
            // Reset after notifyShow so that the reported time excludes the setup above.
            startTime = System.currentTimeMillis();
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public boolean onPrepare(boolean isStart) {
        // Returns false whatever isStart is.
        return false;
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // Clears whatever the caller has already collected, so a focus search through this page
        // sees only the focusables that super adds here.
        views.clear();
        super.addFocusables(views, direction, focusableMode);
    }

    @Override
    public void onPageUnselected(int position) {
    }

    @Override
    public void onPageChanged(int oldX, int newX) {
    }

    @Override
    public boolean isSpecialType() {
        return true;
    }

    @Override
    protected void recycleBitmap() {
        // The base class releases its resources first. Then both background references are cleared
        // and the drawable is detached. If show() never completed, backgroundView may be null; the
        // resulting exception is caught and the remaining steps are skipped.
        super.recycleBitmap();

        try {
            setBackgroundDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundDrawable = releaseDrawable(backgroundDrawable);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onSplashDismissed() {
        super.onSplashDismissed();
    }

    @Override
    public void onClick(View view) {
        // One listener serves every control, so the branches identify the clicked view by
        // reference.
        if(view == playButton) {
            // Exit is requested before the statistic is sent. reportClick sends only once, even if
            // the button is pressed again.
            SplashManager.getInstance().getSplashView().startExit();
            reportClick(2);
        } else if (view == licenseLink) {
            showLicense("软件许可协议", "file:///android_asset/license.html");
        } else if(view == privacyLink) {
            showLicense("隐私政策", "file:///android_asset/privacy.html");
        } else if (view == agreeCheckBox) {
            // isChecked is read after the click. A checked box enables the start button and shows
            // the agreed drawable; an unchecked box disables it and shows the unagreed drawable.
            if (agreeCheckBox.isChecked()) {
                playButton.setEnabled(true);
                agreeCheckBox.setButtonDrawableId(R.drawable.splash_agree_cb, QBStyleConstants.DEFAULT_STYLE);
            } else {
                playButton.setEnabled(false);
                agreeCheckBox.setButtonDrawableId(R.drawable.splash_unagree_cb, QBStyleConstants.DEFAULT_STYLE);
            }
        }
        // Checked outside the chain above because the close button belongs to SoftwareLicenseView,
        // which sets this id on it. Only the latest overlay is removed, and the field is cleared
        // so that a later close click does nothing.
        if (view.getId() == 1640) {
            if (licenseView != null) {
                this.removeView(licenseView);
                licenseView = null;
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }
}
