/*
 * An abstract view group with skin use on, whose look and whose skinnable children are set again
 * on each switchSkin through its skin ids.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;

import com.tencent.mtt.uifw2.base.resource.SkinSwitchable;

public abstract class QBViewGroup extends android.view.ViewGroup implements SkinSwitchable {
	public final QBViewResource skinConfig;

	public QBViewGroup(Context context) {
		super(context);
		skinConfig = new QBViewResource(true);
	}

	@Override
	public void switchSkin() {
		skinConfig.switchSkin(this);
	}
}
