/*
 * Shows a share's progress in a dialog whose views the constructor builds in code: a title, a
 * horizontal 0..100 progress bar, a Cancel button and a Retry button hidden until failure. The
 * share drives it through updateProgress. Cancel and Retry report back through the
 * ShareDialogListener given to setListener, which may be left unset.
 */
package com.tencent.mtt.browser.share.export.notify;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.external.res.StringRes;

/**
 * The dialog of a share in progress: the item's title, a progress bar, Cancel, and Retry once it
 * has failed (progress -1).
 */
public class ShareDialog extends Dialog {

	public interface ShareDialogListener {
		void onConfirm();

		void onCancel();

		void onRetry();
	}

	private final ProgressBar progressBar;
	private final TextView titleView;
	private final Button retryButton;
	private ShareDialogListener listener;

	public ShareDialog(Activity activity, ShareData shareData) {
		super(activity);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		// 16 dp of padding in pixels: at density 2.0 this is 32 px, and the cast drops any
		// fraction.
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		titleView = new TextView(activity);
		titleView.setText(shareData == null ? null : shareData.getTitle());
		layout.addView(titleView);
		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		layout.addView(progressBar);
		LinearLayout buttons = new LinearLayout(activity);
		Button cancel = new Button(activity);
		cancel.setText(StringRes.dialogCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelShare();
			}
		});
		buttons.addView(cancel);
		retryButton = new Button(activity);
		// Retry is labelled with the confirm string, not a retry string of its own.
		retryButton.setText(StringRes.dialogConfirm);
		retryButton.setVisibility(View.GONE);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRetry();
				}
			}
		});
		buttons.addView(retryButton);
		layout.addView(buttons);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}

	public void setListener(ShareDialogListener listener) {
		this.listener = listener;
	}

	/** 0..100 is the progress; -1 marks the share failed. */
	public void updateProgress(int progress, String title) {
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		// Failure replaces the title set just above, even a non-empty one, with the failed text;
		// the bar keeps its last value.
		if (progress < 0) {
			titleView.setText(StringRes.shareStatusFailed);
			retryButton.setVisibility(View.VISIBLE);
		} else {
			// Values above 100 are capped, so 150 shows as 100; any later non-negative update
			// hides Retry again.
			progressBar.setProgress(Math.min(progress, 100));
			retryButton.setVisibility(View.GONE);
		}
	}

	public void cancelShare() {
		// The dialog is closed before the listener hears of the cancel; close does nothing when
		// the dialog is not showing, so a second call has no effect.
		close();
		if (listener != null) {
			listener.onCancel();
		}
	}

	public void close() {
		if (isShowing()) {
			dismiss();
		}
	}
}
