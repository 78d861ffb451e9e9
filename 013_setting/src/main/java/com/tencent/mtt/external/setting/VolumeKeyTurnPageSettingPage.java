/*
 * Builds a settings page that turns volume-key page turning on or off and lets the user pick one
 * of three turn-page options, shown as center, right and left icon buttons. The constructor runs
 * buildUi, which adds a switch, a title, a hint and, through buildOptions, a frame holding the
 * three buttons made by createOption; the hint and the frame stay invisible while the mode is off.
 * The switch listener saves the on/off state to SettingManager and MediaPrefs and animates the
 * hint and frame in or out. onClick restyles all three buttons through updateOption so only the
 * clicked one looks selected, then saves its index as the favorite. Both paths flag the browser
 * settings as changed and notify listeners.
 */
package com.tencent.mtt.external.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.BitmapMasker;
import com.tencent.mtt.browser.crash.CrashReporter;
import com.tencent.mtt.browser.layer.BrowserStateManager;
import com.tencent.mtt.browser.setting.item.SettingHelper;
import com.tencent.mtt.browser.setting.item.SettingSwitch;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.browser.setting.prefs.MediaPrefs;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.external.setting.base.BaseSettingPage;
import com.tencent.mtt.external.setting.inhost.SettingRes;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBIconTextButton;
import com.tencent.mtt.uifw2.base.ui.widget.QBArrowView;

/**
 * Serves as the click listener for all four of its controls: the option buttons use ids 1 to 3 and
 * the switch uses id 4, and onClick branches on those ids.
 */
