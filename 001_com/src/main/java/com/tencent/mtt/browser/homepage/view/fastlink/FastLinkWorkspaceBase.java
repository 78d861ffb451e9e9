package com.tencent.mtt.browser.homepage.view.fastlink;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * The fast-link workspace: its pages of links, and the listeners told when it changes.
 */
public abstract class FastLinkWorkspaceBase extends FrameLayout {
	/**
	 * Told when the links of the workspace changed.
	 */
	public interface Listener {
		default void onWorkspaceChanged() {
		}
	}

	/**
	 * Told of the workspace's moves: a fling, entering or leaving edit mode, a page selected.
	 */
	public interface WorkspaceListener {
		default void onFlingStart(int velocity) {
		}

		default void onFastLinkMode(boolean isOn) {
		}

		default void onPageSelected() {
		}
	}

	protected final ArrayList<Listener> listeners = new ArrayList<Listener>();
	protected final ArrayList<WorkspaceListener> workspaceListeners = new ArrayList<WorkspaceListener>();
	private boolean editMode = false;

	protected FastLinkWorkspaceBase(Context context) {
		super(context);
	}

	public void addListener(Listener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	public void addWorkspaceListener(WorkspaceListener listener) {
		if (!workspaceListeners.contains(listener))
			workspaceListeners.add(listener);
	}

	public void removeWorkspaceListener(WorkspaceListener listener) {
		workspaceListeners.remove(listener);
	}

	protected void notifyChanged() {
		for (Listener l : new ArrayList<Listener>(listeners))
			l.onWorkspaceChanged();
	}

	public void setEditMode(boolean on) {
		if (editMode != on) {
			editMode = on;
			for (WorkspaceListener l : new ArrayList<WorkspaceListener>(workspaceListeners))
				l.onFastLinkMode(on);
		}
	}

	public boolean isEditMode() {
		return editMode;
	}
}
