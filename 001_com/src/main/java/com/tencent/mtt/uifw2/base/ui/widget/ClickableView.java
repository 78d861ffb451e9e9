/*
 * A centred, clickable text button that keeps a style number and a text shadow. The shadow
 * settings live in fields, so turning the shadow off and on again restores the last radius,
 * offsets and colour.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.Gravity;

/** A clickable text button; the style number is kept for the caller, the look comes from the skin setters. */
public class ClickableView extends QBTextView {
	private int style;
	private boolean textShadowEnabled;
	private float shadowRadius;
	private int shadowDx;
	private int shadowDy;
	private int shadowColor;

	public ClickableView(Context context) {
		this(context, 0);
	}

	public ClickableView(Context context, int style) {
		super(context);
		this.style = style;
		setGravity(Gravity.CENTER);
		setClickable(true);
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void setButtonStyle(int style) {
		this.style = style;
	}

	public int getStyle() {
		return style;
	}

	public void setTextShadowLayer(float radius, int dx, int dy, int color) {
		shadowRadius = radius;
		shadowDx = dx;
		shadowDy = dy;
		shadowColor = color;
		updateShadow();
	}

	public void setTextShadowEnabled(boolean enabled) {
		textShadowEnabled = enabled;
		updateShadow();
	}

	/**
	 * A radius of 0 removes the shadow layer. The offsets and colour are still passed, so a later
	 * enable brings the same shadow back.
	 */
	private void updateShadow() {
		setShadowLayer(textShadowEnabled ? shadowRadius : 0, shadowDx, shadowDy, shadowColor);
	}

	public void updateSkin() {
		switchSkin();
	}
}
