package com.tencent.mtt.external.novel.base.content;

import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mtt.external.res.StringRes;

/**
 * How the shelf of a content provider looks: the own shelf (cp 0) has the menu and banners, a
 * partner's shelf (cp 18001) shows that partner's books without them.
 */
public class ShelfConfig {
	public static final int PARTNER_CP_ID = 18001;

	public boolean menuEnabled = true;
	public boolean bannerEnabled = true;
	public int titleResId = StringRes.novel_shelf;
	/** Address of the shelf page on the module's server (a path). */
	public String homeUrl = "/shelf";
	public int titleBarStyle = 0;

	public static ShelfConfig get(NovelContext context, int userCpId) {
		ShelfConfig c = new ShelfConfig();
		if (userCpId == PARTNER_CP_ID) {
			c.menuEnabled = false;
			c.bannerEnabled = false;
			c.homeUrl = "/shelf?cp=" + userCpId;
			c.titleBarStyle = 1;
		}
		return c;
	}
}
