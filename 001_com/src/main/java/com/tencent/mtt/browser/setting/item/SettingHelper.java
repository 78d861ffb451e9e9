/*
 * Shared set of setting-row dimensions, colours and a tinted arrow bitmap, read from resources
 * when the class is first initialised. SettingSwitch copies the colours and arrow into its rows
 * through applyHelper and reads the dimensions directly. After a theme change, call refreshColors
 * before the rows' switchSkin, because switchSkin only copies what is stored here. getItemStyle
 * returns the same single instance.
 */
package com.tencent.mtt.browser.setting.item;

import android.graphics.Bitmap;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.util.BitmapUtils2;
import com.tencent.mttkankan.R;

public class SettingHelper {

    public static SettingHelper getInstance() {
        return instance;
    }

    /**
     * Built eagerly at class initialisation, so every field initializer below runs then and
     * resources must already be reachable.
     */
    private static final SettingHelper instance = new SettingHelper();

    /** The style the setting rows use. */
    public static SettingHelper getItemStyle() {
        return getInstance();
    }

    /**
     * Only colours and the arrow are re-read; dimensions keep their first values.
     */
    public void refreshColors() {
        lineColor = ResourceUtils.getColor(R.color.theme_common_color_item_line);
        explainColor = ResourceUtils.getColor(R.color.theme_color_setting_item_explain_text);
        titleColor = ResourceUtils.getColor(R.color.theme_common_color_item_text);
        itemTextColor = ResourceUtils.getColor(R.color.theme_common_color_item_text);
        arrowBitmap = BitmapUtils2.tint(ResourceUtils.getBitmap(R.drawable.theme_item_arrow_normal),
                ResourceUtils.getColor(R.color.theme_item_arrow_normal));
    }

    /**
     * getDimensionPixelOffset truncates, while marginRight below uses getDimensionPixelSize, which
     * rounds, so the two can differ by a pixel.
     */
    public int defaultMarginRight = com.tencent.mtt.base.resource.ResourceUtils
            .getDimensionPixelOffset(R.dimen.common_item_margin_right);

    public int titleTextSize = com.tencent.mtt.base.resource.ResourceUtils.getDimensionPixelSize(R.dimen.textsize_16);

    public int itemHeight = com.tencent.mtt.base.resource.ResourceUtils
            .getDimensionPixelSize(R.dimen.setting_item_height);

    public int titleMarginLeft = com.tencent.mtt.base.resource.ResourceUtils
            .getDimensionPixelSize(R.dimen.setting_item_text_margin_left);

    public int marginRight = com.tencent.mtt.base.resource.ResourceUtils
            .getDimensionPixelSize(R.dimen.common_item_margin_right);

    public int textMarginLeft = com.tencent.mtt.base.resource.ResourceUtils
            .getDimensionPixelSize(R.dimen.setting_item_text_margin_left);

    public int lineColor = com.tencent.mtt.base.resource.ResourceUtils
            .getColor(R.color.theme_common_color_item_line);

    public int explainColor = com.tencent.mtt.base.resource.ResourceUtils
            .getColor(R.color.theme_color_setting_item_explain_text);

    public int titleColor = com.tencent.mtt.base.resource.ResourceUtils
            .getColor(R.color.theme_common_color_item_text);

    public int itemTextColor = com.tencent.mtt.base.resource.ResourceUtils
            .getColor(R.color.theme_common_color_item_text);

    public int summaryTextSize = com.tencent.mtt.base.resource.ResourceUtils.getDimensionPixelSize(R.dimen.textsize_14);

    public int updateIconMargin = com.tencent.mtt.base.resource.ResourceUtils.getDimensionPixelOffset(R.dimen.setting_item_update_icon_margin);

    /**
     * Resource ids, not colour values, unlike the colour fields above; SettingSwitch passes them
     * to setBackgroundNormalPressedIds.
     */
    public int bgColor = R.color.theme_common_color_item_bg;

    public int pressedBgColor = R.color.theme_common_color_item_pressed_bg;

    public Bitmap arrowBitmap = BitmapUtils2.tint(com.tencent.mtt.base.resource.ResourceUtils.getBitmap(
            R.drawable.theme_item_arrow_normal),
            com.tencent.mtt.base.resource.ResourceUtils.getColor(R.color.theme_item_arrow_normal));

}
