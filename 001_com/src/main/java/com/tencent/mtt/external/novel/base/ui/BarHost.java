package com.tencent.mtt.external.novel.base.ui;

/** A page that shows the reading bars. */
public interface BarHost {
	/** Gets the clicks of the bars' buttons by button id. */
	interface Listener {
		void onToolbarClick(int id);
	}
}
