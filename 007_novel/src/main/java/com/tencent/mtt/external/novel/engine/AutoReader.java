package com.tencent.mtt.external.novel.engine;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mtt.external.novel.base.ui.AutoReadPanel;
import com.tencent.mtt.external.reader.IReader;

/**
 * Turns the reader's pages by itself at a speed of 1..10 (a page each (11 - speed) * 1.5 s).
 * Actions: 13 start, 14 stop, 15 pause, 16 resume, 17 a page was turned (the wait starts again),
 * 18 back a page, 19 forward a page.
 */
public class AutoReader {
	static final int MIN_SPEED = 1;
	static final int MAX_SPEED = 10;
	final IReader reader;
	final AutoReadPanel panel;
	final Handler handler = new Handler(Looper.getMainLooper());
	boolean active = false;
	boolean paused = false;
	int speed = 5;
	final Runnable turn = new Runnable() {
		@Override
		public void run() {
			if (active && !paused && reader != null)
				reader.doAction(17, null, null);
		}
	};

	public AutoReader(IReader reader, AutoReadPanel panel) {
		this.reader = reader;
		this.panel = panel;
	}

	long interval() {
		return (MAX_SPEED + 1 - speed) * 1500L;
	}

	void schedule() {
		handler.removeCallbacks(turn);
		if (active && !paused)
			handler.postDelayed(turn, interval());
	}

	public void handleAction(int action, boolean check) {
		switch (action) {
		case 13:
			active = true;
			paused = false;
			if (panel != null)
				panel.showSpeed(speed);
			break;
		case 14:
			active = false;
			paused = false;
			break;
		case 15:
			paused = true;
			break;
		case 16:
			paused = false;
			break;
		case 18:
			if (reader != null)
				reader.doAction(18, null, null);
			paused = false;
			break;
		case 19:
			if (reader != null)
				reader.doAction(17, null, null);
			paused = false;
			break;
		default:
			break;
		}
		schedule();
	}

	/** One step faster (up) or slower; true while the speed can go further that way. */
	public boolean changeSpeed(boolean up) {
		speed = Math.max(MIN_SPEED, Math.min(MAX_SPEED, speed + (up ? 1 : -1)));
		if (panel != null)
			panel.showSpeed(speed);
		schedule();
		return up ? speed < MAX_SPEED : speed > MIN_SPEED;
	}

	public int getSpeed() {
		return speed;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isPaused() {
		return paused;
	}

	/** While auto-read runs only its own turns change the page, unless it is paused. */
	public boolean canChangePage(boolean manual) {
		return !active || paused || !manual;
	}

	public void destroy() {
		active = false;
		handler.removeCallbacks(turn);
	}
}
