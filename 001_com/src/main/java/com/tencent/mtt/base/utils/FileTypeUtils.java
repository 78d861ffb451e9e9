package com.tencent.mtt.base.utils;

/** File kinds by extension, as the file pages number them. */
public class FileTypeUtils {
	public static class FileExt {
		public static final String FILE_EXT_GIF = "gif";
		public static final String FILE_EXT_APK = "apk";
	}

	/**
	 * The kind of a file: 1 package, 2 image, 3 video, 4 audio, 5 document, 6 archive, 0 other
	 * (9 is a directory).
	 */
	public static class FileTypeDetector {
		public static byte getFileType(String name) {
			String e = ConfigUtils2.getFileExtension(name);
			if (ConfigUtils2.isApkFile(name)) return 1;
			if (isOneOf(e, "jpg", "jpeg", "png", "gif", "bmp", "webp")) return 2;
			if (ConfigUtils2.isVideoFile(name, null)) return 3;
			if (isOneOf(e, "mp3", "wav", "aac", "amr", "ogg", "m4a", "flac", "wma")) return 4;
			if (isOneOf(e, "txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "epub", "chm")) return 5;
			if (isOneOf(e, "zip", "rar", "7z", "tar", "gz")) return 6;
			return 0;
		}

		public static boolean isExtension(String name, String extension) {
			return extension != null && extension.equalsIgnoreCase(ConfigUtils2.getFileExtension(name));
		}

		private static boolean isOneOf(String e, String... list) {
			for (String s : list) {
				if (s.equals(e)) return true;
			}
			return false;
		}
	}
}
