/*
 * Gives any skinned View a shared set of background setters as default methods, built only on
 * getSkinConfig and getContext. Each setter writes image and colour ids into the view's
 * QBViewResource through setBackground, whose first argument is the disabled alpha (255 unless the
 * caller passes one). It then calls apply on the same view, so the store-then-apply order must
 * stay. Many setters differ only in name and make the same call. Names are resolved to ids through
 * QBViewResource.getImageId at call time. The defaults cast this to View, so an implementer that
 * is not a View fails with ClassCastException.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.View;

/**
 * The skin setters shared by the skinned widgets (QBView, QBImageView, QBTextView and the layouts):
 * each sets the look on the widget's QBViewResource and shows it at once.
 * The setters take, state by state (normal, pressed, disabled), an image id and a colour id;
 * resource names stand for the ids of that name. A last int after the ids is the alpha of the
 * disabled look. Implemented only by Views.
 */
public interface QBSkinnable {
	/**
	 * Each setter reads this twice, so it must return the same object every time; the widgets
	 * return their final skinConfig.
	 */
	QBViewResource getSkinConfig();

	/**
	 * Matches View.getContext, so View implementers need no extra code; it is used to resolve
	 * names to ids.
	 */
	Context getContext();

	/** At night, darken this view's skin look (see QBViewResource). */
	default void setUseMaskForNightMode(boolean use) {
		// Only the flag changes here; apply then shows the darkened or plain look at once.
		getSkinConfig().useMaskForNightMode = use;
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundNormalIds(int imageId, int colorId) {
		// Passing 255 as the first argument keeps full alpha for the disabled look.
		getSkinConfig().setBackground(255, imageId, colorId);
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundNormalIds(int imageId, String colorName) {
		// The colour name goes through getImageId, like the image names, and is resolved once,
		// here.
		getSkinConfig().setBackground(255, imageId, QBViewResource.getImageId(getContext(), colorName));
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundNormalIds(String imageName, int colorId) {
		getSkinConfig().setBackground(255, QBViewResource.getImageId(getContext(), imageName), colorId);
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundNormalIds(int imageId, int colorId, int pressedImageId) {
		// Three ids: the normal image and colour, then the pressed image.
		getSkinConfig().setBackground(255, imageId, colorId, pressedImageId);
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundNormalIntIds(int imageId, int colorId) {
		// Same call as setBackgroundNormalIds(int, int); the other setters below that pass 255 and
		// two ids behave alike.
		getSkinConfig().setBackground(255, imageId, colorId);
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundColorIds(int imageId, int colorId) {
		getSkinConfig().setBackground(255, imageId, colorId);
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundColorIds(int imageId, int colorId, int pressedImageId, int pressedColorId) {
		getSkinConfig().setBackground(255, imageId, colorId, pressedImageId, pressedColorId);
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundColorId(int colorId) {
		// NONE for the image leaves only the colour.
		getSkinConfig().setBackground(255, QBViewResource.NONE, colorId);
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundColorKey(int imageId, String colorName) {
		getSkinConfig().setBackground(255, imageId, QBViewResource.getImageId(getContext(), colorName));
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundId(int imageId) {
		// With a single id, only the normal image is set.
		getSkinConfig().setBackground(255, imageId);
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundIds(int imageId, int colorId) {
		getSkinConfig().setBackground(255, imageId, colorId);
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundIds(int imageId, String colorName) {
		getSkinConfig().setBackground(255, imageId, QBViewResource.getImageId(getContext(), colorName));
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundIds(int imageId, int pressedImageId, int style) {
		// NONE fills the colour slot, so the pressed image stays in the fourth place.
		getSkinConfig().setBackground(255, imageId, QBViewResource.NONE, pressedImageId);
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundIds(int imageId, int colorId, int pressedImageId, int pressedColorId) {
		getSkinConfig().setBackground(255, imageId, colorId, pressedImageId, pressedColorId);
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundIds(int imageId, int colorId, int pressedImageId, String pressedColorName) {
		// Only the pressed colour is given by name; the other three are ids.
		getSkinConfig().setBackground(255, imageId, colorId, pressedImageId, QBViewResource.getImageId(getContext(), pressedColorName));
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundIds(int imageId, int colorId, int pressedImageId, int pressedColorId, int disabledImageId, int disabledAlpha) {
		// The caller's alpha goes first, then the five ids in normal, pressed and disabled order.
		getSkinConfig().setBackground(disabledAlpha, imageId, colorId, pressedImageId, pressedColorId, disabledImageId);
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundNormalPressIds(int imageId, int colorId, int pressedImageId, int pressedColorId) {
		getSkinConfig().setBackground(255, imageId, colorId, pressedImageId, pressedColorId);
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundNormalPressIds(int imageId, String colorName, int pressedImageId, String pressedColorName) {
		getSkinConfig().setBackground(255, imageId, QBViewResource.getImageId(getContext(), colorName), pressedImageId, QBViewResource.getImageId(getContext(), pressedColorName));
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundNormalPressIds(int imageId, String colorName, int pressedImageId, int pressedColorId) {
		getSkinConfig().setBackground(255, imageId, QBViewResource.getImageId(getContext(), colorName), pressedImageId, pressedColorId);
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundNormalPressIntIds(int imageId, int colorId, int pressedImageId, int pressedColorId) {
		getSkinConfig().setBackground(255, imageId, colorId, pressedImageId, pressedColorId);
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundNormalPressIntIds(int imageId, int colorId, int pressedImageId) {
		getSkinConfig().setBackground(255, imageId, colorId, pressedImageId);
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundNormalPressedIds(int imageId, int colorId, int pressedImageId, int pressedColorId) {
		getSkinConfig().setBackground(255, imageId, colorId, pressedImageId, pressedColorId);
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundPressedIds(int imageId, int colorId, int pressedImageId, int pressedColorId) {
		getSkinConfig().setBackground(255, imageId, colorId, pressedImageId, pressedColorId);
		getSkinConfig().apply((View) this);
	}

	default void setStateBackgroundIds(int imageId, int colorId, int pressedImageId, int pressedColorId) {
		getSkinConfig().setBackground(255, imageId, colorId, pressedImageId, pressedColorId);
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundNormalPressDisableIds(int imageId, int colorId, int pressedImageId, int pressedColorId, int disabledImageId, int disabledColorId) {
		// Seven arguments: the alpha stays 255, and a disabled colour id follows the disabled
		// image.
		getSkinConfig().setBackground(255, imageId, colorId, pressedImageId, pressedColorId, disabledImageId, disabledColorId);
		getSkinConfig().apply((View) this);
	}

	default void setPressedBackgroundIds(int imageId, int pressedImageId, int disabledImageId) {
		// NONE for both colours leaves three images: normal, pressed and disabled.
		getSkinConfig().setBackground(255, imageId, QBViewResource.NONE, pressedImageId, QBViewResource.NONE, disabledImageId);
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundImageIds(int imageId, int colorId, int pressedImageId) {
		// Same three-id call as setBackgroundNormalIds(int, int, int).
		getSkinConfig().setBackground(255, imageId, colorId, pressedImageId);
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundStyle(int imageId, int colorId) {
		getSkinConfig().setBackground(255, imageId, colorId);
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundName(String imageName, int colorId) {
		getSkinConfig().setBackground(255, QBViewResource.getImageId(getContext(), imageName), colorId);
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundNames(String imageName, String colorName) {
		// Both names are resolved before the call, giving an image and a colour for the normal
		// state only.
		getSkinConfig().setBackground(255, QBViewResource.getImageId(getContext(), imageName), QBViewResource.getImageId(getContext(), colorName));
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundNames(int imageId, String colorName, int pressedImageId, int pressedColorId) {
		getSkinConfig().setBackground(255, imageId, QBViewResource.getImageId(getContext(), colorName), pressedImageId, pressedColorId);
		getSkinConfig().apply((View) this);
	}

	default void setBackgroundNames(String imageName, String colorName, String pressedImageName, String pressedColorName, String disabledImageName, int disabledAlpha) {
		// Five names, each resolved on its own, with the caller's disabled alpha first.
		getSkinConfig().setBackground(disabledAlpha, QBViewResource.getImageId(getContext(), imageName), QBViewResource.getImageId(getContext(), colorName), QBViewResource.getImageId(getContext(), pressedImageName), QBViewResource.getImageId(getContext(), pressedColorName), QBViewResource.getImageId(getContext(), disabledImageName));
		getSkinConfig().apply((View) this);
	}
}
