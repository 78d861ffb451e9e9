/*
 * Draws the safety protection header of a settings page and keeps it in step with the install
 * state reported by InstallStateManager. The constructor sizes the header from the screen shape,
 * then buildViews creates the ring icon, title, action button and summary and runs updateState,
 * which fills them for the current state. updateState runs again on attach, on skin changes and on
 * package added or removed callbacks from SafePageManager. The view registers for those callbacks
 * in onAttached and unregisters in onDetached. Button clicks act on the state read at click time,
 * and a main-thread handler can disable the button or clear the ViewPool callback.
 */
package com.tencent.mtt.external.setting.safety;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.functionwindow.ViewPool;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.drawable.ShapeDrawableUtils;
import com.tencent.mtt.browser.danger.InstallStateManager;
import com.tencent.mtt.browser.danger.SafePageManager;
import com.tencent.mtt.browser.setting.item.SettingHelper;
import com.tencent.mtt.browser.setting.item.SettingSwitch;
import com.tencent.mtt.external.feature.ExternalFeatureManager;
import com.tencent.mtt.external.setting.base.BaseSettingPage;
import com.tencent.mtt.external.setting.inhost.SettingRes;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;

public final class SafetyStatusView extends BaseSettingPage implements View.OnClickListener, SafePageManager.PackageChangeListener
{
    QBLinearLayout container;
    QBImageView icon;
    HeadTextView summaryView;
    SettingSwitch actionButton;
    HeadTextView titleView;
    
    /**
     * State last drawn by updateState; null until the first draw, so the first call always paints.
     */
    InstallStateManager.InstallState lastState;
    final int spacing = 4;
    
    /**
     * -1 means buildViews has not run yet; getStateDrawable returns null until then.
     */
    private int iconSize = -1;
    
    /**
     * Inactive and active icons, each built once by getStateDrawable and returned unchanged on
     * every later call.
     */
    private LayerDrawable normalDrawable;
    private LayerDrawable activeDrawable;
    
    /**
     * Header height in pixels and its ratio to the designed header height; both are set in the
     * constructor before buildViews reads them.
     */
    int containerHeight;
    float scale;
    
    SafePageManager safetyManager;
    
    ViewPool callback;
    
    /**
     * Stacks a ring in a fixed color, a second ring of width ringWidth in a themed color and the
     * centered state icon, then caches the result per active flag. After the first build, later
     * resource or skin changes do not alter the cached icon.
     */
    private Drawable getStateDrawable(boolean active) {
        if (iconSize == -1) return null;
        Drawable bg = null;
        Drawable fg = null;
        LayerDrawable ld = null;
        
        final int ringRadius = iconSize >> 1;
        // Ring width is a quarter of the radius, rounded; for example, iconSize 200 gives radius
        // 100 and width 25.
        final int ringWidth = Math.round(ringRadius * 0.25f);
        fg = ResourceUtils.getDrawable(SettingRes.DrawableIds.safety_state_icon);
        int fgLeft = 0;
        int fgTop = 0;
        if (fg != null) {
            fgLeft = (iconSize - fg.getIntrinsicWidth()) >> 1;
            fgTop = (iconSize - fg.getIntrinsicHeight()) >> 1;
        }
        
        if (active) {
            if (activeDrawable != null) return activeDrawable;
            bg = ShapeDrawableUtils.getOvalRingDrawable(ringRadius, ResourceUtils.getDimen(SettingRes.DimenIds.safety_ring_stroke), 0x3375E53E);
            final Drawable ring = ShapeDrawableUtils.getOvalRingDrawable(ringRadius, ringWidth, Color.TRANSPARENT, 
                    ResourceUtils.getColor(SettingRes.ColorIds.safety_ring_active)
                    );
            bg = new LayerDrawable(new Drawable[]{bg, ring});
            // Without a foreground icon, the two rings alone are cached and returned.
            if (fg == null) return (activeDrawable = (LayerDrawable)bg);
            ld = new LayerDrawable(new Drawable[] {bg, fg});
            // Equal insets shrink the foreground layer to its intrinsic size centered in the icon;
            // for example, (200 - 80) >> 1 gives 60 on each side for an 80 px icon.
            ld.setLayerInset(1, fgLeft, fgTop, fgLeft, fgTop);
            activeDrawable = ld;
        }
        else {
            if (normalDrawable != null) return normalDrawable;
            bg = ShapeDrawableUtils.getOvalRingDrawable(ringRadius, ResourceUtils.getDimen(SettingRes.DimenIds.safety_ring_stroke), 0x33F44837);
            final Drawable ring = ShapeDrawableUtils.getOvalRingDrawable(ringRadius, ringWidth, Color.TRANSPARENT, 
                    ResourceUtils.getColor(SettingRes.ColorIds.safety_ring_inactive)
                    );
            bg = new LayerDrawable(new Drawable[]{bg, ring});
            if (fg == null) return (normalDrawable = (LayerDrawable)bg);
            ld = new LayerDrawable(new Drawable[] {bg, fg});
            ld.setLayerInset(1, fgLeft, fgTop, fgLeft, fgTop);
            normalDrawable = ld;
        }
        
        return ld;
    }
    
