/*
 * Resolves the app's folders and classifies files for the browser's file and download screens.
 * Most paths start from the application context given by AppContext, and folders are created on
 * demand by dir, so callers can write into them right away. Download, Pictures and their
 * subfolders sit under getRootDir, which is external storage when the app has an external files
 * directory and internal files otherwise. An image URL maps to one file name that is shared by the
 * temporary cache folder and the saved-images folder, which lets saveFromCache and isImageSaved
 * pair the two copies. Config streams prefer a file in the config folder over the asset of the
 * same name, and the Properties loaders close every stream they open.
 */
package com.tencent.mtt.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.QSize;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mttkankan.R;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * The app's directories (data, config, download, images, skins), file-name rules and small file
 * helpers. PathUtils, ConfigUtils and StorageUtils are this class.
 */
public class ConfigUtils2 {
	/** Set by the settings: the key of the chosen download storage. */
	public static int downloadKey = 0;
	/** Set by the download manager: the chosen storage (0 internal, 1 external). */
	public static int storageSetting = 0;

	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes; isLowStorage compares free space on the root against
	 * it, and isUpdateAllowed follows that answer.
	 */
	static final long LOW_STORAGE_BYTES = 10L * 1024 * 1024;

	/**
	 * These tables are compared with the lower-cased extension from getFileExtension, so entries
	 * must be lower case and have no dot.
	 */
	private static final String[] APK = { "apk" };
	private static final String[] IMAGES = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };
	private static final String[] VIDEOS = { "mp4", "3gp", "avi", "rmvb", "rm", "mkv", "flv", "wmv", "mov", "m3u8" };
	private static final String[] AUDIOS = { "mp3", "wav", "aac", "amr", "ogg", "m4a", "flac", "wma" };
	private static final String[] DOCUMENTS = { "txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "epub", "chm" };
	private static final String[] ARCHIVES = { "zip", "rar", "7z", "tar", "gz" };

	private static Context ctx() {
		return AppContext.getContext();
	}

	/**
	 * Creates the folder and any missing parents; the result of mkdirs is not checked, so the File
	 * is returned either way.
	 */
	private static File dir(File parent, String name) {
		File d = new File(parent, name);
		if (!d.exists()) {
			d.mkdirs();
		}
		return d;
	}

	public static File getDataDir() {
		return FileUtils.getDataDir(ctx());
	}

	public static File getFilesDir() {
		return ctx().getFilesDir();
	}

	public static File getConfigDir() {
		return dir(ctx().getFilesDir(), "config");
	}

	/**
	 * Temporary image copies from getImageSaveFile(url, true) are kept here, in the cache folder.
	 */
	public static File getTempDir() {
		return dir(ctx().getCacheDir(), "temp");
	}

	/**
	 * A leading dot is dropped before Context.getDir, so ".skin" and "skin" resolve to the same
	 * app_skin folder.
	 */
	public static File getDir(String name, int mode) {
		return ctx().getDir(name.startsWith(".") ? name.substring(1) : name, mode);
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSdcardAvailable() {
		return hasSdcard();
	}

	/**
	 * Needs mounted media, an external app folder, and write access to it; all three must hold.
	 */
	public static boolean isSdcardWritable() {
		File ext = getExternalDataDir();
		return hasSdcard() && ext != null && ext.canWrite();
	}

	/** The app's own directory on external storage, or null when there is none. */
	public static File getExternalDataDir() {
		return ctx().getExternalFilesDir(null);
	}

	/**
	 * Falls back to internal files when there is no external app folder, so the root moves to
	 * internal storage rather than becoming null.
	 */
	public static File getExternalDir() {
		File ext = getExternalDataDir();
		return ext != null ? ext : getFilesDir();
	}

	public static File getExternalSdcard() {
		return hasSdcard() ? getExternalDataDir() : null;
	}

	/** The root under which downloads, images and skins are kept. */
	public static File getRootDir() {
		return getExternalDir();
	}

	public static File getStorageRoot() {
		return getRootDir();
	}

	/**
	 * getExternalFilesDirs can hold null entries for volumes that are not available, so only
	 * non-null entries are counted; more than one means a secondary volume is usable.
	 */
	public static boolean hasMultipleStorages() {
		File[] dirs = ctx().getExternalFilesDirs(null);
		int n = 0;
		for (File d : dirs) {
			if (d != null) n++;
		}
		return n > 1;
	}

	/**
	 * Index 0 is the primary volume, so index 1 is the first secondary one; that entry itself can
	 * be null.
	 */
	public static File getSecondaryStorage() {
		File[] dirs = ctx().getExternalFilesDirs(null);
		return dirs.length > 1 ? dirs[1] : null;
	}

	public static File getDownloadDir() {
		return dir(getRootDir(), "Download");
	}

	public static String getDefaultDownloadDir() {
		return getDownloadDir().getAbsolutePath();
	}

	/**
	 * Nested under Download, so it is created along with Download the first time either is asked
	 * for.
	 */
	public static String getVideoDownloadDir() {
		return dir(getDownloadDir(), "Video").getAbsolutePath();
	}

	public static File getSaveDirectory() {
		return getDownloadDir();
	}

	public static File getApkDir() {
		return dir(getDownloadDir(), "apk");
	}

	public static File getPictureDir() {
		return dir(getRootDir(), "Pictures");
	}

	public static File getImageDir() {
		return getPictureDir();
	}

	public static File getImageSaveDir() {
		return getPictureDir();
	}

	public static File getThumbnailDir() {
		return dir(getDataDir(), "thumbnails");
	}

	/**
	 * 48 dp in pixels: at density 2.0 that is 96, at 3.0 it is 144.
	 */
	public static int getThumbnailSize() {
		return (int) (48 * ctx().getResources().getDisplayMetrics().density);
	}

	public static boolean isInDownloadDir(String folder, String fileName) {
		if (folder == null) {
			return false;
		}
		// With a null fileName the folder itself is tested; the test compares absolute path
		// strings by prefix.
		File f = fileName == null ? new File(folder) : new File(folder, fileName);
		return f.getAbsolutePath().startsWith(getDownloadDir().getAbsolutePath());
	}

	/** The file an image URL is saved to (inside the cache when temporary). */
	public static File getImageSaveFile(String url, boolean temporary) {
		// When no name can be guessed from the URL, the name becomes the hex hash of the URL plus
		// ".jpg"; String.valueOf turns a null URL into "null" so the hash does not throw.
		String name = UrlUtils.guessFileName(url, null, null);
		if (TextUtils.isEmpty(name)) {
			name = Integer.toHexString(String.valueOf(url).hashCode()) + ".jpg";
		}
		// Both folders use the same name for a URL, which is what lets the temp and saved copies
		// be paired.
		return new File(temporary ? getTempDir() : getImageSaveDir(), name);
	}

	public static File getFile(String url, boolean temporary) {
		return getImageSaveFile(url, temporary);
	}

	public static boolean isImageSaved(String url, boolean checkTemp, boolean checkSaved) {
		// Either location counts; with both flags false the answer is false.
		return (checkTemp && getImageSaveFile(url, true).exists()) || (checkSaved && getImageSaveFile(url, false).exists());
	}

	public static boolean fileExists(String url, boolean checkTemp, boolean checkSaved) {
		return isImageSaved(url, checkTemp, checkSaved);
	}

	/** Moves an image fetched before (in the temp dir) to the saved images; false when there is none. */
	public static boolean saveFromCache(String url, boolean overwrite, boolean notify) {
		File temp = getImageSaveFile(url, true);
		File saved = getImageSaveFile(url, false);
		// Fails when there is no temporary copy, or when a saved copy exists and overwrite is off;
		// otherwise the temp file is copied and left in place.
		if (!temp.exists() || (saved.exists() && !overwrite)) {
			return false;
		}
		return FileUtils.copyFile(temp.getAbsolutePath(), saved.getAbsolutePath());
	}

	public static boolean saveBitmap(File file, Bitmap bitmap, boolean png) {
		return file != null && bitmap != null
				&& FileUtils.saveImage(file, bitmap, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
	}

	public static boolean saveBitmap(Bitmap bitmap, String url, boolean temporary) {
		// Always written as PNG, whatever extension the URL-derived name carries.
		return saveBitmap(getImageSaveFile(url, temporary), bitmap, true);
	}

	public static boolean saveBytes(File file, byte[] data, boolean overwrite) {
		// An existing file is only replaced when overwrite is set.
		if (file == null || data == null || (file.exists() && !overwrite)) {
			return false;
		}
		return FileUtils.save(file, data);
	}

	/** Removes the files of the directory that the filter accepts. */
	public static void clearDirectory(File dir, FilenameFilter filter) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		// A null filter lists every entry; a null result (I/O error or not a directory) deletes
		// nothing.
		File[] files = filter == null ? dir.listFiles() : dir.listFiles(filter);
		if (files != null) {
			for (File f : files) {
				FileUtils.deleteQuietly(f);
			}
		}
	}

	public static long getAvailableSpace(String path) {
		try {
			// A null or empty path measures the storage root. Any failure, such as a path StatFs
			// cannot read, yields 0, and isLowStorage then reports low storage.
			StatFs fs = new StatFs(TextUtils.isEmpty(path) ? getRootDir().getAbsolutePath() : path);
			return fs.getAvailableBytes();
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean isLowStorage() {
		return getAvailableSpace(null) < LOW_STORAGE_BYTES;
	}

	public static String getFileExtension(String name) {
		if (name == null) {
			return "";
		}
		int slash = name.lastIndexOf('/');
		int dot = name.lastIndexOf('.');
		// Only a dot after the last slash counts, and not a trailing dot: "x.TAR.GZ" gives "gz",
		// "a.b/file" gives "", "name." gives "".
		return dot > slash && dot < name.length() - 1 ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
	}

	public static boolean hasExtension(String name) {
		return getFileExtension(name).length() > 0;
	}

	private static boolean isOf(String name, String[] exts) {
		String ext = getFileExtension(name);
		for (String e : exts) {
			if (e.equals(ext)) return true;
		}
		return false;
	}

	public static boolean isApkFile(String name) {
		return isOf(name, APK);
	}

	/** A file the browser hands to the download UI rather than opening (not a page or a media stream). */
	public static boolean isNormalFile(String name, String mimeType) {
		// The MIME type is checked first, then the extension: "clip.mp4" with a null type is not
		// normal, "report.pdf" with "application/pdf" is.
		if (mimeType != null && (mimeType.startsWith("text/html") || mimeType.startsWith("video/") || mimeType.startsWith("audio/"))) {
			return false;
		}
		return !isOf(name, VIDEOS) && !isOf(name, AUDIOS);
	}

	/** No path separators or reserved characters, not empty, at most 255 characters. */
	public static boolean isValidFileName(String name) {
		// The trim test rejects names made only of spaces, such as "   ".
		if (TextUtils.isEmpty(name) || name.length() > 255 || name.trim().length() == 0) {
			return false;
		}
		for (char c : name.toCharArray()) {
			// Any reserved character, or a control character below 0x20, makes the name invalid.
			if ("\\/:*?\"<>|".indexOf(c) >= 0 || c < 0x20) return false;
		}
		return true;
	}

	/** A word for the file's kind, from its extension. */
	public static String getFileTypeName(String name) {
		if (isOf(name, APK)) return "APK";
		if (isOf(name, IMAGES)) return "Image";
		if (isOf(name, VIDEOS)) return "Video";
		if (isOf(name, AUDIOS)) return "Audio";
		if (isOf(name, DOCUMENTS)) return "Document";
		if (isOf(name, ARCHIVES)) return "Archive";
		// Names outside the tables show their own extension in capitals, "data.xyz" gives "XYZ";
		// names with no extension give "File".
		String ext = getFileExtension(name);
		return ext.length() > 0 ? ext.toUpperCase(Locale.US) : "File";
	}

	/** The path as the user sees it: the storage root is left out. */
	public static String getDisplayPath(String path) {
		String root = getRootDir().getAbsolutePath();
		// Example: root "/r", path "/r/Download/a" gives "/Download/a"; the root itself gives "/";
		// paths outside the root, and null, are returned unchanged.
		if (path != null && path.startsWith(root)) {
			String rest = path.substring(root.length());
			return rest.length() == 0 ? "/" : rest;
		}
		return path;
	}

	public static int getFileIconResId(String name) {
		return R.drawable.filesystem_icon_default;
	}

	public static int getFileIconId(String path) {
		// Folders get the folder icon; every other path gets the same default icon id, whatever
		// its name.
		return new File(path).isDirectory() ? R.drawable.filesystem_icon_folder : getFileIconResId(path);
	}

	public static QSize getNotificationIconSize(Context context) {
		return new QSize(context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
				context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height));
	}

	private static File iconFile(String fileName, String folder) {
		// The key is the hex hash of "folder/fileName" under the thumbnails folder, so getIcon,
		// saveIcon and deleteIcon all address the same file for one entry.
		return new File(getThumbnailDir(), Integer.toHexString((folder + "/" + fileName).hashCode()) + ".png");
	}

	public static Bitmap getIcon(String fileName, String folder) {
		File f = iconFile(fileName, folder);
		return f.exists() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
	}

	public static void saveIcon(String fileName, String folder, Bitmap icon) {
		if (icon != null) {
			saveBitmap(iconFile(fileName, folder), icon, true);
		}
	}

	public static void deleteIcon(String fileName, String folder) {
		FileUtils.deleteQuietly(iconFile(fileName, folder));
	}

	public static void deleteFile(String folder, String fileName) {
		FileUtils.deleteQuietly(new File(folder, fileName));
	}

	/** A small picture of the file: the image itself, or the app icon of an APK. */
	public static Bitmap getFileThumbnail(String folder, String fullPath) {
		if (fullPath == null) {
			return null;
		}
		if (isOf(fullPath, IMAGES)) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// A sample size of 8 decodes at one eighth of each side, 4000x3000 becomes 500x375, so
			// a thumbnail needs far less memory.
			o.inSampleSize = 8;
			return BitmapFactory.decodeFile(fullPath, o);
		}
		if (isApkFile(fullPath)) {
			File f = new File(fullPath);
			// The full path is split back into name and folder because getApkIconBitmap takes them
			// apart.
			return getApkIconBitmap(f.getName(), f.getParent());
		}
		return null;
	}

	public static Bitmap getApkIconBitmap(String fileName, String folder) {
		try {
			String path = new File(folder, fileName).getAbsolutePath();
			PackageManager pm = ctx().getPackageManager();
			// Parses the package file without installing it; null means the file is not a readable
			// package.
			android.content.pm.PackageInfo pi = pm.getPackageArchiveInfo(path, 0);
			if (pi == null) {
				return null;
			}
			ApplicationInfo ai = pi.applicationInfo;
			// Pointing both source paths at the archive lets loadIcon read the icon from the
			// file's own resources.
			ai.sourceDir = path;
			ai.publicSourceDir = path;
			Drawable d = ai.loadIcon(pm);
			// Any drawable other than a BitmapDrawable gives null, as does any exception below.
			return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		} catch (Exception e) {
			return null;
		}
	}

	public static InputStream openAsset(String path) {
		try {
			return ctx().getAssets().open(path);
		} catch (IOException e) {
			return null;
		}
	}

	/** A config file: from the config dir when there, else from the assets. */
	public static InputStream openInputStream(String name) {
		File f = new File(getConfigDir(), name);
		try {
			// A file in the config folder overrides the asset of the same name; when it is missing
			// or cannot be opened, the asset is used.
			if (f.exists()) {
				return new FileInputStream(f);
			}
		} catch (IOException e) {
		}
		return openAsset(name);
	}

	public static InputStream getInputStream(String name) {
		return openInputStream(name);
	}

	public static Properties loadProperties(String name) {
		return load(openInputStream(name));
	}

	public static Properties loadAssetProperties(Context context, String path) {
		try {
			return load(context.getAssets().open(path));
		} catch (IOException e) {
			return null;
		}
	}

	public static Properties loadFileProperties(File file) {
		try {
			// A missing file gives null, not empty Properties.
			return file.exists() ? load(new FileInputStream(file)) : null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The finally block closes the stream on success and on parse failure alike; a null stream
	 * (nothing found) returns null.
	 */
	private static Properties load(InputStream in) {
		if (in == null) {
			return null;
		}
		Properties p = new Properties();
		try {
			p.load(in);
			return p;
		} catch (IOException e) {
			return null;
		} finally {
			FileUtils.closeQuietly(in);
		}
	}

	public static String getNativeLibraryDir(Context context) {
		return context.getApplicationInfo().nativeLibraryDir;
	}

	public static String getSoPath(Context context) {
		return getNativeLibraryDir(context);
	}

	public static String getSoDir(Context context) {
		return getNativeLibraryDir(context);
	}

	public static String getLibraryPath(Context context) {
		// Returns the application's sourceDir, the path of its installed package file.
		return context.getApplicationInfo().sourceDir;
	}

	/** Updates are allowed while there is room for them. */
	public static boolean isUpdateAllowed() {
		return !isLowStorage();
	}

	/** The size of file icons in lists. */
	public static QSize getFileIconSize(Context context) {
		// 40 dp square: at density 3.0 that is 120 by 120 pixels.
		int side = (int) (40 * context.getResources().getDisplayMetrics().density);
		return new QSize(side, side);
	}

	public static boolean isVideoFile(String name) {
		return isVideoFile(name, null);
	}

	public static boolean isVideoFile(String name, String mimeType) {
		// Either a video extension or a "video/" MIME type is enough.
		return isOf(name, VIDEOS) || (mimeType != null && mimeType.startsWith("video/"));
	}

	/** The file of a SharedPreferences name in the app's preferences directory. */
	public static File getPrefsFile(Context context, String fileName) {
		// Builds dataDir/shared_prefs/fileName without checking that it exists.
		return new File(new File(context.getApplicationInfo().dataDir, "shared_prefs"), fileName);
	}

	public static boolean copyFile(Context context, File from, File to) {
		if (from == null || to == null || !from.exists()) {
			return false;
		}
		// The target's parent folders are created first so a copy into a new folder can succeed.
		File dir = to.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		return FileUtils.copyFile(from.getAbsolutePath(), to.getAbsolutePath());
	}

	/** The top of a storage volume (no file can be renamed or moved there). */
	public static boolean isStorageRoot(String path) {
		if (path == null) {
			return false;
		}
		String p = new File(path).getAbsolutePath();
		// Three roots count: the app's storage root, the top of public external storage, and the
		// internal files folder.
		if (p.equals(getRootDir().getAbsolutePath()) || p.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
			return true;
		}
		return p.equals(getFilesDir().getAbsolutePath());
	}

	public static boolean isMediaFile(String name) {
		return isOf(name, VIDEOS) || isOf(name, AUDIOS) || isOf(name, IMAGES);
	}

	/** Storage roots and the app's own directories keep their names. */
	public static boolean isRenameDisabled(String path) {
		// && binds tighter than ||, so the result is true for storage roots and for the Download
		// folder itself; files inside Download can still be renamed.
		return isStorageRoot(path) || isInDownloadDir(path, null) && new File(path).equals(getDownloadDir());
	}

	/** The directory a file of this name is saved in (packages to the APK directory). */
	public static File getSaveDir(String fileName) {
		// Example: "game.apk" goes to Download/apk, "a.zip" to Download.
		return isApkFile(fileName) ? getApkDir() : getDownloadDir();
	}

	public static long getAvailableSize(String path) {
		return getAvailableSpace(path);
	}

	/** The user chose where this file goes (a save path other than the default download folder). */
	public static boolean isPathSpecified(String fileName, String savePath) {
		// An empty save path, or one equal to the Download folder, counts as not chosen.
		return !TextUtils.isEmpty(savePath) && !new File(savePath).equals(getDownloadDir());
	}
}
