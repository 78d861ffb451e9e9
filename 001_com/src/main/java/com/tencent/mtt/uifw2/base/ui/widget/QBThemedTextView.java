/*
 * Adds nothing to QBTextView; the constructor only passes the context on.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;

/** A skinned text view. */
public class QBThemedTextView extends QBTextView {
	public QBThemedTextView(Context context) {
		super(context);
	}
}
