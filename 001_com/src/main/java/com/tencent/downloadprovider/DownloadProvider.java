package com.tencent.downloadprovider;

import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mtt.browser.download.DownloadTask2;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The download table and the task objects standing for its rows. Every row is loaded once into
 * memory; changes go to both. The database comes from the AppResources handed to init, and is
 * opened on first use.
 */
public class DownloadProvider
{
	public static final String TABLE = "download";
	public static final Uri CONTENT_URI = Uri.parse("content://com.tencent.downloadprovider/download");

	/** What the host hands in: where the download table lives. */
	public interface AppResources
	{
		SQLiteDatabase getDatabase();
	}

	static Context sContext;
	static AppResources sResources;
	static final Map<Integer, DownloadTask2> sTasks = new LinkedHashMap<Integer, DownloadTask2>();
	static boolean sLoaded = false;

	public static void init(Context context, AppResources resources) {
		synchronized (sTasks) {
			sContext = context;
			sResources = resources;
			sTasks.clear();
			sLoaded = false;
		}
	}

	static SQLiteDatabase db() {
		return sResources == null ? null : sResources.getDatabase();
	}

	/** Loads every row the first time a task is asked for. */
	static void ensureLoaded() {
		synchronized (sTasks) {
			if (sLoaded)
				return;
			SQLiteDatabase db = db();
			if (db == null)
				return;
			Cursor c = db.query(TABLE, null, null, null, null, null, "id ASC");
			try {
				while (c.moveToNext()) {
					DownloadTask2 task = DownloadTask2.fromCursor(sContext, c);
					sTasks.put(task.getTaskId(), task);
				}
			} finally {
				c.close();
			}
			sLoaded = true;
		}
	}

	interface Match
	{
		boolean test(DownloadTask2 task);
	}

	static DownloadTask2 first(Match m) {
		ensureLoaded();
		synchronized (sTasks) {
			for (DownloadTask2 task : sTasks.values())
				if (m.test(task))
					return task;
		}
		return null;
	}

	static boolean sameUrl(String url, DownloadTask2 task) {
		return url != null && url.equalsIgnoreCase(task.getTaskUrl());
	}

	// ---------- lookups ----------

	/** Every task in memory, a copy that callers may change. */
	public static List<DownloadTask2> getActiveTasks() {
		ensureLoaded();
		synchronized (sTasks) {
			return new ArrayList<DownloadTask2>(sTasks.values());
		}
	}

	public static List<DownloadTask2> getTaskList() {
		return getActiveTasks();
	}

	public static List<DownloadTask2> getAllTasks() {
		return getActiveTasks();
	}

	public static DownloadTask2 getTaskById(final int id) {
		ensureLoaded();
		synchronized (sTasks) {
			return sTasks.get(id);
		}
	}

	public static DownloadTask2 getTask(int id) {
		return getTaskById(id);
	}

	public static DownloadTask2 getTaskByUrl(final String url) {
		return first(new Match() {
			public boolean test(DownloadTask2 task) {
				return sameUrl(url, task);
			}
		});
	}

	/** By url, else by source tag. */
	public static DownloadTask2 getTask(String key) {
		DownloadTask2 task = getTaskByUrl(key);
		return task != null ? task : getTaskBySourceTag(key);
	}

	public static DownloadTask2 findTask(String url) {
		return getTaskByUrl(url);
	}

	public static DownloadTask2 findTaskByUrl(String url) {
		return getTaskByUrl(url);
	}

	public static DownloadTask2 findTaskByUrlFallback(String url) {
		return getTask(url);
	}

	public static DownloadTask2 findTaskByKey(String key) {
		return getTask(key);
	}

	public static DownloadTask2 getDownloadTask(String url) {
		return getTaskByUrl(url);
	}

	public static DownloadTask2 findAddedTask(String url) {
		return getTaskByUrl(url);
	}

	/** A task of the url that is waiting or transferring. */
	public static DownloadTask2 findActiveTaskByUrl(final String url) {
		return first(new Match() {
			public boolean test(DownloadTask2 task) {
				byte s = task.getStatus();
				return sameUrl(url, task) && (s == 0 || s == 1 || s == 2);
			}
		});
	}

	/** A task of the url that has not finished. */
	public static DownloadTask2 getRunningTaskByUrl(final String url) {
		return first(new Match() {
			public boolean test(DownloadTask2 task) {
				return sameUrl(url, task) && task.getStatus() != 3;
			}
		});
	}

	public static DownloadTask2 getFinishedTaskByUrl(final String url) {
		return first(new Match() {
			public boolean test(DownloadTask2 task) {
				return sameUrl(url, task) && task.getStatus() == 3;
			}
		});
	}

	public static DownloadTask2 getTaskBySourceTag(final String tag) {
		return first(new Match() {
			public boolean test(DownloadTask2 task) {
				return tag != null && tag.equalsIgnoreCase(task.getSourceTag());
			}
		});
	}

