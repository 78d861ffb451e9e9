package com.tencent.mtt.browser.menu;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

/**
 * The short cover shown while the browser switches between night and day: it fades the screen
 * to the new mode's colour, asks the callback to switch, and goes when the switch is done (at
 * once, or when the page that switches itself says so).
 */
public class SkinSwitchDialog extends Dialog implements SkinChangeListener {

	public interface SwitchCallback {
		void onSwitch(SkinSwitchDialog dialog);
	}

	private final SwitchCallback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable dismissTask = new Runnable() {
		@Override
		public void run() {
			if (isShowing()) {
				dismiss();
			}
		}
	};

	public SkinSwitchDialog(Activity activity, boolean fromNight, SwitchCallback callback, int themeStyle) {
		super(activity, themeStyle);
		this.callback = callback;
	}

	/** Covers the screen in the colour of the mode switched to, then switches. */
	public void show(boolean fromNight) {
		Window w = getWindow();
		if (w != null) {
			w.setBackgroundDrawable(new ColorDrawable(fromNight ? Color.WHITE : Color.BLACK));
		}
		show();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSwitch(SkinSwitchDialog.this);
				}
			}
		});
	}

	/** The switch is made; a page that switches itself ends the cover (at the latest in 2 s). */
	public void finishSwitch(boolean waitForPage) {
		handler.postDelayed(dismissTask, waitForPage ? 2000 : 300);
	}

	@Override
	public void onSkinChangeFinished() {
		handler.removeCallbacks(dismissTask);
		handler.post(dismissTask);
	}
}
