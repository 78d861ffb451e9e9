/*
 * Static helpers for skin packages. They find or create the skins directory under the data
 * directory and copy bundled .qbs assets into it as .apk files. They load a package through the
 * shared SkinAssets instance into a SkinResources or a ViewPool, and report failures to
 * StatManager. getSkinDir fills the cached skinDir and skinDirPath, which getWallpaperCustomDir
 * and getSkinApkPath depend on. skinMd5s records which skins were verified or written in this
 * process, so later version checks can skip hashing.
 */
package com.tencent.mtt.base.resource;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ConfigUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 皮肤相关的工具类，提供皮肤资源加载的实现
 * 
 */
public final class SkinUtils {

	final static public String hostPackageName = AppContext.getContext().getPackageName();

	/**
	 * Builds a new Resources over the same assets, metrics and configuration. It returns null if
	 * the context has none, and returns the context's own object if the constructor throws.
	 */
	public static Resources copyResources(Context context) {
		Resources ret = null;

		Resources resources = context.getResources();
		if (resources == null) {
			ret = null;
		} else {
			try {
				ret = new Resources(resources.getAssets(), resources
						.getDisplayMetrics(), resources.getConfiguration() );
			} catch (Exception e) {
				// fall back to the context's own resources
				ret = resources;
			}
		}
		return ret;
	}

	/**
	 * A null path or any Throwable gives null without a report, unlike loadPluginResources.
	 */
	public static ViewPool loadSkinResources(Context context, String apkFile) {
		ViewPool resources = null;
		try {
			if (apkFile != null) {
				SkinAssets assets = SkinAssets.getInstance();
				assets.load(apkFile  );

				resources = new ViewPool(assets.assets, context.getResources()
						.getDisplayMetrics(), context.getResources().getConfiguration(), context.getResources() );
			}
		} catch (Throwable e) {
		}

		return resources;
	}

	private static String skinDirPath;

	private static File skinDir;

	/**
	 * Maps a skin name to the MD5 hex of its asset; an entry means this process has already
	 * verified or written that skin.
	 */
	private final static HashMap<String, String> skinMd5s = new HashMap<String, String>();

	public static File getWallpaperCustomDir() {
		if (skinDir == null) {
			// skinDir is set only as a side effect of getSkinDir.
			getSkinDir();
		}
		return FileUtils.createDir(skinDir, "wallpaper_custom");
	}

	public static void reportLoadError(Throwable e, String skinName) {
		HashMap<String, String> data = new HashMap<String, String>();

		data.put("error_stack", StatManager.getStackTrace(e));
		data.put("skin_name", skinName);
		StatManager.getInstance().reportEvent("MTT_SKIN_LOAD_ERROR", data);
	}

