package com.tencent.mtt.base.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A skin of the browser: its name, its type (0 the default, 1 night, 2 light wallpaper, 3 dark
 * wallpaper, 4 an installed skin file), its file and the background it draws.
 */
public abstract class Skin {
	protected final Context context;
	protected String name = "";
	protected String path = "";
	protected int type = 0;

	protected Skin(Context context) {
		this.context = context;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public String getFilePath() {
		return path;
	}

	/** The preview image of the skin (next to its file), "" when it has none. */
	public String getThumbPath() {
		return path == null || path.length() == 0 ? "" : path + ".thumb.png";
	}

	/** The background the skin draws behind the browser's content. */
	public abstract Drawable getDrawable();
}
