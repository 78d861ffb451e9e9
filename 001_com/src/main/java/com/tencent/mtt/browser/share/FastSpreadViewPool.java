package com.tencent.mtt.browser.share;

/**
 * The views of the fast-spread (device to device) list.
 */
public class FastSpreadViewPool {

	/** An entry added to the list: told when the user picks it. */
	public interface ViewPoolListener {
		void onItemClick(int position);
	}
}
