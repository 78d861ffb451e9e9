package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;

import com.tencent.mtt.uifw2.base.resource.SkinSwitchable;

/**
 * A View whose background follows the skin.
 * The skin setters take, state by state (normal, pressed, disabled), an image id and a colour id
 * (see QBViewResource); resource names stand for the ids of that name. A last int after the ids is
 * the alpha of the disabled look. Each setter shows the new look at once, and switchSkin shows it
 * again after a skin or day/night change.
 */
public class QBView extends android.view.View implements SkinSwitchable, QBSkinnable {
	public final QBViewResource skinConfig;

	public QBView(Context context) {
		this(context, true);
	}

	public QBView(Context context, boolean useSkin) {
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
}
