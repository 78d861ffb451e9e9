package com.tencent.mtt.external.novel.base.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * How a novel module shows text: page mode (7 scrolls vertically, others turn pages sideways),
 * night mode and the page colours. Kept in the module's preferences.
 */
public class ReaderSettings {
	public static final int PAGE_MODE_VERTICAL = 7;
	static final int DAY_BACKGROUND = 0xFFF6F1E7;
	static final int NIGHT_BACKGROUND = 0xFF1B1B1B;
	static final int DAY_TEXT = 0xFF333333;
	static final int NIGHT_TEXT = 0xFF7A7A7A;

	final SharedPreferences prefs;
	public int pageMode;
	public boolean nightMode;

	public ReaderSettings(Context context, int appType) {
		prefs = context.getSharedPreferences("novel_reader_" + appType, Context.MODE_PRIVATE);
		pageMode = prefs.getInt("page_mode", 1);
		nightMode = prefs.getBoolean("night_mode", false);
	}

	public void setPageMode(int mode) {
		pageMode = mode;
		prefs.edit().putInt("page_mode", mode).apply();
	}

	public void setNightMode(boolean night) {
		nightMode = night;
		prefs.edit().putBoolean("night_mode", night).apply();
	}

	/** The page background of a book (the same for every book). */
	public int getBackgroundColor(String bookId) {
		return nightMode ? NIGHT_BACKGROUND : DAY_BACKGROUND;
	}

	/** The content colour for mode 1 day or 2 night. */
	public int getContentColor(int mode, String bookId) {
		return mode == 2 ? NIGHT_BACKGROUND : DAY_BACKGROUND;
	}

	public int getTextColor() {
		return nightMode ? NIGHT_TEXT : DAY_TEXT;
	}
}
