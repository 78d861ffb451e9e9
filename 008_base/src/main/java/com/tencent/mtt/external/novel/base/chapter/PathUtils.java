package com.tencent.mtt.external.novel.base.chapter;

import com.tencent.mtt.external.novel.base.file.NovelPaths;

/** Folders of the EPUB reader. */
public class PathUtils {
	/** Where the EPUB engine keeps its data, with a trailing "/". */
	public static String getEpubLibPath() {
		return NovelPaths.getDataPath() + "epub/";
	}
}
