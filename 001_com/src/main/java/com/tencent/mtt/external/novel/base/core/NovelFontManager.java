package com.tencent.mtt.external.novel.base.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The fonts of the reading pages: the font the reader chose (name and id) and where a font of an
 * id is kept (files/novel/fonts/<id>.ttf, "" when it is not there).
 */
public class NovelFontManager {
	final SharedPreferences prefs;
	final File fontDir;

	public NovelFontManager(Context context, int appType) {
		prefs = context.getSharedPreferences("novel_fonts_" + appType, Context.MODE_PRIVATE);
		fontDir = new File(context.getFilesDir(), "novel/fonts");
	}

	/** { name, id } of the chosen font; { "", "" } for the book's own fonts. */
	public String[] getSelectedFont() {
		return new String[] { prefs.getString("font_name", ""), prefs.getString("font_id", "") };
	}

	public String getFontPath(String fontId) {
		File f = new File(fontDir, fontId + ".ttf");
		return f.exists() ? f.getPath() : "";
	}
}
