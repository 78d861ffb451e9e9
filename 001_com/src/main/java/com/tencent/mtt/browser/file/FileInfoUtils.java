package com.tencent.mtt.browser.file;

import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** Builds the file entries the file pages show. */
public class FileInfoUtils
{
	/** The entry of an existing file or folder; null when it does not exist. */
	public static FSFileInfo createFileInfo(File file) {
		if (file == null || !file.exists())
			return null;
		FSFileInfo info = new FSFileInfo();
		info.fileName = file.getName();
		info.filePath = file.getAbsolutePath();
		info.isDir = file.isDirectory();
		info.fileSize = info.isDir ? 0L : file.length();
		info.modifiedDate = file.lastModified();
		return info;
	}

	/** The arguments of the file window (105) opening on the entry: its folder, or the file's folder with the file picked. */
	public static Bundle createBundle(FSFileInfo info, boolean openDir) {
		Bundle bundle = new Bundle();
		if (info != null) {
			bundle.putParcelable("fileInfo", info);
			bundle.putString("filePath", info.filePath);
			bundle.putBoolean("isDir", info.isDir);
		}
		bundle.putBoolean("openDir", openDir);
		return bundle;
	}

	/** The arguments of the file window opening on one page; newWindow opens it over the current one. */
	public static Bundle buildBundle(FilePageParam param, boolean newWindow) {
		return buildListBundle(new ArrayList<FilePageParam>(Collections.singletonList(param)), newWindow, 0);
	}

	/** The arguments of the file window opening on a stack of pages, showing the one at index. */
	public static Bundle buildListBundle(ArrayList<FilePageParam> params, boolean newWindow, int index) {
		Bundle bundle = new Bundle();
		ArrayList<Bundle> pages = new ArrayList<Bundle>();
		if (params != null)
			for (FilePageParam param : params)
				pages.add(param.toBundle());
		bundle.putParcelableArrayList("pages", pages);
		bundle.putInt("pageIndex", index);
		bundle.putBoolean("newWindow", newWindow);
		return bundle;
	}
}
