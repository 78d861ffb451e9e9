package com.tencent.mtt.browser.homepage.view.feed;

/**
 * A card view of a feeds list: the list binds a card only to items of the card's type.
 */
public interface BindableCard {
	int getCardType();

	void bindData(Object data, boolean foreground);

	void handleClick();

	void reset();

	void onStateChanged(int state);
}
