package com.tencent.mtt.browser.setting.theme;

/** Theme changes of the browser's pages: a forced update re-announces the current skin. */
public class ThemeManager {
	private static final ThemeManager instance = new ThemeManager();

	public static ThemeManager getInstance() {
		return instance;
	}

	/** Forces the windows and views to apply the theme again (type and name tell the change). */
	public void update(int type, String name, int flags) {
		SkinEventHub.getInstance().dispatchSkinApplied(type, name);
	}
}
