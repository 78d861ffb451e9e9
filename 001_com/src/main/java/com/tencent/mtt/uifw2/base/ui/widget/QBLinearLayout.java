package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;

import com.tencent.mtt.uifw2.base.resource.SkinSwitchable;

/**
 * A LinearLayout whose background follows the skin.
 * The skin setters take, state by state (normal, pressed, disabled), an image id and a colour id
 * (see QBViewResource); resource names stand for the ids of that name. A last int after the ids is
 * the alpha of the disabled look. Each setter shows the new look at once, and switchSkin shows it
 * again after a skin or day/night change.
 */
public class QBLinearLayout extends android.widget.LinearLayout implements SkinSwitchable, QBSkinnable {
	public final QBViewResource skinConfig;

	public QBLinearLayout(Context context) {
		this(context, true);
	}

	public QBLinearLayout(Context context, boolean useSkin) {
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

	/** With the state on, the background shows its pressed look while the layout is pressed. */
	public void setBackgroundStateEnabled(boolean enabled) {
		setClickable(enabled);
	}
}
