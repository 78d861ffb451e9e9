package com.tencent.mtt.browser.engine;

import com.tencent.mtt.browser.layer.MainFrame;
import com.tencent.mtt.browser.layer.TabWindowManager;

/**
 * The engine callbacks once the tab container exists: page events reach every tab window, not
 * only the current one.
 */
public class EngineEventHandler extends DefaultEngine {

	@Override
	public void onPause() {
		for (MainFrame w : TabWindowManager.getInstance().getWindows()) {
			w.pause();
		}
	}

	@Override
	public void onResume() {
		MainFrame current = currentWindow();
		if (current != null) {
			current.resume();
		}
	}

	@Override
	public void onDestroy() {
		for (MainFrame w : TabWindowManager.getInstance().getWindows()) {
			w.destroy();
		}
	}

	@Override
	public void dispatchEvent(int event) {
		super.dispatchEvent(event);
		if (event == 8) {
			for (MainFrame w : TabWindowManager.getInstance().getWindows()) {
				w.requestLayout();
			}
		}
	}
}
