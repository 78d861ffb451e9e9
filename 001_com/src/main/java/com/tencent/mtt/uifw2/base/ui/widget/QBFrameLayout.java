package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.mtt.uifw2.base.resource.SkinSwitchable;

/**
 * A FrameLayout whose background follows the skin.
 * The skin setters take, state by state (normal, pressed, disabled), an image id and a colour id
 * (see QBViewResource); resource names stand for the ids of that name. A last int after the ids is
 * the alpha of the disabled look. Each setter shows the new look at once, and switchSkin shows it
 * again after a skin or day/night change.
 */
public class QBFrameLayout extends android.widget.FrameLayout implements SkinSwitchable {
	public final QBViewResource skinConfig;

	public QBFrameLayout(Context context) {
		this(context, true);
	}

	public QBFrameLayout(Context context, boolean useSkin) {
		super(context);
		skinConfig = new QBViewResource(useSkin);
	}

	public QBFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		skinConfig = new QBViewResource(true);
	}

	@Override
	public void switchSkin() {
		skinConfig.switchSkin(this);
	}

	/** Tells whether the skin or day/night mode changed since this view's look was last applied. */
	public final SkinHelper skinHelper = new SkinHelper();

	public class SkinHelper {
		private boolean appliedDayMode = com.tencent.mtt.uifw2.QBUIAppEngine.sIsDayMode;

		public boolean isPending() {
			return appliedDayMode != com.tencent.mtt.uifw2.QBUIAppEngine.sIsDayMode;
		}

		/** Applies this view's skin look now. */
		public void apply() {
			skinConfig.apply(QBFrameLayout.this);
		}

		/** Records the current mode as applied. */
		public void reset() {
			appliedDayMode = com.tencent.mtt.uifw2.QBUIAppEngine.sIsDayMode;
		}
	}

	public void applySkin() {
		switchSkin();
	}

	/** Makes the background half or fully see-through: 0 to 255. */
	public void setBackgroundAlpha(int alpha) {
		if (getBackground() != null) {
			getBackground().mutate().setAlpha(alpha);
		}
	}

	public void setBackgroundImage(int imageId, int colorId) {
		setBackgroundNormalIds(imageId, colorId);
	}

	/** At night, darken this view's skin look (see QBViewResource). */
	public void setUseMaskForNightMode(boolean use) {
		skinConfig.useMaskForNightMode = use;
		skinConfig.apply(this);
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
}
