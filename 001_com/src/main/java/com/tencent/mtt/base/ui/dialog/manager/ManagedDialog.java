package com.tencent.mtt.base.ui.dialog.manager;

import android.view.Window;

/** A dialog DialogManager keeps track of while it shows. */
public interface ManagedDialog {
	boolean isShowing();

	Window getWindow();

	void dismiss();

	/** The skin changed (called whether or not the dialog shows). */
	void onSkinChanged();

	/** The skin changed while the dialog shows: it applies the new skin to its views. */
	void onSwitchSkin();
}
