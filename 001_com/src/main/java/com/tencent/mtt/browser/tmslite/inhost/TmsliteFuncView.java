package com.tencent.mtt.browser.tmslite.inhost;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A view of the security-scan module: a frame with a centred line of text that tells what the
 * view is for. The scan engine itself is not part of the browser.
 */
public abstract class TmsliteFuncView extends FrameLayout {
	protected final TextView textView;

	public TmsliteFuncView(Context context, String text) {
		super(context);
		textView = new TextView(context);
		textView.setText(text);
		textView.setGravity(Gravity.CENTER);
		addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
