package com.tencent.mtt.uifw2.base.resource;

import android.content.res.Resources;
import android.util.TypedValue;

/** Sizes of the framework's texts, in pixels of this screen. */
public final class QBResources {
	private QBResources() {
	}

	public static final class Dimens {
		private Dimens() {
		}

		/** The normal text size, 16sp. */
		public static final float TEXT_SIZE_NORMAL = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				Resources.getSystem().getDisplayMetrics());
	}
}