	/**
	 * A missing file is always copied. An existing file is hash-checked only when checkVersion is
	 * true and no MD5 is recorded, and otherwise it is kept and true is returned. For example, a
	 * first call with the file present compares the asset MD5 with the file MD5. If they are equal
	 * it records the hash and returns; if not, it deletes the file and copies again.
	 */
	static public boolean extractSkin(Context context, String skinName,
			boolean checkVersion) {
		boolean result = true;
		if (context == null || TextUtils.isEmpty(skinName)) {
			return false;
		}

		String skinApk = getSkinApkPath(skinName);
		File skinDest = new File(skinApk);

		boolean skinExist = skinDest.exists();
		if (checkVersion && skinExist) {
			String etag = skinMd5s.get(skinName);
			if (etag == null) {
				checkVersion = true;
			} else {
				checkVersion = false;
			}
		} else {
			checkVersion = false;
		}
		boolean needExtract = skinExist ? checkVersion : true;
		if (!needExtract) {
			return true;
		}

		String assetsFilePath = "skin" + File.separator + skinName + ".qbs";
		InputStream input = null;
		FileOutputStream output = null;
		try {
			try {
				input = context.getAssets().open(assetsFilePath);
				// Hashing reads the asset stream to its end, and reset rewinds it so the same
				// stream can be copied.
				String etag = ByteUtils.byteToHexString(Md5Utils.getMD5(input));
				if (checkVersion) {
					String skinMd5 = Md5Utils.getMD5(skinDest);
					if (TextUtils.equals(etag, skinMd5)) {
						skinMd5s.put(skinName, etag);
						return result;
					} else {
						skinDest.delete();
					}
				}
				input.reset();
				// The data is written to a .tmp file first and renamed afterwards, so a partial
				// copy never carries the final name. A failed rename returns false and records no
				// MD5.
				String tempPath = skinApk + ".tmp";
				File tempFile = new File(tempPath);
				tempFile.delete();
				output = new FileOutputStream(tempFile);

				int cnt = 0;
				byte[] buffer = new byte[32768];
				while ((cnt = input.read(buffer)) != -1) {
					output.write(buffer, 0, cnt);
				}
				output.flush();
				result = tempFile.renameTo(skinDest);
				if (result) {
					skinMd5s.put(skinName, etag);
				}

				return result;
			} catch (Exception e) {
				result = false;
				reportLoadError(e, skinName);
			} finally {
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
					}
				}
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						reportLoadError(e, skinName);
					}
				}
			}
		} catch (Throwable e) {
			// any other failure, also while closing or reporting, counts as a failed extraction
			reportLoadError(e, skinName);
			result = false;
		}

		return result;
	}

	public static final boolean isApkFile(String path) {
		return path != null && path.endsWith(".apk");
	}

	public static final boolean isQbsFile(String path) {
		return path != null && path.endsWith(".qbs");
	}

	/**
	 * A path that does not exist returns null without a report; load failures are reported with
	 * the full path in place of the skin name.
	 */
	static public Resources loadPluginResources(Context context, String apkFile) {
		SkinResources resources = null;
		if ((new File(apkFile)).exists()) {
			try {
				SkinAssets assets = SkinAssets.getInstance();
				assets.load(apkFile  );

				resources = new SkinResources(assets.assets, context
						.getResources().getDisplayMetrics(), context
						.getResources().getConfiguration() );
			} catch (Throwable e) {
				reportLoadError(e, apkFile);
			}
		}
		return resources;
	}

	public static File getSkinWebDir() {
		return FileUtils.createDir(ConfigUtils2.getDataDir(), "skinweb_6");
	}

	/**
	 * Created lazily on the first call; if createDir returns null, the path stays null and the
	 * next call tries again.
	 */
	public static String getSkinDir() {
		if (skinDirPath == null) {
			skinDir = FileUtils.createDir(ConfigUtils2.getDataDir(), "skins");
			if (skinDir != null) {
				skinDirPath = skinDir.getAbsolutePath();
			}
		}
		return skinDirPath;
	}

	/**
	 * These four names count as default skins.
	 */
	public static boolean isDefaultSkin(String skin) {
		return TextUtils.equals(skin, "lsjd")
				|| TextUtils.equals(skin, "night_mode")
				|| TextUtils.equals(skin, "wallpaper_dark")
				|| TextUtils.equals(skin, "wallpaper_light");
	}

	/**
	 * For example, skin "a" gives the skins directory, then a separator, then "a.apk".
	 */
	public static String getSkinApkPath(String skin) {
		return new StringBuilder(getSkinDir()).append(File.separator)
				.append(skin).append(".apk").toString();
	}

	/** A skin to install: an existing .apk or .qbs file. */
	public static boolean checkSourceFile(String path) {
		return path != null && (isApkFile(path) || isQbsFile(path)) && new File(path).isFile();
	}

	/** Where a skin is installed: an .apk inside the skins directory. */
	public static boolean checkTargetFile(String path) {
		String dir = getSkinDir();
		// The separator must follow the directory, so a sibling path such as "skins2/x.apk" is
		// rejected.
		return path != null && dir != null && isApkFile(path) && path.startsWith(dir + File.separator);
	}
}
