package com.tencent.mtt.browser.video.utils;

import android.net.Uri;

import java.util.Locale;

/**
 * Tells video addresses apart: a page whose address names a video file or a video path.
 */
public class VideoUrlUtils {
	static final String[] VIDEO_EXTENSIONS = {".mp4", ".m3u8", ".flv", ".3gp", ".webm", ".mkv", ".mov"};

	public static boolean isVideoPageUrl(String url) {
		if (url == null) {
			return false;
		}
		String path;
		try {
			path = Uri.parse(url).getPath();
		} catch (Exception e) {
			return false;
		}
		if (path == null) {
			return false;
		}
		path = path.toLowerCase(Locale.ROOT);
		for (String ext : VIDEO_EXTENSIONS) {
			if (path.endsWith(ext)) {
				return true;
			}
		}
		return path.contains("/video/") || path.startsWith("/video");
	}
}
