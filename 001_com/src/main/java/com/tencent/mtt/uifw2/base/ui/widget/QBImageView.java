package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.uifw2.base.resource.SkinSwitchable;

/**
 * An ImageView whose background and image follow the skin; an image size, when set, is the size it measures to.
 * The skin setters take, state by state (normal, pressed, disabled), an image id and a colour id
 * (see QBViewResource); resource names stand for the ids of that name. A last int after the ids is
 * the alpha of the disabled look. Each setter shows the new look at once, and switchSkin shows it
 * again after a skin or day/night change.
 */
public class QBImageView extends android.widget.ImageView implements SkinSwitchable, QBSkinnable {
	public final QBViewResource skinConfig;

	public QBImageView(Context context) {
		this(context, true);
	}

	public QBImageView(Context context, boolean useSkin) {
		super(context);
		skinConfig = new QBViewResource(useSkin);
	}

	@Override
	public QBViewResource getSkinConfig() {
		return skinConfig;
	}

	@Override
	public void switchSkin() {
		skinConfig.switchSkin(this);
	}

	private int imageWidth;
	private int imageHeight;

	public void setImageSize(int width, int height) {
		imageWidth = width;
		imageHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (imageWidth > 0 && imageHeight > 0) {
			setMeasuredDimension(imageWidth + getPaddingLeft() + getPaddingRight(),
					imageHeight + getPaddingTop() + getPaddingBottom());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Shows or hides a red dot (with the text, if any) at the top right: its top at top, its right
	 * edge rightDistance from the right edge. The position mode is kept for callers.
	 */
	public void setNeedtopRightIcon(boolean show, String text, int top, int rightDistance, int positionMode) {
		skinConfig.showRedDot(this, show, text, rightDistance, top);
	}

	@Override
	protected void onDraw(android.graphics.Canvas canvas) {
		super.onDraw(canvas);
		skinConfig.drawRedDot(this, canvas);
	}

	/** Shows the drawable; disabled, it shows at the given alpha. */
	public void setImageNormalDisableDrawables(Drawable drawable, int disabledAlpha) {
		setImageNormalPressDisableDrawables(drawable, -1, disabledAlpha);
	}

	/** Shows the drawable; pressed or disabled, it shows at that alpha, unless the alpha is -1. */
	public void setImageNormalPressDisableDrawables(Drawable drawable, int pressedAlpha, int disabledAlpha) {
		if (drawable == null) {
			super.setImageDrawable(null);
			return;
		}
		android.graphics.drawable.StateListDrawable list = new android.graphics.drawable.StateListDrawable();
		if (pressedAlpha >= 0) {
			Drawable pressed = drawable.getConstantState().newDrawable().mutate();
			pressed.setAlpha(pressedAlpha);
			list.addState(new int[] { android.R.attr.state_pressed }, pressed);
		}
		if (disabledAlpha >= 0) {
			Drawable disabled = drawable.getConstantState().newDrawable().mutate();
			disabled.setAlpha(disabledAlpha);
			list.addState(new int[] { -android.R.attr.state_enabled }, disabled);
		}
		list.addState(new int[0], drawable);
		super.setImageDrawable(list);
	}

	/** Lays the colour over the image, as a mask. */
	public void setImageMaskColorId(int colorId) {
		setColorFilter(new android.graphics.PorterDuffColorFilter(skinConfig.getColor(getContext(), colorId),
				android.graphics.PorterDuff.Mode.SRC_ATOP));
	}

	/** Shows the drawable as is, outside the skin ids. */
	public void superSetImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
	}

	public void setImageNormalIds(int imageId) {
		skinConfig.setImage(255, imageId);
		skinConfig.apply(this);
	}

	public void setImageNormalIds(int imageId, int colorId) {
		skinConfig.setImage(255, imageId, colorId);
		skinConfig.apply(this);
	}

	public void setImageNormalIds(String imageName) {
		skinConfig.setImage(255, QBViewResource.getImageId(getContext(), imageName));
		skinConfig.apply(this);
	}

	public void setImageNormalIntIds(int imageId) {
		skinConfig.setImage(255, imageId);
		skinConfig.apply(this);
	}

	public void setImageNormalIntIds(int imageId, int colorId) {
		skinConfig.setImage(255, imageId, colorId);
		skinConfig.apply(this);
	}

	public void setImageName(String imageName) {
		skinConfig.setImage(255, QBViewResource.getImageId(getContext(), imageName));
		skinConfig.apply(this);
	}

	public void setImageNormalPressIds(int imageId, int colorId, int pressedImageId, int pressedColorId) {
		skinConfig.setImage(255, imageId, colorId, pressedImageId, pressedColorId);
		skinConfig.apply(this);
	}

	public void setImageNormalPressIntIds(int imageId, int colorId, int pressedImageId, int pressedColorId) {
		skinConfig.setImage(255, imageId, colorId, pressedImageId, pressedColorId);
		skinConfig.apply(this);
	}

	public void setImageNormalPressIntIds(int imageId, int colorId, int pressedImageId) {
		skinConfig.setImage(255, imageId, colorId, pressedImageId);
		skinConfig.apply(this);
	}

	public void setImageNormalPressDisableIntIds(int imageId, int colorId, int pressedImageId, int pressedColorId, int disabledImageId, int disabledAlpha) {
		skinConfig.setImage(disabledAlpha, imageId, colorId, pressedImageId, pressedColorId, disabledImageId);
		skinConfig.apply(this);
	}

	public void setImageNormalPressDisableIds(int imageId, int colorId, int pressedImageId, int pressedColorId, int disabledImageId, int disabledAlpha) {
		skinConfig.setImage(disabledAlpha, imageId, colorId, pressedImageId, pressedColorId, disabledImageId);
		skinConfig.apply(this);
	}

	public void setImageIds(int imageId, int colorId, int pressedImageId, int pressedColorId, int disabledImageId, int disabledAlpha) {
		skinConfig.setImage(disabledAlpha, imageId, colorId, pressedImageId, pressedColorId, disabledImageId);
		skinConfig.apply(this);
	}

	public void setImageNames(String imageName, int colorId, String pressedImageName, int pressedColorId) {
		skinConfig.setImage(255, QBViewResource.getImageId(getContext(), imageName), colorId, QBViewResource.getImageId(getContext(), pressedImageName), pressedColorId);
		skinConfig.apply(this);
	}

	public void setImageNames(String imageName, String colorName, int pressedImageId, String pressedColorName) {
		skinConfig.setImage(255, QBViewResource.getImageId(getContext(), imageName), QBViewResource.getId(getContext(), colorName, "color"), pressedImageId, QBViewResource.getId(getContext(), pressedColorName, "color"));
		skinConfig.apply(this);
	}

	public void setImageNames(String imageName, String colorName, String pressedImageName, int pressedColorId) {
		skinConfig.setImage(255, QBViewResource.getImageId(getContext(), imageName), QBViewResource.getId(getContext(), colorName, "color"), QBViewResource.getImageId(getContext(), pressedImageName), pressedColorId);
		skinConfig.apply(this);
	}
}
