package com.tencent.mtt.base.ui.notification;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.resource.ResourceUtils;

/**
 * A short tip over the app: a text or a view shown for a while at a position of the screen.
 * Durations 0 and 1 mean short and long; larger values are milliseconds.
 */
public class TipsNotification {
	private static int sShowDuration = 0;

	private final View content;
	private CharSequence text = "";
	private int gravity = android.view.Gravity.BOTTOM;
	private int xOffset = 0;
	private int yOffset = 0;

	public TipsNotification() {
		this(null);
	}

	public TipsNotification(View content) {
		this.content = content;
	}

	public static void setShowDuration(int duration) {
		sShowDuration = duration;
	}

	/** The Toast length for the duration set last. */
	static int toastLength() {
		if (sShowDuration == 1) {
			return Toast.LENGTH_LONG;
		}
		return sShowDuration > 1 && sShowDuration >= 3000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
	}

	public void setPosition(int gravity, int xOffset, int yOffset) {
		this.gravity = gravity;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}

	public void setTipText(int resId) {
		text = ResourceUtils.getText(resId);
	}

	public void setTipText(String text) {
		this.text = text == null ? "" : text;
	}

	/** Shows the tip (call on the main thread). */
	public void showTip() {
		Context context = AppContext.getContext();
		Toast toast;
		if (content != null) {
			toast = new Toast(context);
			toast.setView(content);
			toast.setDuration(toastLength());
		} else {
			toast = Toast.makeText(context, text, toastLength());
		}
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
	}
}
