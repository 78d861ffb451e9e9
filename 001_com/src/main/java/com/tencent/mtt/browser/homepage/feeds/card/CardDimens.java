/*
 * Aliases the home feeds horizontal padding as the horizontal margin for feeds cards.
 */
package com.tencent.mtt.browser.homepage.feeds.card;

import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;

public class CardDimens {
	public static final int horizontalMargin = HomeDimens.horizontalPadding;
}
