package com.tencent.mtt.browser.setting.theme;

import java.util.ArrayList;

/**
 * The layout theme of full-screen windows: 0, 5 and 6 follow how the window was entered, 3 forces
 * landscape-style mode 4 and 4 forces mode 3. Listeners re-apply their layout when it changes.
 */
public class ThemeSettings
{
	public interface Listener
	{
		void updateLayoutMode();
	}

	private static ThemeSettings sInstance;
	private final ArrayList<Listener> listeners = new ArrayList<Listener>();
	private int mode = 0;

	public static synchronized ThemeSettings getInstance()
	{
		if (sInstance == null)
			sInstance = new ThemeSettings();
		return sInstance;
	}

	public synchronized void addListener(Listener l)
	{
		if (l != null && !listeners.contains(l))
			listeners.add(l);
	}

	public synchronized void removeListener(Listener l)
	{
		listeners.remove(l);
	}

	public int getMode()
	{
		return mode;
	}

	public void setMode(int mode)
	{
		ArrayList<Listener> copy;
		synchronized (this) {
			if (this.mode == mode)
				return;
			this.mode = mode;
			copy = new ArrayList<Listener>(listeners);
		}
		for (Listener l : copy)
			l.updateLayoutMode();
	}
}
