/*
 * Maps the names the settings part uses to ids of com.tencent.mttkankan.R, grouped into nested
 * classes by resource kind. Two families sit side by side: ColorIds, DimenIds, DrawableIds and
 * StringIds, and the lower-case color, dimen, drawable, integer and string, named after R's own
 * nested classes. Every field holds an id, not a value; the value comes from Resources at the call
 * site, so it follows the current configuration such as locale, night mode or screen density.
 * Within each nested class the fields are kept in case-sensitive ASCII order of their names.
 */
package com.tencent.mtt.external.setting.inhost;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class SettingRes {
	/**
	 * Color ids; Resources.getColor or ContextCompat.getColor turns one into an ARGB int, and an
	 * id passed where a color int is expected, as to setTextColor, is drawn as if it were an ARGB
	 * value. This class is separate from SearchRes.ColorIds, from the ColorIds of the search
	 * resource.ids package and from SettingRes.color below, so the import and the outer class
	 * decide which set a caller reaches.
	 */
	public static final class ColorIds {
		public static final int clearTextNormal = com.tencent.mttkankan.R.color.clearTextNormal;
		public static final int clearTextPressed = com.tencent.mttkankan.R.color.clearTextPressed;
		/**
		 * dividerColor and divider_color are two distinct R.color entries, not one resource under
		 * two names, so editing the value behind one leaves the other unchanged and callers of
		 * each keep their own color.
		 */
		public static final int dividerColor = com.tencent.mttkankan.R.color.dividerColor;
		public static final int divider_color = com.tencent.mttkankan.R.color.divider_color;
		/**
		 * The flowsave_ colors share their prefix with the flowsave_ dimension, drawable and
		 * string ids further down, so one search by prefix lists every id of that group across the
		 * nested classes.
		 */
		public static final int flowsave_accent = com.tencent.mttkankan.R.color.flowsave_accent;
		public static final int flowsave_divider = com.tencent.mttkankan.R.color.flowsave_divider;
		public static final int flowsave_hint_text = com.tencent.mttkankan.R.color.flowsave_hint_text;
		public static final int flowsave_panel_bg = com.tencent.mttkankan.R.color.flowsave_panel_bg;
		public static final int flowsave_percent_text = com.tencent.mttkankan.R.color.flowsave_percent_text;
		public static final int flowsave_ring = com.tencent.mttkankan.R.color.flowsave_ring;
		public static final int flowsave_share_text = com.tencent.mttkankan.R.color.flowsave_share_text;
		public static final int icon_selected = com.tencent.mttkankan.R.color.icon_selected;
		public static final int itemBackgroundColor = com.tencent.mttkankan.R.color.itemBackgroundColor;
		public static final int modeTabBackground = com.tencent.mttkankan.R.color.modeTabBackground;
		public static final int modeTabItemBackground = com.tencent.mttkankan.R.color.modeTabItemBackground;
		public static final int modeTabText = com.tencent.mttkankan.R.color.modeTabText;
		/**
		 * option_container_bg, option_normal_bg and option_selected_bg are separate ids. As with
		 * every id here, a resource whose value is absent for the current configuration is not
		 * caught at compile time, since the R field exists; the lookup throws
		 * Resources.NotFoundException instead.
		 */
		public static final int option_container_bg = com.tencent.mttkankan.R.color.option_container_bg;
		public static final int option_normal_bg = com.tencent.mttkankan.R.color.option_normal_bg;
		public static final int option_selected_bg = com.tencent.mttkankan.R.color.option_selected_bg;
		public static final int previewTextColor = com.tencent.mttkankan.R.color.previewTextColor;
		/**
		 * The safety_ colors include two ring ids, active and inactive, and three text ids; each
		 * is a resource of its own, so a caller that switches state switches ids rather than
		 * adjusting one color.
		 */
		public static final int safety_header_background = com.tencent.mttkankan.R.color.safety_header_background;
		public static final int safety_ring_active = com.tencent.mttkankan.R.color.safety_ring_active;
		public static final int safety_ring_inactive = com.tencent.mttkankan.R.color.safety_ring_inactive;
		public static final int safety_summary_text = com.tencent.mttkankan.R.color.safety_summary_text;
		public static final int safety_text_highlight = com.tencent.mttkankan.R.color.safety_text_highlight;
		public static final int safety_text_primary = com.tencent.mttkankan.R.color.safety_text_primary;
		public static final int safety_text_warning = com.tencent.mttkankan.R.color.safety_text_warning;
		public static final int settingDescText = com.tencent.mttkankan.R.color.settingDescText;
		/**
		 * skin_icon_selected is a different resource from icon_selected above, which carries no
		 * skin_ prefix.
		 */
		public static final int skin_icon_normal = com.tencent.mttkankan.R.color.skin_icon_normal;
		public static final int skin_icon_selected = com.tencent.mttkankan.R.color.skin_icon_selected;
		public static final int skin_item_background = com.tencent.mttkankan.R.color.skin_item_background;
		public static final int skin_preview_mask = com.tencent.mttkankan.R.color.skin_preview_mask;
		public static final int skin_size_text = com.tencent.mttkankan.R.color.skin_size_text;
		public static final int skin_title_text = com.tencent.mttkankan.R.color.skin_title_text;
		/**
		 * tipTextColor shares its tip prefix with tipTextSize and tipTopMargin in DimenIds; the
		 * three are resolved through three separate lookups.
		 */
		public static final int tipTextColor = com.tencent.mttkankan.R.color.tipTextColor;
	}

	/**
	 * Dimension ids. getDimensionPixelSize rounds the scaled value and keeps a non-zero size at
	 * least 1 px, getDimensionPixelOffset truncates, and getDimension returns the unrounded float.
	 * For example, a 10.5 px result gives 11, 10 and 10.5 in that order, so mixing the three
	 * within one layout can leave a one-pixel gap.
	 */
	public static final class DimenIds {
		public static final int cacheTitleMarginBottom = com.tencent.mttkankan.R.dimen.cacheTitleMarginBottom;
		public static final int cacheTitleMarginTop = com.tencent.mttkankan.R.dimen.cacheTitleMarginTop;
		public static final int content_margin = com.tencent.mttkankan.R.dimen.content_margin;
		public static final int divider_end_inset = com.tencent.mttkankan.R.dimen.divider_end_inset;
		/**
		 * The flowsave_ dimensions start here; like the rest of the class they are ids, so every
		 * size or margin below is known in pixels only after one of the Resources dimension
		 * lookups.
		 */
		public static final int flowsave_circle_view_margin_top = com.tencent.mttkankan.R.dimen.flowsave_circle_view_margin_top;
		public static final int flowsave_circle_view_size = com.tencent.mttkankan.R.dimen.flowsave_circle_view_size;
		public static final int flowsave_date_margin_bottom = com.tencent.mttkankan.R.dimen.flowsave_date_margin_bottom;
		public static final int flowsave_date_margin_top = com.tencent.mttkankan.R.dimen.flowsave_date_margin_top;
		public static final int flowsave_date_text_size = com.tencent.mttkankan.R.dimen.flowsave_date_text_size;
		public static final int flowsave_footer_margin_bottom = com.tencent.mttkankan.R.dimen.flowsave_footer_margin_bottom;
		public static final int flowsave_footer_margin_top = com.tencent.mttkankan.R.dimen.flowsave_footer_margin_top;
		public static final int flowsave_footer_text_size = com.tencent.mttkankan.R.dimen.flowsave_footer_text_size;
		/**
		 * flowsave_panel_collapsed_height and flowsave_panel_height are separate ids, so a panel
		 * moving between the two heights reads both; neither is computed from the other here.
		 */
		public static final int flowsave_panel_collapsed_height = com.tencent.mttkankan.R.dimen.flowsave_panel_collapsed_height;
		public static final int flowsave_panel_height = com.tencent.mttkankan.R.dimen.flowsave_panel_height;
		public static final int flowsave_percent_margin_bottom = com.tencent.mttkankan.R.dimen.flowsave_percent_margin_bottom;
		public static final int flowsave_percent_text_size = com.tencent.mttkankan.R.dimen.flowsave_percent_text_size;
		public static final int flowsave_reference_screen_size = com.tencent.mttkankan.R.dimen.flowsave_reference_screen_size;
		public static final int flowsave_ring_margin_top = com.tencent.mttkankan.R.dimen.flowsave_ring_margin_top;
		public static final int flowsave_ring_size = com.tencent.mttkankan.R.dimen.flowsave_ring_size;
		/**
		 * Read with getDimension, flowsave_ring_stroke_width keeps a fractional width, which
		 * Paint.setStrokeWidth accepts as a float; getDimensionPixelSize would round it, for
		 * example 2.5 px to 3.
		 */
		public static final int flowsave_ring_stroke_width = com.tencent.mttkankan.R.dimen.flowsave_ring_stroke_width;
		public static final int flowsave_share_text_offset = com.tencent.mttkankan.R.dimen.flowsave_share_text_offset;
		public static final int flowsave_share_text_size = com.tencent.mttkankan.R.dimen.flowsave_share_text_size;
		public static final int flowsave_sign_margin_bottom = com.tencent.mttkankan.R.dimen.flowsave_sign_margin_bottom;
		public static final int flowsave_sign_margin_left = com.tencent.mttkankan.R.dimen.flowsave_sign_margin_left;
		public static final int flowsave_sign_text_size = com.tencent.mttkankan.R.dimen.flowsave_sign_text_size;
		public static final int flowsave_slide_distance = com.tencent.mttkankan.R.dimen.flowsave_slide_distance;
		public static final int flowsave_text_margin_left = com.tencent.mttkankan.R.dimen.flowsave_text_margin_left;
		public static final int flowsave_title_margin_bottom = com.tencent.mttkankan.R.dimen.flowsave_title_margin_bottom;
		public static final int flowsave_title_margin_top = com.tencent.mttkankan.R.dimen.flowsave_title_margin_top;
		/**
		 * hint_bottom_margin and the option_ dimensions after it use snake-case names; for every
		 * entry of DimenIds the field name and the resource name match.
		 */
		public static final int hint_bottom_margin = com.tencent.mttkankan.R.dimen.hint_bottom_margin;
		public static final int option_height = com.tencent.mttkankan.R.dimen.option_height;
		public static final int option_margin = com.tencent.mttkankan.R.dimen.option_margin;
		public static final int option_padding = com.tencent.mttkankan.R.dimen.option_padding;
		public static final int option_side_margin = com.tencent.mttkankan.R.dimen.option_side_margin;
		public static final int previewBaseTextSize = com.tencent.mttkankan.R.dimen.previewBaseTextSize;
		public static final int previewHeight = com.tencent.mttkankan.R.dimen.previewHeight;
		public static final int previewHorizontalPadding = com.tencent.mttkankan.R.dimen.previewHorizontalPadding;
		public static final int previewTopPadding = com.tencent.mttkankan.R.dimen.previewTopPadding;
		/**
		 * The safety_ dimensions match the safety_ colors, drawables and strings by prefix; the
		 * header, icon, note, subtitle, summary and title entries each have their own margins
		 * rather than sharing one.
		 */
		public static final int safety_button_height = com.tencent.mttkankan.R.dimen.safety_button_height;
		public static final int safety_button_top_margin = com.tencent.mttkankan.R.dimen.safety_button_top_margin;
		public static final int safety_detail_left_margin = com.tencent.mttkankan.R.dimen.safety_detail_left_margin;
		public static final int safety_header_height = com.tencent.mttkankan.R.dimen.safety_header_height;
		public static final int safety_icon_size = com.tencent.mttkankan.R.dimen.safety_icon_size;
		public static final int safety_icon_top_margin = com.tencent.mttkankan.R.dimen.safety_icon_top_margin;
		public static final int safety_note_text_size = com.tencent.mttkankan.R.dimen.safety_note_text_size;
		public static final int safety_note_top_margin = com.tencent.mttkankan.R.dimen.safety_note_top_margin;
		/**
		 * safety_ring_stroke, like flowsave_ring_stroke_width, keeps a fractional value only when
		 * read through getDimension.
		 */
		public static final int safety_ring_stroke = com.tencent.mttkankan.R.dimen.safety_ring_stroke;
		public static final int safety_subtitle_top_margin = com.tencent.mttkankan.R.dimen.safety_subtitle_top_margin;
		public static final int safety_summary_side_margin = com.tencent.mttkankan.R.dimen.safety_summary_side_margin;
		public static final int safety_summary_text_size = com.tencent.mttkankan.R.dimen.safety_summary_text_size;
		public static final int safety_summary_top_margin = com.tencent.mttkankan.R.dimen.safety_summary_top_margin;
		public static final int safety_title_text_size = com.tencent.mttkankan.R.dimen.safety_title_text_size;
		public static final int safety_title_top_margin = com.tencent.mttkankan.R.dimen.safety_title_top_margin;
		/**
		 * seekBarAreaHeight and seekBarAreaTopMargin, like the settingDesc and preview entries,
		 * are camel-case resource names; DimenIds mixes that style with the snake-case prefixes
		 * without renaming either.
		 */
		public static final int seekBarAreaHeight = com.tencent.mttkankan.R.dimen.seekBarAreaHeight;
		public static final int seekBarAreaTopMargin = com.tencent.mttkankan.R.dimen.seekBarAreaTopMargin;
		public static final int settingDescMarginSide = com.tencent.mttkankan.R.dimen.settingDescMarginSide;
		public static final int settingDescMarginTop = com.tencent.mttkankan.R.dimen.settingDescMarginTop;
		public static final int settingDescTextSize = com.tencent.mttkankan.R.dimen.settingDescTextSize;
		/**
		 * Among the skin_ dimensions, the download icon has separate width and height ids, so its
		 * two sides can differ.
		 */
		public static final int skin_applied_icon_margin = com.tencent.mttkankan.R.dimen.skin_applied_icon_margin;
		public static final int skin_applied_icon_size = com.tencent.mttkankan.R.dimen.skin_applied_icon_size;
		public static final int skin_download_icon_height = com.tencent.mttkankan.R.dimen.skin_download_icon_height;
		public static final int skin_download_icon_margin_bottom = com.tencent.mttkankan.R.dimen.skin_download_icon_margin_bottom;
		public static final int skin_download_icon_margin_right = com.tencent.mttkankan.R.dimen.skin_download_icon_margin_right;
		public static final int skin_download_icon_width = com.tencent.mttkankan.R.dimen.skin_download_icon_width;
		public static final int skin_preview_bottom_height = com.tencent.mttkankan.R.dimen.skin_preview_bottom_height;
		public static final int skin_size_margin_bottom = com.tencent.mttkankan.R.dimen.skin_size_margin_bottom;
		public static final int skin_size_margin_right = com.tencent.mttkankan.R.dimen.skin_size_margin_right;
		public static final int skin_size_text_size = com.tencent.mttkankan.R.dimen.skin_size_text_size;
		public static final int skin_title_margin_bottom = com.tencent.mttkankan.R.dimen.skin_title_margin_bottom;
		public static final int skin_title_margin_left = com.tencent.mttkankan.R.dimen.skin_title_margin_left;
		public static final int skin_title_text_size = com.tencent.mttkankan.R.dimen.skin_title_text_size;
		/**
		 * New entries keep the ASCII order: upper-case letters sort before the underscore, and the
		 * underscore before lower-case letters. That is why dividerColor precedes divider_color in
		 * ColorIds and check_update precedes checkingUpdateText in string.
		 */
		public static final int stepLabelTextSize = com.tencent.mttkankan.R.dimen.stepLabelTextSize;
		public static final int tipTextSize = com.tencent.mttkankan.R.dimen.tipTextSize;
		public static final int tipTopMargin = com.tencent.mttkankan.R.dimen.tipTopMargin;
	}

	/**
	 * Drawable ids; Resources.getDrawable or ContextCompat.getDrawable returns a Drawable for one,
	 * while setImageResource and setBackgroundResource take the id itself.
	 */
	public static final class DrawableIds {
		public static final int flowsave_circle_mask = com.tencent.mttkankan.R.drawable.flowsave_circle_mask;
		public static final int flowsave_ring_bg = com.tencent.mttkankan.R.drawable.flowsave_ring_bg;
		/**
		 * flowsave_share_high and flowsave_share_low are two drawables; the string ids
		 * flowsave_share_text_low and flowsave_share_description_low carry the same low suffix.
		 */
		public static final int flowsave_share_high = com.tencent.mttkankan.R.drawable.flowsave_share_high;
		public static final int flowsave_share_low = com.tencent.mttkankan.R.drawable.flowsave_share_low;
		public static final int safety_risk_icon = com.tencent.mttkankan.R.drawable.safety_risk_icon;
		public static final int safety_state_icon = com.tencent.mttkankan.R.drawable.safety_state_icon;
		/**
		 * seekBarThumbNormal and seekBarThumbPressed map to seek_bar_thumb_normal and
		 * seek_bar_thumb_pressed, so a search for the field name will not find the drawable's
		 * file; every other drawable in this class keeps its resource name.
		 */
		public static final int seekBarThumbNormal = com.tencent.mttkankan.R.drawable.seek_bar_thumb_normal;
		public static final int seekBarThumbPressed = com.tencent.mttkankan.R.drawable.seek_bar_thumb_pressed;
		public static final int skin_applied_icon = com.tencent.mttkankan.R.drawable.skin_applied_icon;
		public static final int skin_preview_bottom_bg = com.tencent.mttkankan.R.drawable.skin_preview_bottom_bg;
		public static final int turn_page_arrow = com.tencent.mttkankan.R.drawable.turn_page_arrow;
		public static final int turn_page_side_arrow = com.tencent.mttkankan.R.drawable.turn_page_side_arrow;
	}

	/**
	 * String ids, resolved by Resources.getString or getText in the locale of the current
	 * configuration; getText keeps styling spans from the resource text, while getString returns
	 * plain text.
	 */
	public static final class StringIds {
		public static final int blockAdDesc = com.tencent.mttkankan.R.string.blockAdDesc;
		public static final int blockAdTitle = com.tencent.mttkankan.R.string.blockAdTitle;
		public static final int blockToasterDesc = com.tencent.mttkankan.R.string.blockToasterDesc;
		public static final int blockToasterTitle = com.tencent.mttkankan.R.string.blockToasterTitle;
		public static final int cacheClearTitle = com.tencent.mttkankan.R.string.cacheClearTitle;
		public static final int cacheCountSuffix = com.tencent.mttkankan.R.string.cacheCountSuffix;
		public static final int clearCacheConfirm = com.tencent.mttkankan.R.string.clearCacheConfirm;
		public static final int clearCacheText = com.tencent.mttkankan.R.string.clearCacheText;
		public static final int dialogCancel = com.tencent.mttkankan.R.string.dialogCancel;
		public static final int firstCacheCountTitle = com.tencent.mttkankan.R.string.firstCacheCountTitle;
		public static final int flowsave_ad_filter = com.tencent.mttkankan.R.string.flowsave_ad_filter;
		/**
		 * flowsave_ad_filter, flowsave_ad_filter_off and flowsave_ad_filter_on are three separate
		 * ids; changing the text of one leaves the other two as they are.
		 */
		public static final int flowsave_ad_filter_off = com.tencent.mttkankan.R.string.flowsave_ad_filter_off;
		public static final int flowsave_ad_filter_on = com.tencent.mttkankan.R.string.flowsave_ad_filter_on;
		/**
		 * flowsave_date_format, like flowsave_saved_format below, is only an id. When its text
		 * holds format specifiers, getString(id, args) fills them by String.format rules, so the
		 * number and types of arguments at the call must match the specifiers in every
		 * translation. A specifier left without an argument throws MissingFormatArgumentException.
		 */
		public static final int flowsave_date_format = com.tencent.mttkankan.R.string.flowsave_date_format;
		public static final int flowsave_fit_screen = com.tencent.mttkankan.R.string.flowsave_fit_screen;
		public static final int flowsave_footer = com.tencent.mttkankan.R.string.flowsave_footer;
		public static final int flowsave_hide_ads = com.tencent.mttkankan.R.string.flowsave_hide_ads;
		public static final int flowsave_proxy_switch = com.tencent.mttkankan.R.string.flowsave_proxy_switch;
		public static final int flowsave_reset_unit = com.tencent.mttkankan.R.string.flowsave_reset_unit;
		public static final int flowsave_save_mode = com.tencent.mttkankan.R.string.flowsave_save_mode;
		/**
		 * flowsave_save_mode and its basic, off and super variants are four ids; one more variant
		 * needs one more resource and one more field here.
		 */
		public static final int flowsave_save_mode_basic = com.tencent.mttkankan.R.string.flowsave_save_mode_basic;
		public static final int flowsave_save_mode_off = com.tencent.mttkankan.R.string.flowsave_save_mode_off;
		public static final int flowsave_save_mode_super = com.tencent.mttkankan.R.string.flowsave_save_mode_super;
		public static final int flowsave_saved_format = com.tencent.mttkankan.R.string.flowsave_saved_format;
		public static final int flowsave_share_description = com.tencent.mttkankan.R.string.flowsave_share_description;
		public static final int flowsave_share_description_low = com.tencent.mttkankan.R.string.flowsave_share_description_low;
		public static final int flowsave_share_text_low = com.tencent.mttkankan.R.string.flowsave_share_text_low;
		/**
		 * flowsave_share_text_prefix and flowsave_share_text_suffix are separate strings, so any
		 * text between them is joined by the caller, and the order of the parts is fixed in code,
		 * not in each translation.
		 */
		public static final int flowsave_share_text_prefix = com.tencent.mttkankan.R.string.flowsave_share_text_prefix;
		public static final int flowsave_share_text_suffix = com.tencent.mttkankan.R.string.flowsave_share_text_suffix;
		public static final int flowsave_share_title = com.tencent.mttkankan.R.string.flowsave_share_title;
		public static final int flowsave_simple_webpage = com.tencent.mttkankan.R.string.flowsave_simple_webpage;
		public static final int flowsave_title = com.tencent.mttkankan.R.string.flowsave_title;
		public static final int fontPreviewText = com.tencent.mttkankan.R.string.fontPreviewText;
		public static final int fontSizeSampleLabel = com.tencent.mttkankan.R.string.fontSizeSampleLabel;
		public static final int fontSizeStandardLabel = com.tencent.mttkankan.R.string.fontSizeStandardLabel;
		public static final int fontSizeTip = com.tencent.mttkankan.R.string.fontSizeTip;
		/**
		 * imageQualityNormal and imageQualityNormalSuffix are separate ids; the suffix text is not
		 * part of imageQualityNormal and has to be looked up on its own.
		 */
		public static final int imageQualityAuto = com.tencent.mttkankan.R.string.imageQualityAuto;
		public static final int imageQualityDesc = com.tencent.mttkankan.R.string.imageQualityDesc;
		public static final int imageQualityHigh = com.tencent.mttkankan.R.string.imageQualityHigh;
		public static final int imageQualityNormal = com.tencent.mttkankan.R.string.imageQualityNormal;
		public static final int imageQualityNormalSuffix = com.tencent.mttkankan.R.string.imageQualityNormalSuffix;
		/**
		 * The four safety_button_ strings are separate ids, so the button text changes by
		 * switching ids, not by editing one string.
		 */
		public static final int safety_button_active = com.tencent.mttkankan.R.string.safety_button_active;
		public static final int safety_button_download = com.tencent.mttkankan.R.string.safety_button_download;
		public static final int safety_button_downloading = com.tencent.mttkankan.R.string.safety_button_downloading;
		public static final int safety_button_inactive = com.tencent.mttkankan.R.string.safety_button_inactive;
		public static final int safety_note_link_suffix = com.tencent.mttkankan.R.string.safety_note_link_suffix;
		public static final int safety_note_link_text = com.tencent.mttkankan.R.string.safety_note_link_text;
		public static final int safety_status_normal = com.tencent.mttkankan.R.string.safety_status_normal;
		public static final int safety_status_risk = com.tencent.mttkankan.R.string.safety_status_risk;
		public static final int safety_subtitle_default = com.tencent.mttkankan.R.string.safety_subtitle_default;
		public static final int safety_summary_active = com.tencent.mttkankan.R.string.safety_summary_active;
		public static final int safety_summary_inactive = com.tencent.mttkankan.R.string.safety_summary_inactive;
		public static final int safety_summary_not_set = com.tencent.mttkankan.R.string.safety_summary_not_set;
		public static final int safety_title_active = com.tencent.mttkankan.R.string.safety_title_active;
		public static final int safety_title_inactive = com.tencent.mttkankan.R.string.safety_title_inactive;
		/**
		 * secondCacheCountTitle sorts after the safety_ ids and far from firstCacheCountTitle,
		 * because the class keeps strict ASCII order rather than grouping by meaning.
		 */
		public static final int secondCacheCountTitle = com.tencent.mttkankan.R.string.secondCacheCountTitle;
		public static final int skinAppliedTip = com.tencent.mttkankan.R.string.skinAppliedTip;
		/**
		 * skinTipNoPath and skinTipWithPath are separate ids, so each translation carries both
		 * texts in full.
		 */
		public static final int skinTipNoPath = com.tencent.mttkankan.R.string.skinTipNoPath;
		public static final int skinTipWithPath = com.tencent.mttkankan.R.string.skinTipWithPath;
		public static final int skin_download_failed = com.tencent.mttkankan.R.string.skin_download_failed;
		/**
		 * The turn_page_option_ strings for center, left and right sort alphabetically, not by
		 * position on screen.
		 */
		public static final int turn_page_option_center = com.tencent.mttkankan.R.string.turn_page_option_center;
		public static final int turn_page_option_left = com.tencent.mttkankan.R.string.turn_page_option_left;
		public static final int turn_page_option_right = com.tencent.mttkankan.R.string.turn_page_option_right;
		public static final int volume_turn_page_hint = com.tencent.mttkankan.R.string.volume_turn_page_hint;
		public static final int volume_turn_page_switch = com.tencent.mttkankan.R.string.volume_turn_page_switch;
		public static final int volume_turn_page_title = com.tencent.mttkankan.R.string.volume_turn_page_title;
		/**
		 * zoomLevelFirstOption, zoomLevelSecondOption and zoomLevelThirdOption sort by name, and
		 * here that happens to match the order First, Second, Third.
		 */
		public static final int zoomLevelFirstOption = com.tencent.mttkankan.R.string.zoomLevelFirstOption;
		public static final int zoomLevelSecondOption = com.tencent.mttkankan.R.string.zoomLevelSecondOption;
		public static final int zoomLevelThirdOption = com.tencent.mttkankan.R.string.zoomLevelThirdOption;
	}

	/**
	 * The lower-case classes from here on follow R's nested class names, so SettingRes.color.x
	 * reads like R.color.x. They are separate from ColorIds, DimenIds, DrawableIds and StringIds
	 * above, and a name added to one family is not reachable through the other.
	 */
	public static final class color {
		public static final int dialogMessageColor = com.tencent.mttkankan.R.color.dialogMessageColor;
		public static final int versionTextColor = com.tencent.mttkankan.R.color.versionTextColor;
	}

	/**
	 * item_group_margin_top is the only snake-case name among the camel-case ones in this class,
	 * and it matches its resource name exactly.
	 */
	public static final class dimen {
		public static final int dialogMessageTextSize = com.tencent.mttkankan.R.dimen.dialogMessageTextSize;
		public static final int item_group_margin_top = com.tencent.mttkankan.R.dimen.item_group_margin_top;
		public static final int logoHeight = com.tencent.mttkankan.R.dimen.logoHeight;
		public static final int versionMargin = com.tencent.mttkankan.R.dimen.versionMargin;
		public static final int versionTextSize = com.tencent.mttkankan.R.dimen.versionTextSize;
	}

	/**
	 * noUpdateIcon, shareIcon and updateFailedIcon map to no_update_icon, share_icon and
	 * update_failed_icon; update_check_failed_icon and update_no_new_version_icon are drawables of
	 * their own, not aliases of those.
	 */
	public static final class drawable {
		public static final int logo = com.tencent.mttkankan.R.drawable.logo;
		public static final int noUpdateIcon = com.tencent.mttkankan.R.drawable.no_update_icon;
		public static final int shareIcon = com.tencent.mttkankan.R.drawable.share_icon;
		public static final int updateFailedIcon = com.tencent.mttkankan.R.drawable.update_failed_icon;
		public static final int update_check_failed_icon = com.tencent.mttkankan.R.drawable.update_check_failed_icon;
		public static final int update_no_new_version_icon = com.tencent.mttkankan.R.drawable.update_no_new_version_icon;
	}

	/**
	 * info_page_type is an R.integer id. Resources.getInteger returns the configured number, while
	 * the field itself is the id, so comparing the field with another int compares the id, not
	 * that number.
	 */
	public static final class integer {
		public static final int info_page_type = com.tencent.mttkankan.R.integer.info_page_type;
	}

	/**
	 * String ids; the Url and _url entries such as aboutUrl and privacy_protocol_url are ids of
	 * string resources too, and the address text exists only after getString.
	 */
	public static final class string {
		public static final int aboutTitle = com.tencent.mttkankan.R.string.aboutTitle;
		public static final int aboutUrl = com.tencent.mttkankan.R.string.aboutUrl;
		public static final int cancelButton = com.tencent.mttkankan.R.string.cancelButton;
		public static final int captureInstalledMessage = com.tencent.mttkankan.R.string.captureInstalledMessage;
		public static final int captureStartButton = com.tencent.mttkankan.R.string.captureStartButton;
		public static final int captureStartMessage = com.tencent.mttkankan.R.string.captureStartMessage;
		/**
		 * checkUpdateTitle and check_update, checkingUpdateText and checking_update, and
		 * updateFailedText and update_check_failed are pairs of distinct resources, not aliases;
		 * each side can hold different text.
		 */
		public static final int checkUpdateTitle = com.tencent.mttkankan.R.string.checkUpdateTitle;
		public static final int check_update = com.tencent.mttkankan.R.string.check_update;
		public static final int checkingUpdateText = com.tencent.mttkankan.R.string.checkingUpdateText;
		public static final int checking_update = com.tencent.mttkankan.R.string.checking_update;
		/**
		 * clear_data and clear_data_done are two ids, each with its own text.
		 */
		public static final int clear_data = com.tencent.mttkankan.R.string.clear_data;
		public static final int clear_data_done = com.tencent.mttkankan.R.string.clear_data_done;
		public static final int coreTitle = com.tencent.mttkankan.R.string.coreTitle;
		public static final int coreVersionTitle = com.tencent.mttkankan.R.string.coreVersionTitle;
		public static final int debugDialogMessage = com.tencent.mttkankan.R.string.debugDialogMessage;
		public static final int debugInfoPrefix = com.tencent.mttkankan.R.string.debugInfoPrefix;
		public static final int debugToolsButton = com.tencent.mttkankan.R.string.debugToolsButton;
		public static final int feedbackSubtextOff = com.tencent.mttkankan.R.string.feedbackSubtextOff;
		public static final int feedbackSubtextOn = com.tencent.mttkankan.R.string.feedbackSubtextOn;
		public static final int feedbackTitle = com.tencent.mttkankan.R.string.feedbackTitle;
		public static final int helpTitle = com.tencent.mttkankan.R.string.helpTitle;
		public static final int helpUrl = com.tencent.mttkankan.R.string.helpUrl;
		/**
		 * info_bundle_key holds the id of a string, not the key itself; the key text comes from
		 * getString, so every side that uses the key has to resolve this same id.
		 */
		public static final int info_bundle_key = com.tencent.mttkankan.R.string.info_bundle_key;
		public static final int load_image = com.tencent.mttkankan.R.string.load_image;
		public static final int night_mode = com.tencent.mttkankan.R.string.night_mode;
		public static final int noUpdateText = com.tencent.mttkankan.R.string.noUpdateText;
		public static final int other_settings = com.tencent.mttkankan.R.string.other_settings;
		public static final int other_settings_hint = com.tencent.mttkankan.R.string.other_settings_hint;
		public static final int packetCaptureButton = com.tencent.mttkankan.R.string.packetCaptureButton;
		public static final int pluginDownloadFailedTip = com.tencent.mttkankan.R.string.pluginDownloadFailedTip;
		public static final int privacy_protocol = com.tencent.mttkankan.R.string.privacy_protocol;
		public static final int privacy_protocol_url = com.tencent.mttkankan.R.string.privacy_protocol_url;
		public static final int shareAppText = com.tencent.mttkankan.R.string.shareAppText;
		public static final int shareAppTitle = com.tencent.mttkankan.R.string.shareAppTitle;
		public static final int shareAppUrl = com.tencent.mttkankan.R.string.shareAppUrl;
		public static final int shareFailedTip = com.tencent.mttkankan.R.string.shareFailedTip;
		public static final int shareTitle = com.tencent.mttkankan.R.string.shareTitle;
		public static final int systemCoreText = com.tencent.mttkankan.R.string.systemCoreText;
		public static final int text_size = com.tencent.mttkankan.R.string.text_size;
		public static final int updateDescHead = com.tencent.mttkankan.R.string.updateDescHead;
		public static final int updateDescTail = com.tencent.mttkankan.R.string.updateDescTail;
		public static final int updateFailedText = com.tencent.mttkankan.R.string.updateFailedText;
		public static final int update_check_failed = com.tencent.mttkankan.R.string.update_check_failed;
		public static final int update_no_new_version = com.tencent.mttkankan.R.string.update_no_new_version;
		public static final int user_experience_url = com.tencent.mttkankan.R.string.user_experience_url;
		public static final int versionText = com.tencent.mttkankan.R.string.versionText;
		/**
		 * x5CoreTitle and x5HelpUrl end the class in ASCII order, after the lower-case v of
		 * versionText.
		 */
		public static final int x5CoreTitle = com.tencent.mttkankan.R.string.x5CoreTitle;
		public static final int x5HelpUrl = com.tencent.mttkankan.R.string.x5HelpUrl;
	}
}
