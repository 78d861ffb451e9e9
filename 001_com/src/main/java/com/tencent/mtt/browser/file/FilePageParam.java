package com.tencent.mtt.browser.file;

import android.os.Bundle;

/** One page of the file window (105): a folder, a category of files, or a titled list. */
public class FilePageParam
{
	/** Decides which files a page lists. */
	public interface PageListener
	{
		boolean acceptFile(FSFileInfo fileInfo);
	}

	public static final byte CATEGORY_NONE = -1;

	public String path;
	public String title;
	public byte category = CATEGORY_NONE;
	public boolean fromOuter = false;
	public Bundle extras;

	/** The page as the file window reads it. */
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		bundle.putString("title", title);
		bundle.putByte("category", category);
		bundle.putBoolean("fromOuter", fromOuter);
		if (extras != null)
			bundle.putBundle("extras", extras);
		return bundle;
	}
}
