package com.tencent.mtt.base.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.external.reader.thirdcall.ThirdCallMusicReaderActivity;
import com.tencent.mtt.browser.video.manager.VideoManager;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;
import com.tencent.mtt.video.export.H5VideoInfo;

import java.io.File;
import java.util.Locale;

/**
 * Opens what a download produced: a file is handed to the app that views its type (an APK to the
 * installer), a media URL to a player, a reader file to the reader; and the rules which types are
 * which. FileOpenUtils is this class.
 */
public class DownloadStarter {
	static final String[] VIDEO = { "mp4", "3gp", "avi", "rmvb", "rm", "mkv", "flv", "wmv", "mov", "m3u8", "webm" };
	static final String[] AUDIO = { "mp3", "wav", "aac", "amr", "ogg", "m4a", "flac", "wma" };
	static final String[] READER = { "txt", "pdf", "epub", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "chm" };
	static final String[] IMAGE = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };
	static final String[] DIRECT = { "apk", "zip", "rar", "7z", "torrent" };

	private static Context ctx() {
		return AppContext.getContext();
	}

	private static String ext(String name) {
		return ConfigUtils2.getFileExtension(name);
	}

	private static boolean in(String e, String[] list) {
		for (String s : list) {
			if (s.equals(e)) return true;
		}
		return false;
	}

	public static String getMimeType(String extension) {
		String type = extension == null ? null
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
		return type != null ? type : "*/*";
	}

	public static String getExtensionFromMimeType(String mimeType) {
		String e = mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
		return e == null ? "" : e;
	}

	public static boolean isSupportedMimeType(String mimeType) {
		return mimeType != null && MimeTypeMap.getSingleton().hasMimeType(mimeType);
	}

	public static boolean isVideoType(String fileName, String mimeType) {
		return in(ext(fileName), VIDEO) || (mimeType != null && mimeType.startsWith("video/"));
	}

	public static boolean isMediaType(String fileName) {
		String e = ext(fileName);
		return in(e, VIDEO) || in(e, AUDIO);
	}

	public static boolean isReaderType(String fileName, String mimeType) {
		return in(ext(fileName), READER) || "application/pdf".equals(mimeType) || "text/plain".equals(mimeType);
	}

	public static boolean isReaderFile(String fileName, String path, String mimeType) {
		return isReaderType(fileName, mimeType);
	}

	public static boolean isDocumentExtension(String extension) {
		return in(extension == null ? "" : extension.toLowerCase(Locale.US), READER);
	}

	public static boolean isReadableExtension(String extension) {
		return isDocumentExtension(extension);
	}

	/** A file saved without asking (packages and archives). */
	public static boolean isDirectDownloadType(String fileName, String path, String mimeType) {
		return in(ext(fileName), DIRECT) || "application/vnd.android.package-archive".equals(mimeType);
	}

	/** A file that needs storage of its own (videos and packages). */
	public static boolean isSpecialFileType(String fileName, String mimeType) {
		return isVideoType(fileName, mimeType) || ConfigUtils2.isApkFile(fileName);
	}

	public static boolean isMarketUrl(String url) {
		return url != null && (url.startsWith("market://") || UrlUtils2.isMarketUrl(url));
	}

	public static boolean isAppStoreUrl(String name, String path, String url) {
		return isMarketUrl(url) || isMarketUrl(name);
	}

	public static boolean isSpecialUrl(String name, String url) {
		return UrlUtils2.isSpecialDownloadUrl(url) || isMarketUrl(url);
	}

	private static boolean startActivity(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ctx().startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	private static Intent viewIntent(File file, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mimeType);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	public static boolean canOpenFile(String path, Context context) {
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			return false;
		}
		Intent i = viewIntent(new File(path), getMimeType(ext(path)));
		return i.resolveActivity(context.getPackageManager()) != null;
	}

	public static boolean canOpenWithOtherApp(String extension, Context context) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file:///x." + extension), getMimeType(extension));
		return i.resolveActivity(context.getPackageManager()) != null;
	}

	/** Opens the file with the app for its type; false when it is missing or no app takes it. */
	public static boolean openFile(String path) {
		String e = ext(path);
		return "apk".equalsIgnoreCase(e) ? installApk(path) : openFile(path, e);
	}

	/** A file another app hands over: documents, images and packages open in the reader, music in the player. */
	public static boolean openFile(String path, String extension) {
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			return false;
		}
		String e = extension == null ? "" : extension.toLowerCase(Locale.US);
		if (in(e, AUDIO)) {
			return startActivity(new Intent(ctx(), ThirdCallMusicReaderActivity.class).putExtra("key_reader_path", path));
		}
		int readerType = "apk".equals(e) ? 14 : in(e, IMAGE) ? 7 : isReadableExtension(e) ? 0 : -1;
		if (readerType >= 0) {
			Bundle args = new Bundle();
			args.putString("key_reader_path", path);
			args.putString("key_reader_extension", extension);
			args.putInt("key_reader_type", readerType);
			FunctionWindowManager.getInstance().openWindow(110, args);
			return true;
		}
		return startActivity(viewIntent(new File(path), getMimeType(extension)));
	}

	public static boolean openWithOtherApp(String path, String extension) {
		return !TextUtils.isEmpty(path) && startActivity(viewIntent(new File(path), getMimeType(extension)));
	}

	public static boolean openFileByType(String path, int from) {
		return openFile(path);
	}

	public static boolean installApk(String path) {
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			return false;
		}
		return startActivity(viewIntent(new File(path), "application/vnd.android.package-archive"));
	}

	public static boolean install(String path, String packageName, Object extra, int from, Object callback) {
		return installApk(path);
	}

	/** Opens a finished download (folder and file name) as its type asks. */
	public static boolean startDownload(String folder, String fileName, String cookie, int from, Object extra) {
		return openFile(new File(folder, fileName).getAbsolutePath());
	}

	public static boolean startDownload(String path) {
		return openFile(path);
	}

	public static boolean start(String folder, String fileName, int from) {
		File f = new File(folder, fileName);
		return openFile(f.exists() ? f.getAbsolutePath() : fileName);
	}

	public static boolean start(String folder, String fileName, String cookie, int from, Object extra) {
		return startDownload(folder, fileName, cookie, from, extra);
	}

	public static void openReader(String path, String title) {
		openFile(path);
	}

	/** A media or special URL goes to the app that handles it, else it loads in a new tab. */
	public static void openMediaUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), isVideoType(url, null) ? "video/*" : "audio/*");
		if (!startActivity(intent)) {
			openUrl(url, 0);
		}
	}

	public static void openUrl(String url, int from) {
		if (!startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)))) {
			BrowserEngine2.getInstance().openUrl(url, (byte) 0, 0);
		}
	}

	/** A video plays in the video part's own player; another app plays it when the part is missing. */
	public static void playVideo(H5VideoInfo info) {
		if (info != null && info.mVideoUrl != null) {
			IQbVideoManager engine = VideoManager.getInstance().getVideoManager();
			if (engine != null) {
				engine.playVideo(info);
			} else {
				openMediaUrl(info.mVideoUrl);
			}
		}
	}

	/** A direct download started: tell the user. */
	public static void onDirectDownload(String url, String label) {
		com.tencent.mtt.base.ui.TipsToast.show(TextUtils.isEmpty(label) ? url : label, 0);
	}

	/** Torrent files need an app of their own. */
	public static void onTorrentFile() {
		startActivity(new Intent(Intent.ACTION_VIEW).setType("application/x-bittorrent"));
	}
}
