package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;

import com.tencent.mtt.uifw2.base.resource.SkinSwitchable;

/**
 * A RelativeLayout whose background follows the skin.
 * The skin setters take, state by state (normal, pressed, disabled), an image id and a colour id
 * (see QBViewResource); resource names stand for the ids of that name. A last int after the ids is
 * the alpha of the disabled look. Each setter shows the new look at once, and switchSkin shows it
 * again after a skin or day/night change.
 */
public class QBRelativeLayout extends android.widget.RelativeLayout implements SkinSwitchable, QBSkinnable {
	public final QBViewResource skinConfig;

	public QBRelativeLayout(Context context) {
		this(context, true);
	}

	public QBRelativeLayout(Context context, boolean useSkin) {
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

	private boolean clickAnimationEnabled;

	/** With the animation on, the layout shrinks a little while pressed. */
	public void setClickAnimationEnabled(boolean enabled) {
		clickAnimationEnabled = enabled;
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		if (clickAnimationEnabled) {
			animate().scaleX(pressed ? 0.95f : 1f).scaleY(pressed ? 0.95f : 1f).setDuration(100).start();
		}
	}
}
