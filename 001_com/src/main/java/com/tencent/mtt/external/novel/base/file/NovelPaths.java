package com.tencent.mtt.external.novel.base.file;

import java.io.File;

import com.tencent.mtt.AppContext;

/** Folders of the novel reader. */
public class NovelPaths {
	/** Where reader engines keep their data, with a trailing "/". */
	public static String getDataPath() {
		File dir = new File(AppContext.getContext().getFilesDir(), "novel/reader");
		dir.mkdirs();
		return dir.getPath() + "/";
	}
}
