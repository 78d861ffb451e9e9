package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;

import com.tencent.mtt.uifw2.base.resource.SkinSwitchable;

/**
 * A TextView whose background and text colours follow the skin.
 * The skin setters take, state by state (normal, pressed, disabled), an image id and a colour id
 * (see QBViewResource); resource names stand for the ids of that name. A last int after the ids is
 * the alpha of the disabled look. Each setter shows the new look at once, and switchSkin shows it
 * again after a skin or day/night change.
 */
public class QBTextView extends android.widget.TextView implements SkinSwitchable {
	public final QBViewResource skinConfig;

	public QBTextView(Context context) {
		this(context, true);
	}

	public QBTextView(Context context, boolean useSkin) {
		super(context);
		skinConfig = new QBViewResource(useSkin);
	}

	@Override
	public void switchSkin() {
		skinConfig.switchSkin(this);
	}

	/** At night, darken this view's skin look (see QBViewResource). */
	public void setUseMaskForNightMode(boolean use) {
		skinConfig.useMaskForNightMode = use;
		skinConfig.apply(this);
	}

	/** Sizes given to the widgets are pixels. */
	@Override
	public void setTextSize(float size) {
		super.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void setTextColorResource(int colorId) {
		setTextColorNormalIds(colorId);
	}

	/** Shows the text with the given colour on all of it. */
	public void setSpanTextColor(String text, int colorId) {
		android.text.SpannableString spannable = new android.text.SpannableString(text == null ? "" : text);
		spannable.setSpan(new android.text.style.ForegroundColorSpan(skinConfig.getColor(getContext(), colorId)), 0,
				spannable.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(spannable);
	}

	public void setNightModeMaskEnabled(boolean enabled) {
		setUseMaskForNightMode(enabled);
	}

	public void setBackgroundNormalIds(int imageId, int colorId) {
		skinConfig.setBackground(255, imageId, colorId);
		skinConfig.apply(this);
	}

	public void setBackgroundNormalIds(int imageId, String colorName) {
		skinConfig.setBackground(255, imageId, QBViewResource.getImageId(getContext(), colorName));
		skinConfig.apply(this);
	}

	public void setBackgroundNormalIds(String imageName, int colorId) {
		skinConfig.setBackground(255, QBViewResource.getImageId(getContext(), imageName), colorId);
		skinConfig.apply(this);
	}

	public void setBackgroundNormalIds(int imageId, int colorId, int pressedImageId) {
		skinConfig.setBackground(255, imageId, colorId, pressedImageId);
		skinConfig.apply(this);
	}

	public void setBackgroundNormalIntIds(int imageId, int colorId) {
		skinConfig.setBackground(255, imageId, colorId);
		skinConfig.apply(this);
	}

	public void setBackgroundColorIds(int imageId, int colorId) {
		skinConfig.setBackground(255, imageId, colorId);
		skinConfig.apply(this);
	}

	public void setBackgroundColorIds(int imageId, int colorId, int pressedImageId, int pressedColorId) {
		skinConfig.setBackground(255, imageId, colorId, pressedImageId, pressedColorId);
		skinConfig.apply(this);
	}

	public void setBackgroundColorId(int colorId) {
		skinConfig.setBackground(255, QBViewResource.NONE, colorId);
		skinConfig.apply(this);
	}

	public void setBackgroundColorKey(int imageId, String colorName) {
		skinConfig.setBackground(255, imageId, QBViewResource.getImageId(getContext(), colorName));
		skinConfig.apply(this);
	}

	public void setBackgroundId(int imageId) {
		skinConfig.setBackground(255, imageId);
		skinConfig.apply(this);
	}

	public void setBackgroundIds(int imageId, int colorId) {
		skinConfig.setBackground(255, imageId, colorId);
		skinConfig.apply(this);
	}

	public void setBackgroundIds(int imageId, String colorName) {
		skinConfig.setBackground(255, imageId, QBViewResource.getImageId(getContext(), colorName));
		skinConfig.apply(this);
	}

	public void setBackgroundIds(int imageId, int pressedImageId, int style) {
		skinConfig.setBackground(255, imageId, QBViewResource.NONE, pressedImageId);
		skinConfig.apply(this);
	}

	public void setBackgroundIds(int imageId, int colorId, int pressedImageId, int pressedColorId) {
		skinConfig.setBackground(255, imageId, colorId, pressedImageId, pressedColorId);
		skinConfig.apply(this);
	}

	public void setBackgroundIds(int imageId, int colorId, int pressedImageId, String pressedColorName) {
		skinConfig.setBackground(255, imageId, colorId, pressedImageId, QBViewResource.getImageId(getContext(), pressedColorName));
		skinConfig.apply(this);
	}

	public void setBackgroundIds(int imageId, int colorId, int pressedImageId, int pressedColorId, int disabledImageId, int disabledAlpha) {
		skinConfig.setBackground(disabledAlpha, imageId, colorId, pressedImageId, pressedColorId, disabledImageId);
		skinConfig.apply(this);
	}

	public void setBackgroundNormalPressIds(int imageId, int colorId, int pressedImageId, int pressedColorId) {
		skinConfig.setBackground(255, imageId, colorId, pressedImageId, pressedColorId);
		skinConfig.apply(this);
	}

	public void setBackgroundNormalPressIds(int imageId, String colorName, int pressedImageId, String pressedColorName) {
		skinConfig.setBackground(255, imageId, QBViewResource.getImageId(getContext(), colorName), pressedImageId, QBViewResource.getImageId(getContext(), pressedColorName));
		skinConfig.apply(this);
	}

	public void setBackgroundNormalPressIds(int imageId, String colorName, int pressedImageId, int pressedColorId) {
		skinConfig.setBackground(255, imageId, QBViewResource.getImageId(getContext(), colorName), pressedImageId, pressedColorId);
		skinConfig.apply(this);
	}

	public void setBackgroundNormalPressIntIds(int imageId, int colorId, int pressedImageId, int pressedColorId) {
		skinConfig.setBackground(255, imageId, colorId, pressedImageId, pressedColorId);
		skinConfig.apply(this);
	}

	public void setBackgroundNormalPressIntIds(int imageId, int colorId, int pressedImageId) {
		skinConfig.setBackground(255, imageId, colorId, pressedImageId);
		skinConfig.apply(this);
	}

	public void setBackgroundNormalPressedIds(int imageId, int colorId, int pressedImageId, int pressedColorId) {
		skinConfig.setBackground(255, imageId, colorId, pressedImageId, pressedColorId);
		skinConfig.apply(this);
	}

	public void setBackgroundPressedIds(int imageId, int colorId, int pressedImageId, int pressedColorId) {
		skinConfig.setBackground(255, imageId, colorId, pressedImageId, pressedColorId);
		skinConfig.apply(this);
	}

	public void setStateBackgroundIds(int imageId, int colorId, int pressedImageId, int pressedColorId) {
		skinConfig.setBackground(255, imageId, colorId, pressedImageId, pressedColorId);
		skinConfig.apply(this);
	}

	public void setBackgroundNormalPressDisableIds(int imageId, int colorId, int pressedImageId, int pressedColorId, int disabledImageId, int disabledColorId) {
		skinConfig.setBackground(255, imageId, colorId, pressedImageId, pressedColorId, disabledImageId, disabledColorId);
		skinConfig.apply(this);
	}

	public void setPressedBackgroundIds(int imageId, int pressedImageId, int disabledImageId) {
		skinConfig.setBackground(255, imageId, QBViewResource.NONE, pressedImageId, QBViewResource.NONE, disabledImageId);
		skinConfig.apply(this);
	}

	public void setBackgroundImageIds(int imageId, int colorId, int pressedImageId) {
		skinConfig.setBackground(255, imageId, colorId, pressedImageId);
		skinConfig.apply(this);
	}

	public void setBackgroundStyle(int imageId, int colorId) {
		skinConfig.setBackground(255, imageId, colorId);
		skinConfig.apply(this);
	}

	public void setBackgroundName(String imageName, int colorId) {
		skinConfig.setBackground(255, QBViewResource.getImageId(getContext(), imageName), colorId);
		skinConfig.apply(this);
	}

	public void setBackgroundNames(String imageName, String colorName) {
		skinConfig.setBackground(255, QBViewResource.getImageId(getContext(), imageName), QBViewResource.getImageId(getContext(), colorName));
		skinConfig.apply(this);
	}

	public void setBackgroundNames(int imageId, String colorName, int pressedImageId, int pressedColorId) {
		skinConfig.setBackground(255, imageId, QBViewResource.getImageId(getContext(), colorName), pressedImageId, pressedColorId);
		skinConfig.apply(this);
	}

	public void setBackgroundNames(String imageName, String colorName, String pressedImageName, String pressedColorName, String disabledImageName, int disabledAlpha) {
		skinConfig.setBackground(disabledAlpha, QBViewResource.getImageId(getContext(), imageName), QBViewResource.getImageId(getContext(), colorName), QBViewResource.getImageId(getContext(), pressedImageName), QBViewResource.getImageId(getContext(), pressedColorName), QBViewResource.getImageId(getContext(), disabledImageName));
		skinConfig.apply(this);
	}

	public void setTextColorNormalIds(int colorId) {
		skinConfig.setTextColor(255, colorId);
		skinConfig.apply(this);
	}

	public void setTextColorNormalIds(String colorName) {
		skinConfig.setTextColor(255, QBViewResource.getId(getContext(), colorName, "color"));
		skinConfig.apply(this);
	}

	public void setTextColorId(int colorId) {
		skinConfig.setTextColor(255, colorId);
		skinConfig.apply(this);
	}

	public void setTextColorNormalId(int colorId) {
		skinConfig.setTextColor(255, colorId);
		skinConfig.apply(this);
	}

	public void setTextColorNormalIntIds(int colorId) {
		skinConfig.setTextColor(255, colorId);
		skinConfig.apply(this);
	}

	public void setTextColorName(String colorName) {
		skinConfig.setTextColor(255, QBViewResource.getId(getContext(), colorName, "color"));
		skinConfig.apply(this);
	}

	public void setTextColorKey(String colorName) {
		skinConfig.setTextColor(255, QBViewResource.getId(getContext(), colorName, "color"));
		skinConfig.apply(this);
	}

	public void setTextColorIds(int colorId, int pressedColorId) {
		skinConfig.setTextColor(255, colorId, pressedColorId);
		skinConfig.apply(this);
	}

	public void setTextColorIds(String colorName, String pressedColorName) {
		skinConfig.setTextColor(255, QBViewResource.getId(getContext(), colorName, "color"), QBViewResource.getId(getContext(), pressedColorName, "color"));
		skinConfig.apply(this);
	}

	public void setTextColorIds(int colorId, int pressedColorId, int disabledColorId, int disabledAlpha) {
		skinConfig.setTextColor(disabledAlpha, colorId, pressedColorId, disabledColorId);
		skinConfig.apply(this);
	}

	public void setTextColorNormalPressIds(int colorId, int pressedColorId) {
		skinConfig.setTextColor(255, colorId, pressedColorId);
		skinConfig.apply(this);
	}

	public void setTextColorNormalPressIds(String colorName, String pressedColorName) {
		skinConfig.setTextColor(255, QBViewResource.getId(getContext(), colorName, "color"), QBViewResource.getId(getContext(), pressedColorName, "color"));
		skinConfig.apply(this);
	}

	public void setTextColorNormalPressedIds(int colorId, int pressedColorId) {
		skinConfig.setTextColor(255, colorId, pressedColorId);
		skinConfig.apply(this);
	}

	public void setTextColorNames(String colorName, String pressedColorName) {
		skinConfig.setTextColor(255, QBViewResource.getId(getContext(), colorName, "color"), QBViewResource.getId(getContext(), pressedColorName, "color"));
		skinConfig.apply(this);
	}

	public void setTextColorNames(String colorName, String pressedColorName, String disabledColorName, int disabledAlpha) {
		skinConfig.setTextColor(disabledAlpha, QBViewResource.getId(getContext(), colorName, "color"), QBViewResource.getId(getContext(), pressedColorName, "color"), QBViewResource.getId(getContext(), disabledColorName, "color"));
		skinConfig.apply(this);
	}

	public void setTextColorKeys(String colorName, String pressedColorName) {
		skinConfig.setTextColor(255, QBViewResource.getId(getContext(), colorName, "color"), QBViewResource.getId(getContext(), pressedColorName, "color"));
		skinConfig.apply(this);
	}

	public void setTextColorNormalPressDisableIds(int colorId, int pressedColorId, int disabledColorId, int disabledAlpha) {
		skinConfig.setTextColor(disabledAlpha, colorId, pressedColorId, disabledColorId);
		skinConfig.apply(this);
	}

	public void setTextColorNormalSelectIds(int colorId, int selectedColorId) {
		skinConfig.setTextColor(255, colorId, QBViewResource.NONE, QBViewResource.NONE, selectedColorId);
		skinConfig.apply(this);
	}

	public void setTextColorNormalPressedIds(int colorId) {
		skinConfig.setTextColor(255, colorId);
		skinConfig.apply(this);
	}
}
