/*
 * Maps a file extension to a MIME type through one shared instance. The system table is asked
 * first, and the fixed table below only answers for extensions the system does not know.
 */
package com.tencent.common.http;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;

/** MIME types by file extension: the system's table, plus the document types the reader opens. */
public class MttMimeTypeMap {

	private static final MttMimeTypeMap sInstance = new MttMimeTypeMap();
	/**
	 * Keys are lower-case extensions without a dot, because getMimeTypeFromExtension lower-cases
	 * its argument before looking it up.
	 */
	private final HashMap<String, String> extra = new HashMap<String, String>();

	private MttMimeTypeMap() {
		extra.put("epub", "application/epub+zip");
		extra.put("txt", "text/plain");
		extra.put("pdf", "application/pdf");
		extra.put("doc", "application/msword");
		extra.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		extra.put("xls", "application/vnd.ms-excel");
		extra.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		extra.put("ppt", "application/vnd.ms-powerpoint");
		extra.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
	}

	public static MttMimeTypeMap getSingleton() {
		return sInstance;
	}

	public String getMimeTypeFromExtension(String ext) {
		if (ext == null || ext.length() == 0) {
			return null;
		}
		// Locale.US keeps the lower-casing stable under locales such as Turkish, so "PDF" becomes
		// "pdf" and matches in both tables.
		String lower = ext.toLowerCase(Locale.US);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(lower);
		return type != null ? type : extra.get(lower);
	}
}
