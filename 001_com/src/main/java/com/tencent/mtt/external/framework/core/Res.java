/*
 * Maps the native pages' string and drawable ids onto the app's generated R ids, so page code
 * reads them through the nested strings and drawables holders.
 */
package com.tencent.mtt.external.framework.core;

import com.tencent.mttkankan.R;

/**
 * Resource ids of the native pages.
 */
public class Res {
	public static class strings {
		public static final int homeShareText = R.string.home_share_text;
		public static final int homeShareTitle = R.string.home_share_title;
		public static final int homeShareDescription = R.string.home_share_description;
		public static final int homePageTitle = R.string.home_page_title;
	}

	public static class drawables {
		public static final int homeShareIcon = R.drawable.icon_share_large;
	}
}
