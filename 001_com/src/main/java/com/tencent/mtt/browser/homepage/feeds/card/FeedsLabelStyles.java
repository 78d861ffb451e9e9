package com.tencent.mtt.browser.homepage.feeds.card;

/**
 * Skin names of the text colour and background of a feeds label, by label style: 1 the accent
 * style, 2 the highlight style, others the plain style.
 */
public class FeedsLabelStyles {
	public static String getTextColorName(int style) {
		switch (style) {
			case 1:
				return "theme_home_feeds_color_b5";
			case 2:
				return "theme_home_feeds_color_a5";
			default:
				return "theme_home_feeds_color_a3";
		}
	}

	public static String getBackgroundName(int style) {
		switch (style) {
			case 1:
				return "theme_home_feeds_color_b5_alpha_66";
			case 2:
				return "theme_home_feeds_color_a1_alpha_66";
			default:
				return "theme_home_feeds_color_comment_bkg";
		}
	}
}
