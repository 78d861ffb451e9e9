/*
 * Builds and runs a modal warning dialog for a page flagged as high danger. The dialog offers to
 * close the page or load it anyway, plus an optional checkbox that starts installing a security
 * plugin. The constructor maps InstallStateManager's state into the installed flag and the numeric
 * installState, and setupViews then builds the view tree once. When RotateScreenManager reports a
 * screen change, updateLayout re-reads that state and resizes and reskins the same views. show
 * registers the dialog as a rotation listener and dismiss removes it, and every branch of onClick
 * ends in dismiss. The StatManager keys embed installState and the two SafetyStatParams tags.
 */
package com.tencent.mtt.browser.danger;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;

import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.dialog.base.BaseDialog;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.BrowserFlags;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.layer.WebPage;
import com.tencent.mtt.browser.setting.prefs.RotateScreenManager;
import com.tencent.mtt.browser.webview.BrowserWebView;
import com.tencent.mtt.external.feature.ExternalFeatureManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ClickableView;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.DividerLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mttkankan.R;

/**
 * Neither a touch outside nor back cancels the dialog; the only exits are the three click
 * handlers, and onBackPressed routes back to the close handler.
 */
public class HighDangerDialog extends BaseDialog implements
        View.OnClickListener, RotateScreenManager.ScreenChangeListener {
    
    /**
     * View ids for the icon, close and load views; onClick dispatches on them, so they must stay
     * distinct. Being final with constant initializers makes them constant expressions usable as
     * case labels.
     */
    final int iconId = 0;
    final int closeId = 1;
    final int loadId = 2;

    /**
     * True when the security plugin is present in any state; the checkbox row is then hidden and
     * the description gets its postfix text.
     */
    boolean installed;
    // install state code reported in statistics
    int installState=0;

    Context context;
    /**
     * May be null; the load path checks it before navigating. url is both the key for the
     * registry's security result and the source of the host passed to SafePageManager.
     */
    WebPage webView;
    String url;
    boolean landscape;
    /**
     * Initial checkbox state; updateLayout reapplies it only when the row was hidden before.
     */
    boolean checkedByDefault;
    int iconWidth;
    int iconHeight;
    int horizontalPadding;
    /**
     * Fraction of the screen dimension used as the dialog width; the constructor sets it before
     * setupViews reads it.
     */
    float widthRatio;

    QBLinearLayout contentLayout;
    QBImageView iconView;
    HeadTextView descView;
    QBLinearLayout checkboxRow;
    QBCheckBox checkBox;
    HeadTextView checkBoxLabel;
    DividerLayout topDivider;
    QBLinearLayout buttonRow;
    ClickableView closeButton;
    DividerLayout buttonDivider;
    ClickableView loadButton;

    public HighDangerDialog(Context context, WebPage webView, String url, boolean checkedByDefault) {
        super(context);
        this.context = context;
        this.webView = webView;
        this.url = url;
        this.checkedByDefault = checkedByDefault;

        // Mapping: UNINSTALL gives 0, or 1 when the plugin's external state is 2; INSTALL_OFF
        // gives 2, INSTALL_ON 3 and INSTALL_UNKNOWN 4. A value that matches no case leaves
        // installState 0 and installed false. updateLayout repeats the same mapping, so the two
        // must be kept in step.
        InstallStateManager.InstallState installStatem = InstallStateManager.getInstallState();
        switch (installStatem) {
            case UNINSTALL:
                int state = ExternalFeatureManager.getInstance().getState(ExternalFeatureManager.SECURITY_PLUGIN);
                installState = state == 2 ?  1 : 0 ;
                installed = false;
                break;
            case INSTALL_OFF:
                installState = 2;
                installed = true;
                break;
            case INSTALL_ON:
                installState = 3;
                installed = true;
                break;
            case INSTALL_UNKNOWN:
                installState = 4;
                installed = true;
                break;
        }

        // The orientation captured here is what onScreenChange later flips.
        landscape = DeviceUtils.isLandscape();
        iconWidth = ResourceUtils.getDimensionPixelSize(R.dimen.safety_high_danger_dlg_icon_width);
        iconHeight = ResourceUtils.getDimensionPixelSize(R.dimen.safety_high_danger_dlg_icon_height);
        horizontalPadding = ResourceUtils.getDimensionPixelSize(R.dimen.safety_high_danger_dlg_hor_padding);
        //在平板上设置对话框的宽度为手机的宽度
        widthRatio = DeviceUtils.isPad() ? 0.50f : 0.84f;

        // Must run before setContentView, which setupViews calls at its end; Android throws if a
        // window feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves contentLayout's own themed background as the only
        // visible frame.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setupViews();
    }
    
    /**
     * Builds the view tree top to bottom: icon, description, optional checkbox row, divider, then
     * a button row split between close and load. Each view is kept in a field so updateLayout can
     * resize and reskin it in place.
     */
    void setupViews() {
        int width;
        // Screen size is measured through the application context, while views are built with the
        // dialog's context field, which this local shadows.
        Context context = AppContext.getAppContext();
        // Width example: a measured 1080 pixels times 0.84 gives 907.2, truncated to 907. Each
        // button then takes 907 >> 1 = 453, and with the 1-pixel divider the row fills 907.
        if (DeviceUtils.isLandscape())
            width = (int) (widthRatio * (GdiMeasureImpl.getScreenHeight(context)));
        else
            width = (int) (widthRatio * (GdiMeasureImpl.getScreenWidth(context)));

        contentLayout = new QBLinearLayout(this.context);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(layoutParam);
        contentLayout.setBackgroundNormalIntIds(QBStyleConstants.NONE, R.color.theme_dialog_bg_color);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        iconView = new QBImageView(this.context);
        layoutParam = new LinearLayout.LayoutParams(iconWidth, iconHeight);
        if(landscape) {
            layoutParam.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.safety_high_danger_dlg_icon_landscape_top_margin);
        } else {
            layoutParam.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.safety_high_danger_dlg_icon_top_margin);
        }
        layoutParam.gravity = Gravity.CENTER_HORIZONTAL;
        iconView.setLayoutParams(layoutParam);
        iconView.setImageNormalIntIds(R.drawable.safety_high_danger_dlg_icon);
        iconView.setId(iconId);
        // The icon is clickable: tapping it opens the safety detail for this url.
        iconView.setOnClickListener(this);
        contentLayout.addView(iconView);

        descView = new HeadTextView(this.context);
        layoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParam.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.safety_high_danger_dlg_desc_top_margin);
        layoutParam.leftMargin = horizontalPadding;
        layoutParam.rightMargin = horizontalPadding;
        descView.setLayoutParams(layoutParam);
        descView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        descView.setTextColorNormalIntIds(R.color.theme_common_color_c1);
        descView.setTextSize(com.tencent.mtt.uifw2.base.resource.QBResources.Dimens.TEXT_SIZE_NORMAL);

        // When the plugin is present, the postfix string is appended to the base description.
        if (!installed) {
            descView.setText(ResourceUtils.getString(R.string.safety_danger_high_intercept_dlg_desc));
        } else {
            descView.setText(ResourceUtils.getString(R.string.safety_danger_high_intercept_dlg_desc) + ResourceUtils.getString(R.string.safety_danger_high_intercept_dlg_desc_postfix));
        }
        contentLayout.addView(descView);

        // With the flag set, checkboxRow, checkBox and checkBoxLabel are never created and stay
        // null, so every later use of them tests the same flag first.
        if(!BrowserFlags.checkboxHidden) {
            checkboxRow = new QBLinearLayout(this.context);
            layoutParam = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
            if(landscape) {
                layoutParam.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.safety_high_danger_dlg_checkbox_landscape_top_margin);
            } else {
                layoutParam.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.safety_high_danger_dlg_checkbox_top_margin);
            }
            checkboxRow.setLayoutParams(layoutParam);
            checkboxRow.setOrientation(LinearLayout.HORIZONTAL);
            contentLayout.addView(checkboxRow);

            checkBox = new QBCheckBox(this.context);
            layoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParam.leftMargin = horizontalPadding;
            layoutParam.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.safety_high_danger_dlg_checkbox_right_margin);
            layoutParam.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            checkBox.setLayoutParams(layoutParam);
            checkBox.setChecked(checkedByDefault);
            checkBox.setFocusable(true);
            checkboxRow.addView(checkBox);

            checkBoxLabel = new HeadTextView(this.context);
            layoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParam.rightMargin = horizontalPadding;
            layoutParam.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            checkBoxLabel.setLayoutParams(layoutParam);
            checkBoxLabel.setTextSize(com.tencent.mtt.uifw2.base.resource.QBResources.Dimens.TEXT_SIZE_NORMAL);
            checkBoxLabel.setTextColorNormalIntIds(R.color.theme_common_color_c1);
            checkboxRow.addView(checkBoxLabel);

            // installState 0 shows the download label and any other uninstalled code shows the
            // install label. When the plugin is installed, the row is still built but hidden, so
            // updateLayout can show it if the plugin is later removed.
            if (!installed) {
                if (installState == 0) {
                    checkBoxLabel.setText(ResourceUtils.getString(R.string.safety_danger_high_intercept_dlg_checkbox_download_txt));
                } else {
                    checkBoxLabel.setText(ResourceUtils.getString(R.string.safety_danger_high_intercept_dlg_checkbox_inst_txt));
                }
            } else {
                checkboxRow.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
                checkBoxLabel.setVisibility(View.GONE);
            }
        }

        topDivider = new DividerLayout(this.context);
        // A 1-pixel line separates the content from the buttons.
        layoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        layoutParam.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.safety_high_danger_dlg_btn_pnl_top_margin);
        topDivider.setLayoutParams(layoutParam);
        topDivider.setBackgroundNormalIntIds(QBStyleConstants.NONE, R.color.theme_dialog_space_line);
        contentLayout.addView(topDivider);

        buttonRow = new QBLinearLayout(this.context);
        int buttonH = ResourceUtils.getDimensionPixelSize(R.dimen.dialog_button_height);
        layoutParam = new LinearLayout.LayoutParams(width, buttonH);
        buttonRow.setLayoutParams(layoutParam);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(buttonRow);

        closeButton = new ClickableView(this.context, 4);
        layoutParam = new LinearLayout.LayoutParams((width >> 1), LayoutParams.MATCH_PARENT);
        closeButton.setLayoutParams(layoutParam);
        closeButton.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.common_fontsize_t4));
        closeButton.setText(ResourceUtils.getString(R.string.safety_danger_high_intercept_dlg_btn_close_txt));
        closeButton.setFocusable(true);
        closeButton.setId(closeId);
        closeButton.setOnClickListener(this);
        buttonRow.addView(closeButton);

        buttonDivider = new DividerLayout(this.context);
        layoutParam = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
        buttonDivider.setLayoutParams(layoutParam);
        buttonDivider.setBackgroundNormalIntIds(QBStyleConstants.NONE, R.color.theme_dialog_space_line);
        buttonRow.addView(buttonDivider);

        loadButton = new ClickableView(this.context, 6);
        layoutParam = new LinearLayout.LayoutParams((width >> 1), LayoutParams.MATCH_PARENT);
        loadButton.setLayoutParams(layoutParam);
        loadButton.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.common_fontsize_t4));
        loadButton.setText(ResourceUtils.getString(R.string.safety_danger_high_intercept_dlg_btn_load_txt));
        loadButton.setFocusable(true);
        loadButton.setId(loadId);
        loadButton.setOnClickListener(this);
        buttonRow.addView(loadButton);
        setContentView(contentLayout);
    }

    /**
     * Called on each screen change with the new orientation. Re-reads the install state and
     * recomputes the width exactly as setupViews does. It writes that width into the existing
     * layout params instead of rebuilding views, then reapplies theme colors and images.
     */
    public void updateLayout(boolean landscape) {
        //更新安装状态
        InstallStateManager.InstallState installState1 = InstallStateManager.getInstallState();
        switch (installState1) {
            case UNINSTALL:
                int state2 = ExternalFeatureManager.getInstance().getState(ExternalFeatureManager.SECURITY_PLUGIN);
                installState = state2 == 2 ?  1 : 0 ;
                installed = false;
                break;
            case INSTALL_OFF:
                installState = 2;
                installed = true;
                break;
            case INSTALL_ON:
                installState = 3;
                installed = true;
                break;
            case INSTALL_UNKNOWN:
                installState = 4;
                installed = true;
                break;
        }

        // Only the checkbox top margin uses this flag; the width still comes from
        // DeviceUtils.isLandscape().
        this.landscape = landscape;
        int width;
        if (DeviceUtils.isLandscape())
            width = (int) (widthRatio * (GdiMeasureImpl.getScreenHeight(AppContext.getAppContext())));
        else
            width = (int) (widthRatio * (GdiMeasureImpl.getScreenWidth(AppContext.getAppContext())));

        contentLayout.getLayoutParams().width = width;
        contentLayout.setBackgroundNormalIntIds(QBStyleConstants.NONE, R.color.theme_dialog_bg_color);
        iconView.setImageNormalIntIds(R.drawable.safety_high_danger_dlg_icon);
        descView.setTextColorNormalIntIds(R.color.theme_common_color_c1);
        // Moving between uninstalled and installed shows or hides the checkbox row here. A plugin
        // installed or removed while the dialog is open therefore changes the dialog at the next
        // screen change.
        if (!installed) {
            descView.setText(ResourceUtils.getString(R.string.safety_danger_high_intercept_dlg_desc));
            if(!BrowserFlags.checkboxHidden) {
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
                if(this.landscape) {
                    layoutParam.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.safety_high_danger_dlg_checkbox_landscape_top_margin);
                } else {
                    layoutParam.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.safety_high_danger_dlg_checkbox_top_margin);
                }
                // A new params object replaces the old one, with the landscape or portrait margin
                // chosen by the flag.
                checkboxRow.setLayoutParams(layoutParam);
                // Resets the checkbox to checkedByDefault only when the row was hidden, so a choice
                // the user made before the screen change is kept.
                if (checkboxRow.getVisibility() != View.VISIBLE) {
                    checkBox.setChecked(checkedByDefault);
                }
                checkBox.switchSkin();
                checkBoxLabel.setTextColorNormalIntIds(R.color.theme_common_color_c1);
                if (installState == 0) {
                    checkBoxLabel.setText(ResourceUtils.getString(R.string.safety_danger_high_intercept_dlg_checkbox_download_txt));
                } else {
                    checkBoxLabel.setText(ResourceUtils.getString(R.string.safety_danger_high_intercept_dlg_checkbox_inst_txt));
                }
                checkboxRow.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.VISIBLE);
                checkBoxLabel.setVisibility(View.VISIBLE);
            }
        } else {
            descView.setText(ResourceUtils.getString(R.string.safety_danger_high_intercept_dlg_desc) + ResourceUtils
                    .getString(R.string.safety_danger_high_intercept_dlg_desc_postfix));
            if(!BrowserFlags.checkboxHidden) {
                checkboxRow.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
                checkBoxLabel.setVisibility(View.GONE);
            }
        }
        topDivider.switchSkin();
        buttonRow.getLayoutParams().width = width;
        // Each button keeps half the new width, matching the split in setupViews.
        closeButton.getLayoutParams().width = width >> 1;
        closeButton.updateSkin();
        buttonDivider.switchSkin();
        loadButton.getLayoutParams().width = width >> 1;
        loadButton.updateSkin();
    }
    
    /**
     * Unregistering here pairs with the registration in show; every onClick branch ends by calling
     * dismiss, so no click exit leaves the listener attached.
     */
    @Override
    public void dismiss() {
        RotateScreenManager.getInstance().removeListener(this);
        super.dismiss();
    }
    
    @Override
    public void onBackPressed() {
        // Back runs the whole close branch, including its statistics, the optional plugin install
        // and goBack.
        onClick(closeButton);
    }
    
    @Override
    public void onClick(View v) {
        // Dispatches on the ids assigned in setupViews; no branch handles any other id.
        switch(v.getId()) {
            case iconId:
                // The detail is shown only when the registry holds a result for this url; the
                // dialog closes either way.
                UnsafePageRegistry.SecurityResult result = UnsafePageRegistry.getInstance().getSecurityResult(url);
                if (result != null) {
                    StatManager.getInstance().addUserAction("AWNA203");
                    InstallStateManager.showSafetyDetail(result.level, url);
                }
                dismiss();
                break;
            case closeId:
                // Closing records the host as the current url and logs AWNA8. For example,
                // installState 3 yields "AWNA8_3-" followed by the main tag, "-" and the sub tag.
                SafePageManager.getInstance().setCurrentUrl(UrlUtils.getHost(url));
                StatManager statManager = StatManager.getInstance();
                statManager.addUserAction("AWNA8_" + installState + "-" + SafetyStatParams.getMainTag() + "-" + SafetyStatParams.getSubTag());
                // The flag is tested first so that checkBox, which is null when the row was never
                // built, is not read. The install starts only for an uninstalled plugin with a
                // visible, checked box.
                if (!BrowserFlags.checkboxHidden && !installed && checkBox.getVisibility() == View.VISIBLE &&
                        checkBox.isChecked()) {
                    statManager.addUserAction("AWNA7_" + installState + "-" + SafetyStatParams.getMainTag() + "-" + SafetyStatParams.getSubTag());
                    ExternalFeatureManager.getInstance().startInstall(ExternalFeatureManager.SECURITY_PLUGIN);
                }
                // The browser engine, not webView, navigates back from the flagged page.
                BrowserEngine2.getInstance().goBack();
                dismiss();
                break;
            case loadId:
                // Loading anyway adds the host to the ignored set and clears the current url
                // before navigating.
                SafePageManager.getInstance().addIgnoredHost(UrlUtils.getHost(url));
                SafePageManager.getInstance().setCurrentUrl(null);
                if (!BrowserFlags.checkboxHidden && !installed && checkBox.getVisibility() == View.VISIBLE &&
                        checkBox.isChecked()) {
                    StatManager.getInstance().addUserAction("AWNA7_" + installState + "-" + SafetyStatParams.getMainTag() + "-" + SafetyStatParams.getSubTag());
                    ExternalFeatureManager.getInstance().startInstall(ExternalFeatureManager.SECURITY_PLUGIN);
                }
                // The back-and-reload runs only when a security result is registered for the url;
                // otherwise the dialog just closes.
                if(webView != null) {
                    if (UnsafePageRegistry.getInstance().getSecurityResult(url) != null) {
                        StatManager.getInstance().addUserAction("AWNA9_" + installState + "-" + SafetyStatParams.getMainTag() + "-" +  SafetyStatParams.getSubTag());
                        // A BrowserWebView goes back natively; any other page type runs
                        // history.back() through JavaScript.
                        if(webView instanceof BrowserWebView) {
                            webView.goBack();
                        } else {
                            webView.loadUrl("javascript:window.history.back();");
                        }
                        // back to origin page, then load url again
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(url);
                            }
                        }, 100);
                    }
                }
                dismiss();
                break;
        }
    }
    
    @Override
    public void onScreenChange(Activity activity, int orient) {
        // The orient argument is not read; each notification flips the stored landscape flag and
        // passes the result to updateLayout.
        updateLayout(!landscape);
    }
    
    @Override
    public void show() {
        super.show();
        // Registration follows super.show, so rotation updates reach only a dialog that is on
        // screen; AWNA3 records each display with the current installState.
        RotateScreenManager.getInstance().addListener(this);
        StatManager.getInstance().addUserAction("AWNA3_" + installState + "-" + SafetyStatParams.getMainTag() + "-" +  SafetyStatParams.getSubTag());
    }
}
