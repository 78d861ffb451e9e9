package com.tencent.mtt.uifw2.base.resource.dimens;

import com.tencent.mtt.uifw2.base.resource.DensityUtils;

/** Offsets of the badges drawn at a toolbar icon's top right, in pixels of this screen. */
public final class QBDimens {
	private QBDimens() {
	}

	/** How far a plain red dot sits from the icon's top. */
	public static final int topRightDotOffset = DensityUtils.dp2px(2);
	/** How far a badge with a number sits from the icon's top. */
	public static final int topRightTextOffset = DensityUtils.dp2px(4);
}
