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
public class QBFrameLayout extends android.widget.FrameLayout implements SkinSwitchable, QBSkinnable {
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
	public QBViewResource getSkinConfig() {
		return skinConfig;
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
}
