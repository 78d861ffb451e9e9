package com.tencent.mtt.search.data;

/**
 * One opening of the search panel, from start() to finish(); external is set when the panel was
 * opened from outside the browser window (widget, shortcut, notification).
 */
public class SearchSession {
	public final boolean external;
	private long startTime = 0;
	private long endTime = 0;

	public SearchSession(boolean external) {
		this.external = external;
	}

	public void start() {
		startTime = System.currentTimeMillis();
		endTime = 0;
	}

	public void finish() {
		if (startTime > 0 && endTime == 0) {
			endTime = System.currentTimeMillis();
		}
	}

	public boolean isActive() {
		return startTime > 0 && endTime == 0;
	}

	/** How long the session has lasted (until finish). */
	public long getDuration() {
		return startTime == 0 ? 0 : (endTime == 0 ? System.currentTimeMillis() : endTime) - startTime;
	}
}
