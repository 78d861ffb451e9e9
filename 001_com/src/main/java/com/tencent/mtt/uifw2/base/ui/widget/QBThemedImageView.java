/*
 * Adds nothing to QBImageView; the constructor only passes the context on.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;

/** A skinned image view. */
public class QBThemedImageView extends QBImageView {
	public QBThemedImageView(Context context) {
		super(context);
	}
}
