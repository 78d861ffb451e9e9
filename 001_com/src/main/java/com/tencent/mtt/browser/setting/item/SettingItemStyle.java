/*
 * Holds the sizes, colors and tinted arrow bitmap that settings rows share, read from resources
 * when an instance is built. One static instance is created when the class initializes and is
 * returned by getInstance, though the public constructor also allows separate copies. refresh
 * re-reads only the theme-dependent colors and the arrow, leaving sizes and the two background
 * fields as they were. SettingItemView copies colors and arrow out of its style in applyStyle, so
 * a row shows refreshed values only once that copy runs again.
 */
package com.tencent.mtt.browser.setting.item;

import android.graphics.Bitmap;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.util.BitmapUtils2;
import com.tencent.mttkankan.R;

public class SettingItemStyle {
	public int contentMarginRight;
	public int titleSize;
	public int summarySize;
	public int itemHeight;
	public int labelMarginLeft;
	public int textMarginLeft;
	public int marginRight;
	public int dividerColor;
	public int explainColor;
	public int titleColor;
	public int titleColorDisabled;
	public Bitmap arrowIcon;

	public int updateIconMargin;
	/**
	 * Unlike the other color fields, bgColor and pressedBgColor hold color resource ids rather
	 * than resolved color values, because SettingItemView hands them to setStateBackgroundIds.
	 */
	public int bgColor;
	public int pressedBgColor;
	
	/**
	 * Built during class initialization, so its resource lookups happen the first time this class
	 * is touched.
	 */
	private static final SettingItemStyle instance = new SettingItemStyle();
	
	public SettingItemStyle() {
		contentMarginRight = ResourceUtils.getDimensionPixelOffset(R.dimen.common_item_margin_right);
		titleSize = ResourceUtils.getDimensionPixelSize(R.dimen.textsize_16);
		itemHeight = ResourceUtils.getDimensionPixelSize(R.dimen.setting_item_height);
		labelMarginLeft = ResourceUtils.getDimensionPixelSize(R.dimen.setting_item_text_margin_left);
		marginRight = ResourceUtils.getDimensionPixelSize(R.dimen.common_item_margin_right);
		textMarginLeft = ResourceUtils.getDimensionPixelSize(R.dimen.setting_item_text_margin_left);
		dividerColor = ResourceUtils.getColor(R.color.theme_common_color_item_line);
		explainColor = ResourceUtils.getColor(R.color.theme_color_setting_item_explain_text);
		titleColor = ResourceUtils.getColor(R.color.theme_common_color_item_text);
		titleColorDisabled = ResourceUtils.getColor(R.color.theme_common_color_item_text);
		summarySize = ResourceUtils.getDimensionPixelSize(R.dimen.textsize_14);
		updateIconMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.setting_item_update_icon_margin);
		bgColor = R.color.theme_common_color_item_bg;
		pressedBgColor = R.color.theme_common_color_item_pressed_bg;

		// The arrow bitmap is loaded and then tinted with the theme arrow color, so the drawn
		// arrow follows the theme instead of the bitmap's own pixels.
		arrowIcon = BitmapUtils2.tint(ResourceUtils.getBitmap(R.drawable.theme_item_arrow_normal),
					 ResourceUtils.getColor(R.color.theme_item_arrow_normal));
	}
	
	public static SettingItemStyle getInstance() {
		return instance;
	}
	
	/**
	 * Re-resolves only the theme-dependent values; dimensions, bgColor and pressedBgColor keep
	 * what the constructor set.
	 */
	public void refresh() {
		dividerColor = ResourceUtils.getColor(R.color.theme_common_color_item_line);
		explainColor = ResourceUtils.getColor(R.color.theme_color_setting_item_explain_text);
		titleColor = ResourceUtils.getColor(R.color.theme_common_color_item_text);
		titleColorDisabled = ResourceUtils.getColor(R.color.theme_common_color_item_text);

		arrowIcon = BitmapUtils2.tint(ResourceUtils.getBitmap(R.drawable.theme_item_arrow_normal),
				 ResourceUtils.getColor(R.color.theme_item_arrow_normal));
	}
}