    @Override
    public void onDetached() {
        // Pairs with addListener in onAttached so a detached page stops receiving package
        // callbacks.
        safetyManager.removeListener(this);
    }
    
    /**
     * Package installs and removals can change the install state, so the header is redrawn.
     */
    public void onPackageAdded() {
        updateState();
    }
    
    public void onPackageRemoved() {
        updateState();
    }
    
    @Override
    public void onAttached() {
        // Refreshes first, since the state may have changed while the view was detached, then
        // listens for further changes.
        updateState();
        safetyManager.addListener(this);
    }
    
    public SafetyStatusView(final Context context, final Bundle b, final ViewPool listener) {
        super(context);
        int width = GdiMeasureImpl.getScreenWidth(AppContext.getAppContext());
        int height = GdiMeasureImpl.getScreenHeight(AppContext.getAppContext());
        int ratio = 0;
        // Ratio of the short side to the long side, times 10000 and truncated; for example, 1080 x
        // 1920 gives 0.5625, which becomes 5625.
        if (width > 0 && height > 0) {
            ratio = (width < height) ? (int)(((float)width / (float)height) * 10000) : 
                (int)(((float)height / (float)width) * 10000);
        }
        // 16:9 screens and unknown sizes keep the designed height, others scale with the screen
        if (width <= 0 || height <= 0 || ratio == 5625) {
            containerHeight = ResourceUtils.getDimen(SettingRes.DimenIds.safety_header_height);
            scale = 1f;
        }
        else {
            // Otherwise the header is 38.75% of the long side, so 2160 px gives about 837 px.
            // scale is that height divided by the designed height and is used later for the icon
            // and title sizes.
            containerHeight = (int)(Math.max(width, height) * 0.3875f);
            scale = (float)containerHeight / (float)ResourceUtils.getDimen(SettingRes.DimenIds.safety_header_height);
        }
        
        // Kept for the handler, which clears it on message 2.
        callback = listener;
        safetyManager = SafePageManager.getInstance();
        buildViews();
    }

    public void buildViews() {
        final Context context = getContext();
        
        // Header container with the computed height; the icon and title go inside it, while the
        // button and summary are added below it, directly to this view.
        container = new QBLinearLayout(context);
        LinearLayout.LayoutParams lp;
        lp  = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 
                containerHeight
                );
        container.setLayoutParams(lp);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setBackgroundIds(QBStyleConstants.NO_IMAGE, SettingRes.ColorIds.safety_header_background);
        addView(container);
        
