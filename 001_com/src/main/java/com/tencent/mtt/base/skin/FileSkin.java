package com.tencent.mtt.base.skin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.base.resource.SkinUtils;
import com.tencent.mtt.base.resource.ViewPool;
import com.tencent.common.utils.FileUtils;

import java.io.File;

/**
 * A skin from a file: an installed skin APK (its background drawable) or a wallpaper picture
 * (setBitmap, saved in the custom wallpaper directory when asked).
 */
public class FileSkin extends Skin {
	static final String BACKGROUND = "theme_func_content_image_bkg_normal";
	private Bitmap bitmap;
	private ViewPool viewPool;
	/** The skin package the skin was made with; setPath("") (the night skin) leaves it. */
	private final String apkPath;

	public FileSkin(Context context, String apkPath) {
		super(context);
		path = apkPath == null ? "" : apkPath;
		this.apkPath = path;
		type = 4;
		name = path.length() == 0 ? "" : new File(path).getName().replaceAll("\\.apk$", "");
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path == null ? "" : path;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** The wallpaper picture; with save it is also written to the custom wallpaper directory. */
	public void setBitmap(Bitmap bitmap, boolean save) {
		this.bitmap = bitmap;
		if (save && bitmap != null) {
			File f = new File(SkinUtils.getWallpaperCustomDir(), BACKGROUND + ".png");
			FileUtils.saveImage(f, bitmap, Bitmap.CompressFormat.PNG);
			path = f.getAbsolutePath();
		}
	}

	/** A wallpaper with its picture, or a skin whose file exists. */
	public boolean isValid() {
		return bitmap != null || (path.length() > 0 && new File(path).isFile());
	}

	/** The skin APK's resources (loaded on first use), or null for a wallpaper or a missing file. */
	public synchronized ViewPool getViewPool() {
		String file = path.length() > 0 ? path : apkPath;
		if (viewPool == null && file.length() > 0 && new File(file).isFile()) {
			viewPool = SkinUtils.loadSkinResources(context, file);
		}
		return viewPool;
	}

	@Override
	public Drawable getDrawable() {
		if (bitmap != null) {
			return new BitmapDrawable(context.getResources(), bitmap);
		}
		if (path.length() == 0 || !new File(path).isFile()) {
			return null;
		}
		Resources res = SkinUtils.loadPluginResources(context, path);
		if (res == null) {
			return null;
		}
		String pkg = context.getPackageName();
		int id = res.getIdentifier(BACKGROUND, "drawable", pkg);
		return id == 0 ? null : res.getDrawable(id, null);
	}
}
