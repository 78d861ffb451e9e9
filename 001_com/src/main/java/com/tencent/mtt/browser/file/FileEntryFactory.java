package com.tencent.mtt.browser.file;

import java.io.File;

/** Builds file entries from paths. */
public class FileEntryFactory
{
	/**
	 * The entry of the path. With placeholder, a path that does not exist still gets an entry
	 * (named after the path), else null.
	 */
	public static FSFileInfo createEntry(String path, boolean placeholder) {
		if (path == null)
			return null;
		File file = new File(path);
		FSFileInfo info = FileInfoUtils.createFileInfo(file);
		if (info == null && placeholder) {
			info = new FSFileInfo();
			info.filePath = file.getAbsolutePath();
			info.fileName = file.getName();
		}
		return info;
	}
}
