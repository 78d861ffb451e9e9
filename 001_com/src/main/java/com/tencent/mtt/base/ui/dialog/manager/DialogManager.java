package com.tencent.mtt.base.ui.dialog.manager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.WindowManager;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The dialogs the app shows, by the activity they show over: for skin changes, screen changes and
 * closing them (all on exit, those of a window when it closes).
 */
public class DialogManager {
	private static final DialogManager sInstance = new DialogManager();
	private final HashMap<Activity, LinkedHashSet<ManagedDialog>> dialogs = new HashMap<Activity, LinkedHashSet<ManagedDialog>>();

	public static DialogManager getInstance() {
		return sInstance;
	}

	static Activity activityOf(Context c) {
		while (c instanceof ContextWrapper) {
			if (c instanceof Activity) {
				return (Activity) c;
			}
			c = ((ContextWrapper) c).getBaseContext();
		}
		return null;
	}

	public synchronized void add(Context context, ManagedDialog dialog) {
		Activity a = activityOf(context);
		LinkedHashSet<ManagedDialog> set = dialogs.get(a);
		if (set == null) {
			set = new LinkedHashSet<ManagedDialog>();
			dialogs.put(a, set);
		}
		set.add(dialog);
	}

	public synchronized void remove(ManagedDialog dialog) {
		Iterator<LinkedHashSet<ManagedDialog>> it = dialogs.values().iterator();
		while (it.hasNext()) {
			LinkedHashSet<ManagedDialog> set = it.next();
			set.remove(dialog);
			if (set.isEmpty()) {
				it.remove();
			}
		}
	}

	/** The dialogs over the activity (a copy), or null when it has none. */
	public synchronized Set<ManagedDialog> getDialogs(Activity activity) {
		LinkedHashSet<ManagedDialog> set = dialogs.get(activity);
		return set == null ? null : new LinkedHashSet<ManagedDialog>(set);
	}

	private synchronized Set<ManagedDialog> all() {
		LinkedHashSet<ManagedDialog> all = new LinkedHashSet<ManagedDialog>();
		for (LinkedHashSet<ManagedDialog> set : dialogs.values()) {
			all.addAll(set);
		}
		return all;
	}

	public boolean hasShowingDialog() {
		for (ManagedDialog d : all()) {
			if (d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasShowingDialog(boolean includePopups) {
		return hasShowingDialog();
	}

	/** Closes every dialog (including info ones when includeInfos). */
	public void closeDialogs(boolean includeInfos) {
		for (ManagedDialog d : all()) {
			if (d.isShowing()) {
				d.dismiss();
			}
		}
	}

	/** Closes the dialogs of a window that closed (those over the activity of its id). */
	public void onWindowClosed(int windowId) {
		Activity a = FunctionWindowManager.getInstance().getActivity(windowId);
		Set<ManagedDialog> set = a != null ? getDialogs(a) : null;
		if (set == null) {
			return;
		}
		for (ManagedDialog d : set) {
			if (d.isShowing()) {
				d.dismiss();
			}
		}
	}

	public void hidePopups() {
		closeDialogs(false);
	}

	public void prepareScreenChange(Activity activity) {
	}

	/** The screen size changed: the showing dialogs of the activity take the new width. */
	public void onScreenSizeChanged(int width, int height, Activity activity) {
		Set<ManagedDialog> set = getDialogs(activity);
		if (set == null) {
			return;
		}
		for (ManagedDialog d : set) {
			if (d.isShowing() && d.getWindow() != null) {
				WindowManager.LayoutParams lp = d.getWindow().getAttributes();
				if (lp.width > width) {
					lp.width = width;
					d.getWindow().setAttributes(lp);
				}
			}
		}
	}
}
