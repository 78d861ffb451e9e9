package com.tencent.mtt.external.novel.afterread;

import com.tencent.mtt.external.novel.outhost.NovelInterfaceImpl;

/** Fixed values of the shelf. */
public class ShelfConstants {
	/** The store's recommendation page (on the module's server, NovelSettings.getServerUrl). */
	public static final String RECOMMEND_URL = NovelInterfaceImpl.getInstance().sContext.urlManager.buildUrl("/recommend", null);
}
