package com.tencent.mtt.browser.homepage.view.feeds;

import com.tencent.mtt.browser.homepage.view.feed.BindableCard;

/**
 * A feeds card. Cards were written against several forms of this interface; each call of the
 * list form (BindableCard) is handed down a chain of the other names, so that a card receives it
 * under whichever name it implements.
 */
public interface HomeCardItem extends BindableCard {
	@Override
	default int getCardType() {
		return getViewType();
	}

	default int getViewType() {
		return 0;
	}

	@Override
	default void bindData(Object data, boolean foreground) {
		bind(data, foreground);
	}

	default void bind(Object data, boolean foreground) {
	}

	@Override
	default void handleClick() {
		onItemClick();
	}

	default void onItemClick() {
		onCardClick();
	}

	default void onCardClick() {
		reportClick();
	}

	default void reportClick() {
	}

	@Override
	default void reset() {
		recycle();
	}

	default void recycle() {
		onRecycle();
	}

	default void onRecycle() {
		releaseResources();
	}

	default void releaseResources() {
		onRelease();
	}

	default void onRelease() {
	}

	@Override
	default void onStateChanged(int state) {
		onStateChange(state);
	}

	default void onStateChange(int state) {
		onEvent(state);
	}

	default void onEvent(int event) {
		onViewEvent(event);
	}

	default void onViewEvent(int event) {
		onAction(event);
	}

	default void onAction(int action) {
		handleAction(action);
	}

	default void handleAction(int action) {
	}

	default void onVisibilityChanged(boolean visible) {
	}

	default void onPriorityChanged(int priority) {
	}

	default void setHighlighted(boolean highlighted) {
	}

	default void setItemClicked(boolean clicked) {
	}

	default void updateSelected(boolean selected) {
	}

	default void setExpanded(boolean expanded) {
	}

	default void setReadState(boolean read) {
	}

	default void setNightMode(boolean night) {
	}

	default void applyTheme(boolean night) {
	}

	default void onNightModeChanged(boolean night) {
	}

	default void onAttach() {
	}

	default void onPause() {
	}

	default void onStop() {
	}

	default void deactivate() {
	}
}
