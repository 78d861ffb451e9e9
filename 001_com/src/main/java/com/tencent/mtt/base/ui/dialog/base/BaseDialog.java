package com.tencent.mtt.base.ui.dialog.base;

import android.app.Dialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.mtt.base.ui.dialog.manager.DialogManager;
import com.tencent.mtt.base.ui.dialog.manager.ManagedDialog;

/**
 * The app's dialog base: an android.app.Dialog that hears configuration changes while it shows
 * (onConfigChange) and is known to DialogManager meanwhile. Used on its own it is a waiting dialog: a spinner or an icon beside a text,
 * which can turn into a result (showResult) once the work is done.
 */
public class BaseDialog extends Dialog implements ManagedDialog {
	/** The dialog's context and a main-thread handler, for subclasses (Dialog keeps its own private). */
	protected final Context mContext;
	protected final Handler mHandler = new Handler(Looper.getMainLooper());
	/** In night mode the dialog is shown dimmed; dialogs that draw night colours of their own turn this off. */
	protected boolean mNeedNightModeMask = true;
	private LinearLayout waitLayout;
	private ProgressBar progressBar;
	private ImageView iconView;
	private TextView textView;
	private boolean listening = false;

	private final ComponentCallbacks configCallbacks = new ComponentCallbacks() {
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			onConfigChange();
		}

		@Override
		public void onLowMemory() {
		}
	};

	public BaseDialog(Context context) {
		super(context);
		mContext = getContext();
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		mContext = getContext();
	}

	/** Called when the configuration (orientation, size) changed while the dialog shows. */
	public void onConfigChange() {
	}

	public void onSkinChanged() {
	}

	public void onSwitchSkin() {
	}

	@Override
	public void show() {
		if (!listening) {
			getContext().getApplicationContext().registerComponentCallbacks(configCallbacks);
			listening = true;
		}
		DialogManager.getInstance().add(getContext(), this);
		if (mNeedNightModeMask && getWindow() != null
				&& com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper.getInstance().isNightMode()) {
			getWindow().getDecorView().setAlpha(0.8f);
		}
		super.show();
	}

	@Override
	public void dismiss() {
		if (listening) {
			getContext().getApplicationContext().unregisterComponentCallbacks(configCallbacks);
			listening = false;
		}
		DialogManager.getInstance().remove(this);
		super.dismiss();
	}

	private void ensureWaitLayout() {
		if (waitLayout != null) {
			return;
		}
		Context c = getContext();
		waitLayout = new LinearLayout(c);
		waitLayout.setOrientation(LinearLayout.HORIZONTAL);
		waitLayout.setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) (16 * c.getResources().getDisplayMetrics().density);
		waitLayout.setPadding(pad, pad, pad, pad);
		progressBar = new ProgressBar(c);
		iconView = new ImageView(c);
		iconView.setVisibility(View.GONE);
		textView = new TextView(c);
		textView.setPadding(pad, 0, 0, 0);
		waitLayout.addView(progressBar);
		waitLayout.addView(iconView);
		waitLayout.addView(textView);
		setContentView(waitLayout);
	}

	/** Waiting state: the spinner (or the icon, when given) beside the text. */
	public void setIconAndText(Drawable icon, String text) {
		ensureWaitLayout();
		iconView.setImageDrawable(icon);
		iconView.setVisibility(icon != null ? View.VISIBLE : View.GONE);
		progressBar.setVisibility(icon != null ? View.GONE : View.VISIBLE);
		textView.setText(text);
	}

	/** The content shown when the work is done (see showResult). */
	public void setContent(Drawable icon, String text) {
		ensureWaitLayout();
		iconView.setImageDrawable(icon);
		textView.setText(text);
	}

	/** A modal dialog is closed neither by back nor by touches outside. */
	public void setModal(boolean modal) {
		setCancelable(!modal);
		setCanceledOnTouchOutside(!modal);
	}

	public void stopProgress() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	public void stopLoading() {
		stopProgress();
	}

	/** Replaces the spinner by the result icon. */
	public void showResult() {
		ensureWaitLayout();
		stopProgress();
		iconView.setVisibility(iconView.getDrawable() != null ? View.VISIBLE : View.GONE);
	}
}
