package com.tencent.mtt.browser.file;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.media.MediaScannerConnection;

import com.tencent.mtt.base.ui.TipsToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/** File operations of the file pages: media scans, folder totals and wallpapers. */
public class FileOps
{
	static File pendingWallpaper;

	/** Tells the media store about the files (added, renamed or removed). */
	public static void scanFiles(ArrayList<File> files, byte reason) {
		if (files == null || files.isEmpty() || com.tencent.mtt.AppContext.getContext() == null)
			return;
		String[] paths = new String[files.size()];
		for (int i = 0; i < paths.length; i++)
			paths[i] = files.get(i).getAbsolutePath();
		MediaScannerConnection.scanFile(com.tencent.mtt.AppContext.getContext(), paths, null, null);
	}

	/** Total size, file count and folder count under the folder. */
	public static long[] getDirectoryStats(File dir) {
		long[] stats = new long[3];
		collect(dir, stats);
		return stats;
	}

	static void collect(File dir, long[] stats) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null)
			return;
		for (File child : children) {
			if (child.isDirectory()) {
				stats[2]++;
				collect(child, stats);
			} else {
				stats[0] += child.length();
				stats[1]++;
			}
		}
	}

	/** Makes the image the wallpaper; a refused attempt is kept for handleRequestResult to retry. */
	public static boolean setWallpaper(Context context, File file, boolean showToast) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			WallpaperManager.getInstance(context).setStream(in);
			pendingWallpaper = null;
			if (showToast)
				TipsToast.show(file.getName(), 0);
			return true;
		} catch (IOException | SecurityException e) {
			pendingWallpaper = file;
			return false;
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}
	}

	/** Back from the permission request: retries the wallpaper that was refused. */
	public static void handleRequestResult(Activity activity) {
		File file = pendingWallpaper;
		if (file != null && activity != null)
			setWallpaper(activity, file, true);
	}
}
