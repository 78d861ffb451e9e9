package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;

/** A tab of an icon and a text; the style number is kept for the caller. */
public class IconTextView extends SimpleImageTextView {
	private final int style;

	public IconTextView(Context context, int style) {
		super(context, true);
		this.style = style;
		setContentOrientation(VERTICAL);
	}

	public int getStyle() {
		return style;
	}

	/** Normal, pressed and selected icons, each an image id and a colour id. */
	public void setIcons(int imageId, int colorId, int pressedImageId, int pressedColorId, int selectedImageId,
			int selectedColorId) {
		imageView.skinConfig.setImage(255, imageId, colorId, pressedImageId, pressedColorId, QBViewResource.NONE,
				QBViewResource.NONE, selectedImageId, selectedColorId);
		imageView.skinConfig.apply(imageView);
		imageView.setVisibility(VISIBLE);
		imageView.setDuplicateParentStateEnabled(true);
	}

	/** Normal, selected, pressed and disabled text colour ids. */
	public void setTextColors(int colorId, int selectedColorId, int pressedColorId, int disabledColorId) {
		textView.skinConfig.setTextColor(255, colorId, pressedColorId, disabledColorId, selectedColorId);
		textView.skinConfig.apply(textView);
		textView.setDuplicateParentStateEnabled(true);
	}

	public void setSpacing(float spacing) {
		android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) textView.getLayoutParams();
		params.topMargin = (int) spacing;
		textView.setLayoutParams(params);
	}

	public void setTextSize(float size) {
		textView.setTextSize(size);
	}
}
