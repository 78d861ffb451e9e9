package com.tencent.mtt.browser.layer;

import android.webkit.ValueCallback;

/**
 * A page's request that the user chooses (e.g. whether its blocked pop-up windows open).
 */
public class ChooserRequest {

	/** Pop-up windows a page tried to open: how many were blocked, whether the block can be undone, and the answer's callback (true: undo). */
	public static class Info {
		public int blockedCount;
		public boolean undoable;
		public ValueCallback<Boolean> callback;
	}
}
