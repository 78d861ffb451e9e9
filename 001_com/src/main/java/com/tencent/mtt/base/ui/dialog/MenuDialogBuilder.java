package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

/** Builds a MenuDialog over the activity in front. */
public class MenuDialogBuilder {
	private String[] items;
	private Bitmap[] icons;
	private int cancelIndex = -1;

	public void setItems(String[] items) {
		this.items = items;
	}

	public void setIcons(Bitmap[] icons) {
		this.icons = icons;
	}

	public void setCancelIndex(int index) {
		cancelIndex = index;
	}

	/** The dialog, or null when no activity is in front. */
	public MenuDialog create() {
		Context c = FunctionWindowManager.getInstance().getCurrentActivity();
		return c == null ? null : new MenuDialog(c, items, icons, cancelIndex);
	}
}
