package com.tencent.mtt.external.search.ui.res;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class SearchDimens {
	public static final int inputBarHeight = com.tencent.mttkankan.R.dimen.inputBarHeight;
}
