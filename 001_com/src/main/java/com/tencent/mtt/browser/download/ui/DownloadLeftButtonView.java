/*
 * A frame with a spinner and a text label, both centred, of which one shows at a time.
 * startLoading shows the spinner and hides the label, stopLoading does the reverse, and the public
 * loading field records which of the two states is on.
 */
package com.tencent.mtt.browser.download.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The download window's title-bar button: a small spinner while the list loads, otherwise the
 * button's mode (6: "clear all").
 */
public class DownloadLeftButtonView extends FrameLayout
{
	public boolean loading = false;
	byte mode;
	final ProgressBar spinner;
	final TextView label;

	public DownloadLeftButtonView(Context context) {
		super(context);
		spinner = new ProgressBar(context);
		spinner.setIndeterminate(true);
		// The spinner starts hidden and the label shown, which matches loading starting as false.
		spinner.setVisibility(View.GONE);
		addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		label = new TextView(context);
		addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public void startLoading() {
		loading = true;
		spinner.setVisibility(View.VISIBLE);
		label.setVisibility(View.GONE);
	}

	public void stopLoading() {
		loading = false;
		spinner.setVisibility(View.GONE);
		label.setVisibility(View.VISIBLE);
	}
}