        icon = new QBImageView(context);
        // Setting iconSize here ends the -1 state, so getStateDrawable can build icons from now
        // on. Only the icon size, icon margin, title margin and title text size are multiplied by
        // scale; the button and summary keep their designed sizes.
        iconSize = (int)(scale * ResourceUtils.getDimen(SettingRes.DimenIds.safety_icon_size));
        lp = new LinearLayout.LayoutParams(iconSize, iconSize);
        lp.topMargin = (int)(scale * ResourceUtils.getDimen(SettingRes.DimenIds.safety_icon_top_margin));
        icon.setLayoutParams(lp);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        icon.setUseMaskForNightMode(true);
        container.addView(icon);
        
        titleView = new HeadTextView(context);
        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int)(scale * ResourceUtils.getDimen(SettingRes.DimenIds.safety_title_top_margin));
        titleView.setLayoutParams(lp);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        titleView.setIncludeFontPadding(false);
        titleView.setTextSize(scale * ResourceUtils.getDimen(SettingRes.DimenIds.safety_title_text_size));
        container.addView(titleView);
        
        actionButton = new SettingSwitch(context, 101, 103,  
                SettingHelper.getInstance());
        // Id 1 is what onClick checks to recognize the button.
        actionButton.setId(1);
        int height = ResourceUtils.getDimen(SettingRes.DimenIds.safety_button_height);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,  height);
        lp.topMargin = ResourceUtils.getDimen(SettingRes.DimenIds.safety_button_top_margin);
        actionButton.setLayoutParams(lp);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setEnabled(true);
        actionButton.setClickable(true);
        actionButton.setFocusable(true);
        actionButton.setOnClickListener(this);
        addView(actionButton);
        
        summaryView = new HeadTextView(context);
        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = ResourceUtils.getDimen(SettingRes.DimenIds.safety_summary_side_margin);
        lp.rightMargin = lp.leftMargin;
        lp.topMargin = ResourceUtils.getDimen(SettingRes.DimenIds.safety_summary_top_margin);
        summaryView.setLayoutParams(lp);
        summaryView.setGravity(Gravity.LEFT | Gravity.TOP);
        summaryView.setIncludeFontPadding(false);
        summaryView.setTextColorId(SettingRes.ColorIds.safety_summary_text);
        summaryView.setTextSize(ResourceUtils.getDimen(SettingRes.DimenIds.safety_summary_text_size));
        addView(summaryView);
        
        // Runs after every view exists, since updateState returns early while any of them is null.
        updateState();
    }
    
    
    /**
     * Bound to the main looper so its view changes run on the UI thread, whichever thread sends
     * the message.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 2:
                // Message 2 clears the ViewPool passed to the constructor, if there is one.
                if (callback != null) callback.clear();
                break;
            case 1:
                // Message 1 gives the button the same disabled downloading look that updateState
                // uses when a download task exists.
                actionButton.setEnabled(false);
                actionButton.setClickable(false);
                actionButton.setFocusable(false);
                actionButton.setText(ResourceUtils.getString(SettingRes.StringIds.safety_button_downloading));
                break;
            }
        }
    };

    public void updateState() {
        // Does nothing until buildViews has created the views.
        if (icon == null || titleView == null || actionButton == null || summaryView == null) return;
        
        final InstallStateManager.InstallState state = InstallStateManager.getState();
        // UNINSTALL and INSTALL_ON are redrawn on every call, because the download check and the
        // safe browsing flag below can change while the state does not. Other states redraw only
        // when they differ from the last one applied.
        if (state == InstallStateManager.InstallState.UNINSTALL || state == InstallStateManager.InstallState.INSTALL_ON || state != lastState) {
            // The button is re-enabled before each redraw, so within updateState only the
            // UNINSTALL branch can leave it disabled.
            actionButton.setEnabled(true);
            actionButton.setClickable(true);
            actionButton.setFocusable(true);
            switch(state) {
            case UNINSTALL:
                icon.setImageDrawable(getStateDrawable(false));
                titleView.setTextColorId(SettingRes.ColorIds.safety_text_warning);
                titleView.setText(ResourceUtils.getString(SettingRes.StringIds.safety_title_inactive));
                summaryView.setText(ResourceUtils.getString(SettingRes.StringIds.safety_summary_not_set));
                // While a download task for this fixed URL exists, the button is disabled and
                // shows the downloading text instead of the download action.
                if (DownloadProvider.findTask("http://qqwx.qq.com/s?aid=index&g_f=470") != null) {
                    actionButton.setEnabled(false);
                    actionButton.setClickable(false);
                    actionButton.setFocusable(false);
                    actionButton.setText(ResourceUtils.getString(SettingRes.StringIds.safety_button_downloading));
                }
                else {
                    actionButton.setEnabled(true);
                    actionButton.setClickable(true);
                    actionButton.setFocusable(true);
                    actionButton.setText(ResourceUtils.getString(SettingRes.StringIds.safety_button_download));
                }
                break;
            case INSTALL_OFF:
                icon.setImageDrawable(getStateDrawable(false));
                titleView.setTextColorId(SettingRes.ColorIds.safety_text_warning);
                titleView.setText(ResourceUtils.getString(SettingRes.StringIds.safety_title_inactive));
                actionButton.setText(ResourceUtils.getString(SettingRes.StringIds.safety_button_inactive));
                summaryView.setText(ResourceUtils.getString(SettingRes.StringIds.safety_summary_inactive));
                break;
            case INSTALL_ON:
                // INSTALL_ON with safe browsing off is shown the same way as INSTALL_OFF.
                if (!SafePageManager.getInstance().isSafeBrowsingEnabled()) {
                    icon.setImageDrawable(getStateDrawable(false));
                    titleView.setTextColorId(SettingRes.ColorIds.safety_text_warning);
                    titleView.setText(ResourceUtils.getString(SettingRes.StringIds.safety_title_inactive));
                    actionButton.setText(ResourceUtils.getString(SettingRes.StringIds.safety_button_inactive));
                    summaryView.setText(ResourceUtils.getString(SettingRes.StringIds.safety_summary_inactive));
                    break;
                }
                // safe browsing on: shown like INSTALL_UNKNOWN
            case INSTALL_UNKNOWN:
                icon.setImageDrawable(getStateDrawable(true));
                titleView.setTextColorId(SettingRes.ColorIds.safety_text_highlight);
                titleView.setText(ResourceUtils.getString(SettingRes.StringIds.safety_title_active));
                actionButton.setText(ResourceUtils.getString(SettingRes.StringIds.safety_button_active));
                summaryView.setText(ResourceUtils.getString(SettingRes.StringIds.safety_summary_active));
                break;
            }
            // Stored only when the redraw block ran; the comparison above uses it on the next
            // call.
            lastState = state;
        }
    }
    
    @Override
    public void onClick(View view) {
        // Only the action button, id 1, is handled; the state is read again here instead of being
        // taken from lastState.
        if (view.getId() == 1) {
            switch(InstallStateManager.getState()) {
            // Not installed: records the event and opens the safety feature.
            case UNINSTALL:
                StatManager.getInstance().recordEvent("H143");
                ExternalFeatureManager.getInstance().openFeature(ExternalFeatureManager.SAFETY_FEATURE);
                break;
            case INSTALL_ON:
            // Installed, whether on or off: records the event, opens the page and turns safe
            // browsing on.
            case INSTALL_OFF:
                StatManager.getInstance().recordEvent("H144");
                InstallStateManager.openPage(AppContext.getAppContext(), 7798785);
                SafePageManager.getInstance().setSafeBrowsingEnabled(true);
                break;
            // An unknown install state records its own event and opens a different page.
            case INSTALL_UNKNOWN:
                StatManager.getInstance().recordEvent("N459");
                InstallStateManager.openPage(AppContext.getAppContext(), 8716289);
                break;
            }
        }
        
    }
    
    /**
     * The ring icons cached by getStateDrawable are reused here, not rebuilt.
     */
    @Override
    public void onSkinChanged() {
        // Only repaints when the state is UNINSTALL or INSTALL_ON, or has changed since the last update.
        updateState();
    }
}
