package com.tencent.mtt.browser.download.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.download.DownloadTask2;

import java.io.File;

/** Opens a finished download with the app the system picks for its type. */
public class DownloadFileOpener
{
	/** Returns false when the file is gone or nothing can open it. */
	public static boolean open(DownloadTask2 task) {
		if (task == null || !task.isFileExists())
			return false;
		File file = new File(task.getFileFolderPath(), task.getFileName());
		String ext = FileUtils.getFileExt(file.getName());
		String mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Context context = AppContext.getContext();
		try {
			context.startActivity(intent);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}
}
