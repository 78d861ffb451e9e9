package com.tencent.mtt.external.novel.engine;

import java.util.HashMap;

/** State of the novel module shared by its pages: the red points of the novel home's tabs. */
public class NovelEngine {
	private static NovelEngine sInstance;
	private final HashMap<Integer, String> tabRedPoints = new HashMap<Integer, String>();

	public static synchronized NovelEngine getInstance() {
		if (sInstance == null)
			sInstance = new NovelEngine();
		return sInstance;
	}

	/** Sets the red point of a tab ("0" clears it). */
	public synchronized void updateTabRedPoint(String value, int tab) {
		tabRedPoints.put(tab, value);
	}

	public synchronized String getTabRedPoint(int tab) {
		String v = tabRedPoints.get(tab);
		return v == null ? "0" : v;
	}
}
