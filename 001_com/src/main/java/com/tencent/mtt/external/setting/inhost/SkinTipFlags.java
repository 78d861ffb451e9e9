package com.tencent.mtt.external.setting.inhost;

/** What the skin page applied while it was open, for the tip shown after it closes. */
public class SkinTipFlags {
	public static boolean skinApplied = false;
	public static boolean wallpaperApplied = false;
}
