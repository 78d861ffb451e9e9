package com.tencent.mtt.external.novel.base.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.external.reader.IReader;

/**
 * How a novel module shows text: page mode (7 scrolls vertically, others turn pages sideways),
 * night mode and the page colours; for the reading page also font size (1..21), line space
 * (8..12), skin (1..7: 2 night, 4 eye protection, 5 dark) and brightness. Kept in the module's
 * preferences; the reading page's setters take effect in the engine at once and are saved by
 * commit.
 */
public class ReaderSettings {
	public static final int PAGE_MODE_VERTICAL = 7;
	static final int DAY_BACKGROUND = 0xFFF6F1E7;
	static final int NIGHT_BACKGROUND = 0xFF1B1B1B;
	static final int DAY_TEXT = 0xFF333333;
	static final int NIGHT_TEXT = 0xFF7A7A7A;

	/** Page and text colours of skins 1..7. */
	static final int[] SKIN_BACKGROUNDS = { DAY_BACKGROUND, NIGHT_BACKGROUND, 0xFFE8E0CC, 0xFFCCE8CF, 0xFF2B2B2B, 0xFFF9E9E9, 0xFFE3EDF7 };
	static final int[] SKIN_TEXTS = { DAY_TEXT, NIGHT_TEXT, 0xFF3A3020, 0xFF27362A, 0xFF9A9A9A, 0xFF3D2C2C, 0xFF26323F };

	final SharedPreferences prefs;
	public int pageMode;
	public boolean nightMode;
	boolean changed = false;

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
		return nightMode ? NIGHT_BACKGROUND : getSkinBackgroundColor(getSkin(), bookId);
	}

	/** The content colour for mode 1 day or 2 night. */
	public int getContentColor(int mode, String bookId) {
		return mode == 2 ? NIGHT_BACKGROUND : DAY_BACKGROUND;
	}

	public int getTextColor() {
		return nightMode ? NIGHT_TEXT : DAY_TEXT;
	}

	public int getSwitchPageOption() {
		return pageMode;
	}

	/** Chapters cached ahead, in steps of five. */
	public int getCacheLevel() {
		return prefs.getInt("cache_level", 2);
	}

	public int getFontSize() {
		return prefs.getInt("font_size", 11);
	}

	public void setFontSize(int size) {
		prefs.edit().putInt("font_size", size).apply();
	}

	public int getSkin() {
		return prefs.getInt("skin", 1);
	}

	public void setSkin(int skin) {
		prefs.edit().putInt("skin", skin).apply();
		nightMode = skin == 2;
		prefs.edit().putBoolean("night_mode", nightMode).apply();
	}

	public int getLastDaySkin() {
		return prefs.getInt("last_day_skin", 1);
	}

	public void setLastDaySkin(int skin) {
		prefs.edit().putInt("last_day_skin", skin == 2 ? 1 : skin).apply();
	}

	public int getLineSpace() {
		return prefs.getInt("line_space", 10);
	}

	public void setLineSpace(int space) {
		prefs.edit().putInt("line_space", space).apply();
	}

	public boolean isCustomBrightness() {
		return prefs.getInt("brightness", -1) >= 0;
	}

	/** Window brightness 0..255, -1 for the system's. */
	public int getBrightness() {
		return prefs.getInt("brightness", -1);
	}

	/** The settings changed outside the reading page; the next commit writes them at once. */
	public void markChanged(boolean isChanged) {
		changed = isChanged;
	}

	/** Writes the settings now (sync) or in the background. */
	public void commit(boolean sync) {
		SharedPreferences.Editor editor = prefs.edit().putInt("page_mode", pageMode).putBoolean("night_mode", nightMode);
		if (sync || changed)
			editor.commit();
		else
			editor.apply();
		changed = false;
	}

	public int getSkinBackgroundColor(int skin, String bookId) {
		return SKIN_BACKGROUNDS[Math.max(1, Math.min(skin, SKIN_BACKGROUNDS.length)) - 1];
	}

	public int getTextColor(int skin) {
		return SKIN_TEXTS[Math.max(1, Math.min(skin, SKIN_TEXTS.length)) - 1];
	}

	public int getErrorBackgroundColor(String bookId) {
		return getBackgroundColor(bookId);
	}

	/**
	 * The reader's height: the height it was given (the page's height less its top margin), or
	 * for 0 the screen's height in the reading orientation.
	 */
	public int computeReaderHeight(IReader reader, int height, boolean portrait, String bookId) {
		if (height > 0)
			return height;
		android.util.DisplayMetrics dm = android.content.res.Resources.getSystem().getDisplayMetrics();
		return portrait ? Math.max(dm.widthPixels, dm.heightPixels) : Math.min(dm.widthPixels, dm.heightPixels);
	}

	/** Sends the page-turn option to the engine (7 scrolls, others turn sideways). */
	public void applySwitchPageOption(int option, IReader reader) {
		if (reader != null)
			reader.doAction(31, Integer.valueOf(option), null);
	}

	/** Sends the saved line space to a new engine; its caller sends the theme next. */
	public void initReader(IReader reader) {
		applyLineSpace(reader, getLineSpace());
	}

	/** Sends the page and text colours of the current skin to the engine (action 11). */
	public void applyTheme(IReader reader, String bookId) {
		if (reader != null)
			reader.doAction(11, Integer.valueOf(getBackgroundColor(bookId)), Integer.valueOf(nightMode ? NIGHT_TEXT : getTextColor(getSkin())));
	}

	/** Line space 8..12 is sent as (space - 6) * 4 px between lines (action 10). */
	public void applyLineSpace(IReader reader, int space) {
		if (reader != null)
			reader.doAction(10, Integer.valueOf((space - 6) * 4), null);
	}
}
