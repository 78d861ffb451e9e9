package com.tencent.mtt.base.ui.dialog.base;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/** Fits a dialog's window to the screen: full width at the bottom, or centred. */
public class DialogWindowHelper {
	public static void adjustWindow(Dialog dialog, boolean bottom) {
		Window w = dialog.getWindow();
		if (w == null) {
			return;
		}
		DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = bottom ? dm.widthPixels : Math.min(dm.widthPixels, dm.heightPixels);
		lp.gravity = bottom ? Gravity.BOTTOM : Gravity.CENTER;
		w.setAttributes(lp);
	}
}
