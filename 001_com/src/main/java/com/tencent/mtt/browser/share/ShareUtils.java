/*
 * Builds a send intent from those paths that are regular files and hands it to the system chooser,
 * returning whether an app could be started for it. A single file goes as one stream with
 * ACTION_SEND; two or more go as a list with ACTION_SEND_MULTIPLE. When no type is given, it comes
 * from the extension of the first path.
 */
package com.tencent.mtt.browser.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.common.http.MttMimeTypeMap;
import com.tencent.common.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

/** Sends local files to another app through the system's share chooser. */
public class ShareUtils
{
	/** mimeType null: taken from the first file's extension, "*\/*" when unknown. */
	public static boolean shareFiles(Context context, String[] paths, String mimeType)
	{
		if (context == null || paths == null || paths.length == 0)
			return false;
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String p : paths) {
			// Paths that are null or are not regular files, such as missing files or directories,
			// are skipped and the share goes on with the rest. For example, three paths with one
			// missing send two files.
			if (p != null && new File(p).isFile())
				uris.add(Uri.fromFile(new File(p)));
		}
		if (uris.isEmpty())
			return false;
		if (mimeType == null) {
			String ext = FileUtils.getFileExt(paths[0]);
			mimeType = ext == null ? null : MttMimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			if (mimeType == null)
				mimeType = "*/*";
		}
		Intent send;
		// Receivers read EXTRA_STREAM according to the action: a single Uri for ACTION_SEND, a
		// parcelable list for ACTION_SEND_MULTIPLE.
		if (uris.size() == 1) {
			send = new Intent(Intent.ACTION_SEND);
			send.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		} else {
			send = new Intent(Intent.ACTION_SEND_MULTIPLE);
			send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		send.setType(mimeType);
		// Lets the receiving app read the attached uris.
		send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Intent chooser = Intent.createChooser(send, null);
		// Needed when the context is not an Activity, since starting an activity from one requires
		// a new task.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(chooser);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		} catch (RuntimeException e) {
			// a file uri refused by the system's strict mode
			return false;
		}
	}
}