final class VolumeKeyTurnPageSettingPage extends BaseSettingPage implements
        View.OnClickListener {
    int                  selectedIndex         = 0;
    /**
     * Set by buildUi; the constructor runs buildUi, so this is non-null once construction
     * finishes.
     */
    SettingSwitch        turnPageSwitch        = null;
    HeadTextView         titleLabel            = null;
    HeadTextView         hintLabel             = null;
    /**
     * Holds the three option buttons and draws its own top divider; its visibility follows the
     * switch state.
     */
    QBFrameLayout        optionContainer       = null;
    /**
     * Each option button is set in buildOptions and can stay null if an OutOfMemoryError stops
     * creation partway.
     */
    QBIconTextButton     leftOption            = null;
    QBIconTextButton     centerOption          = null;
    QBIconTextButton     rightOption           = null;

    /**
     * These dimensions are read once at construction and shared by every button createOption
     * makes.
     */
    int                  optionPadding         = ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.option_padding);
    int                  optionMargin          = ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.option_margin);
    /**
     * These hold color resource ids, not resolved colors, because setBackgroundColorId takes an
     * id.
     */
    int                  selectedBackground    = SettingRes.ColorIds.option_selected_bg;
    int                  normalBackground      = SettingRes.ColorIds.option_normal_bg;

    /**
     * Makes one option button with the given label, icon and id, rotates its icon by deg degrees,
     * and places it in the frame by id. It also applies the night-mode dimming that updateOption
     * repeats later.
     */
    private QBIconTextButton createOption(String text, Bitmap icon, int id,
            float deg) {
        QBIconTextButton button = new QBIconTextButton(getContext(), 3);
        button.setId(id);
        button.setOnClickListener(this);
        button.setText(text);
        button.setBackgroundColorId(normalBackground);
        button.setContentPadding(optionPadding);
        button.setContentMargin(optionMargin);
        button.iconView.setImageBitmap(icon);
        // CENTER draws the bitmap at its natural size without scaling, so the 180-degree rotation
        // used for the right option only mirrors the arrow.
        button.iconView.setScaleType(ImageView.ScaleType.CENTER);
        ViewAlphaUtils.setRotation(button.iconView, deg);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Option ids: 1 center, 2 right, 3 left
        switch (id) {
            // Any id other than 1, 2 or 3 keeps the default gravity and no side margin.
            case 1:
                layoutParams.gravity = Gravity.CENTER;
                break;
            case 2:
                // The right and left options sit at opposite edges with the same side margin, so
                // they mirror each other around the centered option.
                layoutParams.gravity = Gravity.RIGHT
                        | Gravity.CENTER_VERTICAL;
                layoutParams.rightMargin = ResourceUtils.getDimensionPixelOffset(SettingRes.DimenIds.option_side_margin);
                break;
            case 3:
                layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                layoutParams.leftMargin = ResourceUtils.getDimensionPixelOffset(SettingRes.DimenIds.option_side_margin);
                break;
        }

        button.setLayoutParams(layoutParams);

        // Night mode dims the whole button to half opacity; otherwise it is fully opaque.
        float alpha = 1.0f;
        if (BrowserSettingHelper.getInstance().isNightMode()) {
            alpha = 0.5f;
        }
        ViewAlphaUtils.setAlpha(button, alpha);

        return button;
    }

    /**
     * Swaps the icon and background color id of an existing button to show it as selected or
     * normal. Text, id, placement and icon rotation stay as createOption set them, because
     * rotation is a property of the view and not the bitmap.
     */
    private void updateOption(QBIconTextButton button, Bitmap icon,
            int background) {
        button.iconView.setImageBitmap(icon);
        button.setBackgroundColorId(background);
        // The alpha is applied again on each restyle, so a button always matches the night-mode
        // state at the time of its last update.
        float alpha = 1.0f;
        if (BrowserSettingHelper.getInstance().isNightMode()) {
            alpha = 0.5f;
        }
        ViewAlphaUtils.setAlpha(button, alpha);
    }

    /**
     * A fast-page mode of -1 means the feature is off; any other stored value counts as on. Being
     * static, it can be called without a page instance.
     */
    public static boolean isTurnPageEnabled() {
        return SettingManager.getInstance().getFastPageMode() == -1 ? false
                : true;
    }

    /**
     * Adds the switch, title, hint and option frame in that order, then hides the hint and frame
     * if the feature is currently off.
     */
    private void buildUi() {
        turnPageSwitch = new SettingSwitch(getContext(), 102,
                SettingHelper.getItemStyle());
        turnPageSwitch.setItemMargins(0, itemTopMargin, 0, 0);
        // On each switch change the listener logs a stat, saves the new state to both
        // SettingManager and MediaPrefs so the two stay in step, shows or hides the options, and
        // finally notifies that settings changed.
        turnPageSwitch.setSwitch(true, new QBArrowView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(View view, boolean isOpen) {
                if (isOpen) {
                    StatManager.getInstance().addUserAction(344);
                } else {
                    StatManager.getInstance().addUserAction(345);
                }
                SettingManager.getInstance().setFastPage(isOpen);
                MediaPrefs.getInstance().setVolumeKeyOpen(isOpen);
                if (isOpen) {
                    // The hint and options appear and disappear together, using the same duration
                    // argument of 200 for both.
                    showWithAnimation(optionContainer, 200);
                    showWithAnimation(hintLabel, 200);
                } else {
                    hideWithAnimation(optionContainer, 200);
                    hideWithAnimation(hintLabel, 200);
                }
                BrowserStateManager.getInstance().setSettingChanged(true);
                BrowserStateManager.getInstance().notifySettingChanged();
            }

        });
        // The switch's initial checked state comes from the stored mode, not from a default.
        turnPageSwitch.setChecked(isTurnPageEnabled());

        // A click on the switch row reaches onClick as id 4, which toggles the switch and so sets
        // off the change listener above.
        turnPageSwitch.setOnClickListener(this);
        turnPageSwitch.setId(4);
        turnPageSwitch.setText(ResourceUtils
                .getString(SettingRes.StringIds.volume_turn_page_switch));
        addView(turnPageSwitch);

        titleLabel = createHeadText();
        titleLabel.setText(ResourceUtils
                .getString(SettingRes.StringIds.volume_turn_page_title));
        addView(titleLabel);

        hintLabel = createHeadText();
        hintLabel.setText(ResourceUtils
                .getString(SettingRes.StringIds.volume_turn_page_hint));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Left, top and right use the content margin; the bottom uses a separate hint margin to
        // space the hint from the option frame below it.
        layoutParams.setMargins(ResourceUtils.getDimensionPixelOffset(SettingRes.DimenIds.content_margin),
                ResourceUtils.getDimensionPixelOffset(SettingRes.DimenIds.content_margin),
                ResourceUtils.getDimensionPixelOffset(SettingRes.DimenIds.content_margin),
                ResourceUtils.getDimensionPixelOffset(SettingRes.DimenIds.hint_bottom_margin));
        hintLabel.setLayoutParams(layoutParams);
        addView(hintLabel);

        // This must run before the check below, because it is what assigns optionContainer;
        // without it the setVisibility call would hit a null field.
        buildOptions();

        // INVISIBLE, not GONE, keeps the space reserved, so showing them later does not shift the
        // layout.
        if (!isTurnPageEnabled()) {
            hintLabel.setVisibility(View.INVISIBLE);
            optionContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * One Paint is kept as a field and reused on every dispatchDraw, so drawing does not allocate
     * a new object.
     */
    Paint dividerPaint        = new Paint();
    int   dividerColor        = ResourceUtils
                                      .getColor(SettingRes.ColorIds.divider_color);
    /**
     * The divider starts this far in from the left padding and stops dividerEndInset short of the
     * right padding.
     */
    int   dividerStartInset   = ResourceUtils.getDimensionPixelOffset(SettingRes.DimenIds.content_margin);
    int   dividerEndInset     = ResourceUtils.getDimensionPixelOffset(SettingRes.DimenIds.divider_end_inset);
    int   optionHeight        = ResourceUtils
                                      .getDimensionPixelSize(SettingRes.DimenIds.option_height);

    /**
     * Creates the frame that draws the divider, adds it to the page, builds the three buttons with
     * the stored favorite shown as selected, and adds whichever buttons were created.
     */
    private void buildOptions() {
        optionContainer = new QBFrameLayout(getContext()) {
            @Override
            public void dispatchDraw(Canvas canvas) {
                // Children are drawn first, so the divider is painted on top of them.
                super.dispatchDraw(canvas);
                // Divider line along the top edge
                dividerPaint.setColor(dividerColor);
                // The divider is a one-pixel strip at y 0 to 1. For example, with width 1080, no
                // padding, a start inset of 48 and an end inset of 32, it spans x from 48 to 1048.
                canvas.drawRect(getPaddingLeft() + dividerStartInset, 0,
                        getWidth() - getPaddingRight() - dividerEndInset, 1,
                        dividerPaint);
            }
        };
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.option_height));
        optionContainer.setLayoutParams(layoutParams);
        optionContainer.setBackgroundIds(0, SettingRes.ColorIds.option_container_bg, 0, 0);
        addView(optionContainer);

        // Loading and masking bitmaps can throw OutOfMemoryError. The error is reported, the
        // buttons made before it are kept, and the later ones stay null.
        try {
            // In tinted mode every icon is masked, with skin_icon_normal for normal and
            // skin_icon_selected for selected. Otherwise normal icons are the raw bitmaps and only
            // the selected one is masked, with icon_selected.
            if (BrowserSettingHelper.getInstance().useTintedIcons) {
                centerOption = createOption(
                        ResourceUtils
                                .getString(SettingRes.StringIds.turn_page_option_center),
                        BitmapMasker
                                .mask(ResourceUtils
                                        .getBitmap(SettingRes.DrawableIds.turn_page_arrow),
                                        ResourceUtils
                                                .getColor(SettingRes.ColorIds.skin_icon_normal)),
                        1, 0);
                // The right option reuses the center arrow turned 180 degrees; the left option
                // uses its own side arrow with no rotation.
                rightOption = createOption(
                        ResourceUtils
                                .getString(SettingRes.StringIds.turn_page_option_right),
                        BitmapMasker
                                .mask(ResourceUtils
                                        .getBitmap(SettingRes.DrawableIds.turn_page_arrow),
                                        ResourceUtils
                                                .getColor(SettingRes.ColorIds.skin_icon_normal)),
                        2, 180);
                leftOption = createOption(
                        ResourceUtils
                                .getString(SettingRes.StringIds.turn_page_option_left),
                        BitmapMasker
                                .mask(ResourceUtils
                                        .getBitmap(SettingRes.DrawableIds.turn_page_side_arrow),
                                        ResourceUtils
                                                .getColor(SettingRes.ColorIds.skin_icon_normal)),
                        3, 0);
                // A stored favorite of 0 selects center, 1 right and 2 left; any other value
                // leaves all three shown as normal. The same mapping is written back by onClick.
                if (SettingManager.getInstance().getFastPageFavorite() == 0) {
                    updateOption(
                            centerOption,
                            BitmapMasker
                                    .mask(ResourceUtils
                                            .getBitmap(SettingRes.DrawableIds.turn_page_arrow),
                                            ResourceUtils
                                                    .getColor(SettingRes.ColorIds.skin_icon_selected)),
                            selectedBackground);
                } else if (SettingManager.getInstance()
                        .getFastPageFavorite() == 1) {
                    updateOption(
                            rightOption,
                            BitmapMasker
                                    .mask(ResourceUtils
                                            .getBitmap(SettingRes.DrawableIds.turn_page_arrow),
                                            ResourceUtils
                                                    .getColor(SettingRes.ColorIds.skin_icon_selected)),
                            selectedBackground);
                } else if (SettingManager.getInstance()
                        .getFastPageFavorite() == 2) {
                    updateOption(
                            leftOption,
                            BitmapMasker
                                    .mask(ResourceUtils
                                            .getBitmap(SettingRes.DrawableIds.turn_page_side_arrow),
                                            ResourceUtils
                                                    .getColor(SettingRes.ColorIds.skin_icon_selected)),
                            selectedBackground);
                }
            } else {
                centerOption = createOption(
                        ResourceUtils
                                .getString(SettingRes.StringIds.turn_page_option_center),
                        ResourceUtils
                                .getBitmap(SettingRes.DrawableIds.turn_page_arrow), 1,
                        0);
                rightOption = createOption(
                        ResourceUtils
                                .getString(SettingRes.StringIds.turn_page_option_right),
                        ResourceUtils
                                .getBitmap(SettingRes.DrawableIds.turn_page_arrow), 2,
                        180);
                leftOption = createOption(
                        ResourceUtils
                                .getString(SettingRes.StringIds.turn_page_option_left),
                        ResourceUtils
                                .getBitmap(SettingRes.DrawableIds.turn_page_side_arrow), 3,
                        0);
                // This block gives the same favorite-to-button mapping as the tinted branch; only
                // the selected mask color differs.
                if (SettingManager.getInstance().getFastPageFavorite() == 0) {
                    updateOption(
                            centerOption,
                            BitmapMasker
                                    .mask(ResourceUtils
                                            .getBitmap(SettingRes.DrawableIds.turn_page_arrow),
                                            ResourceUtils
                                                    .getColor(SettingRes.ColorIds.icon_selected)),
                            selectedBackground);
                } else if (SettingManager.getInstance()
                        .getFastPageFavorite() == 1) {
                    updateOption(
                            rightOption,
                            BitmapMasker
                                    .mask(ResourceUtils
                                            .getBitmap(SettingRes.DrawableIds.turn_page_arrow),
                                            ResourceUtils
                                                    .getColor(SettingRes.ColorIds.icon_selected)),
                            selectedBackground);
                } else if (SettingManager.getInstance()
                        .getFastPageFavorite() == 2) {
                    updateOption(
                            leftOption,
                            BitmapMasker
                                    .mask(ResourceUtils
                                            .getBitmap(SettingRes.DrawableIds.turn_page_side_arrow),
                                            ResourceUtils
                                                    .getColor(SettingRes.ColorIds.icon_selected)),
                            selectedBackground);
                }

            }

        } catch (OutOfMemoryError e) {
            // The page still builds after this; the null checks below skip any button that was not
            // created.
            CrashReporter.getInstance().report(e);
        }

        // These guards matter only when an OutOfMemoryError cut creation short; they keep null
        // buttons out of the focus and add steps.
        if (leftOption != null)
            leftOption.setFocusable(true);
        if (centerOption != null)
            centerOption.setFocusable(true);
        if (rightOption != null)
            rightOption.setFocusable(true);

        // Buttons go in left, center, right order; in a FrameLayout later children draw over
        // earlier ones, and gravity keeps them apart.
        if (leftOption != null)
            optionContainer.addView(leftOption);
        if (centerOption != null)
            optionContainer.addView(centerOption);
        if (rightOption != null)
            optionContainer.addView(rightOption);
    }

    /**
     * By the time buildUi runs, the field initializers (resource dimensions, colors and the paint)
     * have already run after super, so buildUi can use them.
     */
    public VolumeKeyTurnPageSettingPage(Context context, Bundle parasMap) {
        super(context);
        buildUi();
    }

    /**
     * For ids 1 to 3 it logs a stat, restyles all three buttons so only the clicked one shows the
     * selected look, and saves the matching favorite index. Id 4 toggles the switch. Every click
     * then invalidates the page and notifies that settings changed.
     */
    @Override
    public void onClick(View v) {
        try {
            // Center is id 1 and saves favorite 0; right is id 2 and saves 1; left is id 3 and
            // saves 2.
            switch (v.getId()) {
                case 1:
                    StatManager.getInstance()
                            .addUserAction(347);
                    // All three buttons are updated on every click, not just the old and new
                    // selection, so the page does not need to track which button was selected
                    // before.
                    if (BrowserSettingHelper.getInstance().useTintedIcons) {
                        updateOption(
                                centerOption,
                                BitmapMasker
                                        .mask(ResourceUtils
                                                .getBitmap(SettingRes.DrawableIds.turn_page_arrow),
                                                ResourceUtils
                                                        .getColor(SettingRes.ColorIds.skin_icon_selected)),
                                selectedBackground);
                        updateOption(
                                rightOption,
                                BitmapMasker
                                        .mask(ResourceUtils
                                                .getBitmap(SettingRes.DrawableIds.turn_page_arrow),
                                                ResourceUtils
                                                        .getColor(SettingRes.ColorIds.skin_icon_normal)),
                                normalBackground);
                        updateOption(
                                leftOption,
                                BitmapMasker
                                        .mask(ResourceUtils
                                                .getBitmap(SettingRes.DrawableIds.turn_page_side_arrow),
                                                ResourceUtils
                                                        .getColor(SettingRes.ColorIds.skin_icon_normal)),
                                normalBackground);
                    } else {
                        updateOption(
                                centerOption,
                                BitmapMasker
                                        .mask(ResourceUtils
                                                .getBitmap(SettingRes.DrawableIds.turn_page_arrow),
                                                ResourceUtils
                                                        .getColor(SettingRes.ColorIds.icon_selected)),
                                selectedBackground);
                        // In untinted mode the unselected buttons get the raw bitmaps back,
                        // matching how createOption first drew them.
                        updateOption(rightOption,
                                ResourceUtils
                                        .getBitmap(SettingRes.DrawableIds.turn_page_arrow),
                                normalBackground);
                        updateOption(leftOption,
                                ResourceUtils
                                        .getBitmap(SettingRes.DrawableIds.turn_page_side_arrow),
                                normalBackground);
                    }
                    // The favorite is saved only after the visual update; if an OutOfMemoryError
                    // interrupts the restyle, it is caught below and the save is skipped.
                    SettingManager.getInstance().setFastPageFavorite(0);
                    break;
                case 2:
                    StatManager.getInstance().addUserAction(348);
                    if (BrowserSettingHelper.getInstance().useTintedIcons) {
                        updateOption(
                                centerOption,
                                BitmapMasker
                                        .mask(ResourceUtils
                                                .getBitmap(SettingRes.DrawableIds.turn_page_arrow),
                                                ResourceUtils
                                                        .getColor(SettingRes.ColorIds.skin_icon_normal)),
                                normalBackground);
                        updateOption(
                                rightOption,
                                BitmapMasker
                                        .mask(ResourceUtils
                                                .getBitmap(SettingRes.DrawableIds.turn_page_arrow),
                                                ResourceUtils
                                                        .getColor(SettingRes.ColorIds.skin_icon_selected)),
                                selectedBackground);
                        updateOption(
                                leftOption,
                                BitmapMasker
                                        .mask(ResourceUtils
                                                .getBitmap(SettingRes.DrawableIds.turn_page_side_arrow),
                                                ResourceUtils
                                                        .getColor(SettingRes.ColorIds.skin_icon_normal)),
                                normalBackground);
                    } else {
                        updateOption(centerOption,
                                ResourceUtils
                                        .getBitmap(SettingRes.DrawableIds.turn_page_arrow),
                                normalBackground);
                        updateOption(
                                rightOption,
                                BitmapMasker
                                        .mask(ResourceUtils
                                                .getBitmap(SettingRes.DrawableIds.turn_page_arrow),
                                                ResourceUtils
                                                        .getColor(SettingRes.ColorIds.icon_selected)),
                                selectedBackground);
                        updateOption(leftOption,
                                ResourceUtils
                                        .getBitmap(SettingRes.DrawableIds.turn_page_side_arrow),
                                normalBackground);
                    }
                    // Saving 1 here matches the right-option case in buildOptions, so the choice
                    // shows again the next time the page opens.
                    SettingManager.getInstance().setFastPageFavorite(1);
                    break;
                case 3:
                    StatManager.getInstance().addUserAction(346);
                    if (BrowserSettingHelper.getInstance().useTintedIcons) {
                        updateOption(
                                centerOption,
                                BitmapMasker
                                        .mask(ResourceUtils
                                                .getBitmap(SettingRes.DrawableIds.turn_page_arrow),
                                                ResourceUtils
                                                        .getColor(SettingRes.ColorIds.skin_icon_normal)),
                                normalBackground);
                        updateOption(
                                rightOption,
                                BitmapMasker
                                        .mask(ResourceUtils
                                                .getBitmap(SettingRes.DrawableIds.turn_page_arrow),
                                                ResourceUtils
                                                        .getColor(SettingRes.ColorIds.skin_icon_normal)),
                                normalBackground);
                        updateOption(
                                leftOption,
                                BitmapMasker
                                        .mask(ResourceUtils
                                                .getBitmap(SettingRes.DrawableIds.turn_page_side_arrow),
                                                ResourceUtils
                                                        .getColor(SettingRes.ColorIds.skin_icon_selected)),
                                selectedBackground);
                    } else {
                        updateOption(centerOption,
                                ResourceUtils
                                        .getBitmap(SettingRes.DrawableIds.turn_page_arrow),
                                normalBackground);
                        updateOption(rightOption,
                                ResourceUtils
                                        .getBitmap(SettingRes.DrawableIds.turn_page_arrow),
                                normalBackground);
                        updateOption(
                                leftOption,
                                BitmapMasker
                                        .mask(ResourceUtils
                                                .getBitmap(SettingRes.DrawableIds.turn_page_side_arrow),
                                                ResourceUtils
                                                        .getColor(SettingRes.ColorIds.icon_selected)),
                                selectedBackground);
                    }
                    // Choosing left saves favorite 2 and is the only choice that also sets the
                    // key_volume_turn_page_setted flag to true.
                    SettingManager.getInstance().setFastPageFavorite(2);
                    SettingManager.getInstance().setBooleanValue("key_volume_turn_page_setted", true);
                    break;
                case 4:
                    // Toggling lets the switch's change listener do the saving and animating, so
                    // case 4 does no saving of its own.
                    turnPageSwitch.toggle();
                    break;
            }
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError during restyling is reported and swallowed; the invalidate and
            // notify steps below still run.
            CrashReporter.getInstance().report(e);
        }
        // Redraws the page so the restyled buttons and the frame divider show right away.
        this.invalidate();
        BrowserStateManager.getInstance().setSettingChanged(true);
        BrowserStateManager.getInstance().notifySettingChanged();
    }

}