	public static DownloadTask2 getTaskByPackageName(final String packageName) {
		return first(new Match() {
			public boolean test(DownloadTask2 task) {
				return packageName != null && packageName.equals(task.getPackageName());
			}
		});
	}

	/** The status of the row, or -1 when there is none. */
	public static byte getTaskStatus(int id) {
		DownloadTask2 task = getTaskById(id);
		return task == null ? (byte) -1 : task.getStatus();
	}

	public static ConcurrentHashMap<Integer, DownloadTask2> getTasksByIds(ArrayList<Integer> ids) {
		ConcurrentHashMap<Integer, DownloadTask2> map = new ConcurrentHashMap<Integer, DownloadTask2>();
		if (ids != null)
			for (Integer id : ids) {
				DownloadTask2 task = getTaskById(id);
				if (task != null)
					map.put(id, task);
			}
		return map;
	}

	// ---------- writes ----------

	/** Adds the row and gives the task its id; -1 when the insert fails. */
	public static int insertTask(DownloadTask2 task) {
		ensureLoaded();
		SQLiteDatabase db = db();
		if (db == null || task == null)
			return -1;
		ContentValues v = task.toValues();
		v.remove("id");
		long id = db.insert(TABLE, null, v);
		if (id == -1)
			return -1;
		task.setTaskId((int) id);
		synchronized (sTasks) {
			sTasks.put((int) id, task);
		}
		DownloadProviderManager.getInstance().onStatusChanged(task);
		return (int) id;
	}

	public static ContentProviderResult[] insertTasks(ArrayList<DownloadTask2> tasks) {
		ContentProviderResult[] results = new ContentProviderResult[tasks == null ? 0 : tasks.size()];
		for (int i = 0; i < results.length; i++) {
			int id = insertTask(tasks.get(i));
			results[i] = id == -1 ? null : new ContentProviderResult(ContentUris.withAppendedId(CONTENT_URI, id));
		}
		return results;
	}

	/** Writes every column of the task to its row. */
	public static void saveTask(DownloadTask2 task) {
		if (task == null || task.getTaskId() == -1 || task.isDeleted())
			return;
		SQLiteDatabase db = db();
		if (db != null)
			db.update(TABLE, task.toValues(), "id=?", new String[] { String.valueOf(task.getTaskId()) });
	}

	/** Updates the columns given; "id" names the row. */
	public static int updateTask(ContentValues values) {
		return update(values, false);
	}

	public static int updateTaskValues(ContentValues values, boolean notify) {
		return update(values, notify);
	}

	/**
	 * Updates the row named by values' "id", and a new file name also in its task in memory; with
	 * notify the task's observers hear of it.
	 */
	public static int update(ContentValues values, boolean notify) {
		SQLiteDatabase db = db();
		Integer id = values.getAsInteger("id");
		if (db == null || id == null)
			return 0;
		ContentValues v = new ContentValues(values);
		v.remove("id");
		int n = db.update(TABLE, v, "id=?", new String[] { String.valueOf(id) });
		DownloadTask2 task = getTaskById(id);
		// the task in memory takes a new file name too, so a later saveTask keeps it
		if (task != null && v.containsKey("filename"))
			task.mFileName = v.getAsString("filename");
		if (task != null && notify)
			task.fireExtEvent();
		return n;
	}

	/**
	 * Deletes the rows; with deleteFile their files go too. The deleted files and urls are added
	 * to the lists given, when not null.
	 */
	public static ContentProviderResult[] deleteTasks(ArrayList<Integer> ids, boolean deleteFile, ArrayList<File> files,
			ArrayList<String> urls) {
		ContentProviderResult[] results = new ContentProviderResult[ids == null ? 0 : ids.size()];
		SQLiteDatabase db = db();
		for (int i = 0; i < results.length; i++) {
			DownloadTask2 task = getTaskById(ids.get(i));
			if (task == null)
				continue;
			task.setStatusWithoutNotify(deleteFile ? (byte) 9 : (byte) 8);
			File file = removeTask(task, deleteFile);
			if (files != null && file != null && !files.contains(file))
				files.add(file);
			if (urls != null && task.getTaskUrl() != null && !urls.contains(task.getTaskUrl()))
				urls.add(task.getTaskUrl());
			results[i] = new ContentProviderResult(db == null ? 0 : 1);
		}
		return results;
	}

	/** Stops the task, drops its row and, with deleteFile, its file; returns the file. */
	static File removeTask(DownloadTask2 task, boolean deleteFile) {
		task.cancel();
		task.isDeleted = true;
		synchronized (sTasks) {
			sTasks.remove(task.getTaskId());
		}
		SQLiteDatabase db = db();
		if (db != null)
			db.delete(TABLE, "id=?", new String[] { String.valueOf(task.getTaskId()) });
		File file = null;
		if (!TextUtils.isEmpty(task.getFileFolderPath()) && !TextUtils.isEmpty(task.getFileName())) {
			file = new File(task.getFileFolderPath(), task.getFileName());
			if (deleteFile)
				file.delete();
		}
		return file;
	}
}
