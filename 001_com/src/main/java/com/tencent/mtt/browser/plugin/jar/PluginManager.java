package com.tencent.mtt.browser.plugin.jar;

import java.util.ArrayList;

/**
 * The jar plug-ins that pages use (readers, feeds): which are running, and releasing them when
 * their window closes or another page opens.
 */
public class PluginManager {
	private static PluginManager sInstance;

	/** A running plug-in of a window. */
	public interface PluginEntry {
		int getWindowId();

		void release();
	}

	private final ArrayList<PluginEntry> running = new ArrayList<PluginEntry>();
	/** How many plug-ins of each kind ("img": image tools) are installed. */
	private final java.util.HashMap<String, Integer> installed = new java.util.HashMap<String, Integer>();

	public static synchronized boolean hasInstance() {
		return sInstance != null;
	}

	public static synchronized PluginManager getInstance() {
		if (sInstance == null) {
			sInstance = new PluginManager();
		}
		return sInstance;
	}

	public synchronized void setPluginCount(String kind, int count) {
		installed.put(kind, Integer.valueOf(count));
	}

	public synchronized int getPluginCount(String kind) {
		Integer n = installed.get(kind);
		return n == null ? 0 : n.intValue();
	}

	public synchronized void add(PluginEntry entry) {
		if (entry != null && !running.contains(entry)) {
			running.add(entry);
		}
	}

	public synchronized void releaseAll() {
		for (PluginEntry e : new ArrayList<PluginEntry>(running)) {
			e.release();
		}
		running.clear();
	}

	public synchronized void onWindowClosed(int windowId) {
		for (PluginEntry e : new ArrayList<PluginEntry>(running)) {
			if (e.getWindowId() == windowId) {
				e.release();
				running.remove(e);
			}
		}
	}

	/** The page tool box (find in page, translation, saving) of the tool box part. */
	public interface ToolBox {
		void show();
	}

	public ToolBox getToolBox() {
		return new ToolBox() {
			@Override
			public void show() {
				com.tencent.mtt.external.pagetoolbox.inhost.PageToolBoxProxy.getInstance().showToolBox();
			}
		};
	}

	public void onShutdown() {
		releaseAll();
	}
}
