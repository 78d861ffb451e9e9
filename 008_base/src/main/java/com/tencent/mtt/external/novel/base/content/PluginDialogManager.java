package com.tencent.mtt.external.novel.base.content;

import android.content.DialogInterface;

import java.util.HashMap;

/** The plug-in download questions of a module, at most one a plug-in. */
public class PluginDialogManager {
	private final HashMap<String, PluginDialog> dialogs = new HashMap<String, PluginDialog>();

	public synchronized void dismissDialog(String pluginName) {
		PluginDialog dialog = dialogs.remove(pluginName);
		if (dialog != null)
			dialog.dismiss();
	}

	/** Asks in the window of the host view (the page container) whether to download the plug-in. */
	public synchronized void showDownloadDialog(final String pluginName, android.view.View host, DialogInterface.OnCancelListener onCancel,
			final DialogInterface.OnDismissListener onDismiss, PluginDialog.Callback callback) {
		final PluginDialog dialog = new PluginDialog(host.getContext(), pluginName, callback);
		dialog.getDialog().setOnCancelListener(onCancel);
		dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface di) {
				synchronized (PluginDialogManager.this) {
					if (dialogs.get(pluginName) == dialog)
						dialogs.remove(pluginName);
				}
				if (onDismiss != null)
					onDismiss.onDismiss(di);
			}
		});
		PluginDialog old = dialogs.put(pluginName, dialog);
		if (old != null)
			old.dismiss();
		dialog.show();
	}
}
