package com.tencent.mtt.external.reader.dex.util;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.ui.notification.NotificationHelper;
import com.tencent.mtt.external.reader.ReaderManager;
import com.tencent.mtt.external.res.Strings;

import java.io.File;

/** Moves a file the reader saves to the save folder, then records and announces it. */
public class FileMover
{
	/** Renames when both are on one volume, else copies and deletes; false when it failed. */
	public static boolean move(String srcPath, String dstPath)
	{
		File src = new File(srcPath);
		File dst = new File(dstPath);
		if (!src.isFile())
			return false;
		boolean moved = FileUtils.renameTo(src, dst);
		if (!moved) {
			moved = FileUtils.copyFile(srcPath, dstPath);
			if (moved)
				src.delete();
		}
		if (moved) {
			ReaderManager.getInstance().addPath(dstPath);
			NotificationHelper.showFileSavedTip(AppContext.getContext().getString(Strings.reader_file_saved), dst.getParent(), dst.getName(), false);
		}
		return moved;
	}
}
