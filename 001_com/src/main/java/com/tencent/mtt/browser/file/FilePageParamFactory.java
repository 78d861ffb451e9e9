package com.tencent.mtt.browser.file;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

/** Builds the pages of the file window. */
public class FilePageParamFactory
{
	public static FilePageParam createByCategory(byte category) {
		FilePageParam param = new FilePageParam();
		param.category = category;
		return param;
	}

	public static FilePageParam createForTitle(String title) {
		FilePageParam param = new FilePageParam();
		param.title = title;
		return param;
	}

	/** The page of a folder, or of a file's folder; a file:// url is taken as its path. */
	public static FilePageParam createForPath(String path, boolean folderOfFile) {
		FilePageParam param = new FilePageParam();
		if (!TextUtils.isEmpty(path) && path.startsWith("file://"))
			path = Uri.parse(path).getPath();
		if (folderOfFile && path != null && new File(path).isFile())
			path = new File(path).getParent();
		param.path = path;
		param.title = path == null ? null : new File(path).getName();
		return param;
	}

	/** The pages from the top folder down to the folder holding the path. */
	public static ArrayList<FilePageParam> createListForPath(String path) {
		ArrayList<FilePageParam> list = new ArrayList<FilePageParam>();
		File dir = path == null ? null : new File(path);
		if (dir != null && !dir.isDirectory())
			dir = dir.getParentFile();
		for (; dir != null; dir = dir.getParentFile())
			list.add(0, createForPath(dir.getPath(), false));
		return list;
	}
}
