/*
 * A check box whose button image is loaded by skin id on each switchSkin, optionally wrapped so it
 * reports a fixed size. The image setter and the size setter both reload it, and the icon size
 * getters prefer the set size over the drawable's own.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;

import com.tencent.mtt.uifw2.base.resource.SkinSwitchable;

/** A check box whose box image comes from a skin id, drawn at the size set (else its own). */
public class QBCheckBox extends CheckBox implements SkinSwitchable {
	public final QBViewResource skinConfig = new QBViewResource(true);
	private int buttonId;
	private int buttonWidth;
	private int buttonHeight;

	public QBCheckBox(Context context) {
		super(context);
	}

	/** The style is the default look in every use. */
	public void setButtonDrawableId(int imageId, int style) {
		buttonId = imageId;
		switchSkin();
	}

	public void setButtonSize(int width, int height) {
		buttonWidth = width;
		buttonHeight = height;
		switchSkin();
	}

	@Override
	public void switchSkin() {
		// With no image id set, a skin switch leaves the current button drawable in place.
		if (buttonId == QBViewResource.NONE) {
			return;
		}
		Drawable d = skinConfig.getDrawable(getContext(), buttonId, QBViewResource.NONE);
		if (d != null && buttonWidth > 0 && buttonHeight > 0) {
			// A zero inset draws the image unchanged; only the reported intrinsic size differs.
			// The size takes effect only when both the width and the height are positive.
			d = new android.graphics.drawable.InsetDrawable(d, 0) {
				@Override
				public int getIntrinsicWidth() {
					return buttonWidth;
				}

				@Override
				public int getIntrinsicHeight() {
					return buttonHeight;
				}
			};
		}
		setButtonDrawable(d);
	}

	public int getIconWidth() {
		Drawable d = getButtonDrawable();
		return buttonWidth > 0 ? buttonWidth : d == null ? 0 : d.getIntrinsicWidth();
	}

	public int getIconHeight() {
		Drawable d = getButtonDrawable();
		return buttonHeight > 0 ? buttonHeight : d == null ? 0 : d.getIntrinsicHeight();
	}

	public int getCheckBoxWidth() {
		return getIconWidth();
	}

	public int getCheckBoxHeight() {
		return getIconHeight();
	}
}
