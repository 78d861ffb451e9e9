/*
 * Loads every entry of the preferences store into an in-memory map when constructed, then reads
 * and updates records only in that map under the object's lock. Nothing reaches the preferences
 * until save, which writes the whole map back as "version|modified" strings.
 */
package com.tencent.mtt.browser.file.db;

import android.content.SharedPreferences;

import com.tencent.mtt.base.utils.FileTypeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The file records of one storage, kept in its own preferences file ("path" -> "version|modified").
 */
public class FileDataItem
{
	public static final String DEFAULT_VERSION = "-1";

	final SharedPreferences store;
	final Map<String, FileDataRecord> records = new HashMap<String, FileDataRecord>();

	public FileDataItem(SharedPreferences store) {
		this.store = store;
		for (Map.Entry<String, ?> e : store.getAll().entrySet()) {
			// The limit of 2 splits only at the first bar: "3|1700" gives version "3" and modified
			// 1700, and a value without a bar gives modified 0.
			String[] parts = String.valueOf(e.getValue()).split("\\|", 2);
			FileDataRecord r = new FileDataRecord();
			r.path = e.getKey();
			r.versionName = parts[0];
			r.modified = parts.length > 1 ? Long.parseLong(parts[1]) : 0L;
			records.put(r.path, r);
		}
	}

	public synchronized FileDataRecord getRecord(String path) {
		return records.get(path);
	}

	public synchronized int getFileCount(byte type) {
		int count = 0;
		for (FileDataRecord r : records.values())
			if (FileTypeUtils.FileTypeDetector.getFileType(r.path) == type)
				count++;
		return count;
	}

	public synchronized void updateRecord(FileDataRecord record) {
		records.put(record.path, record);
	}

	public synchronized void save() {
		// Clearing first makes the stored keys exactly the paths in the map.
		SharedPreferences.Editor editor = store.edit().clear();
		for (FileDataRecord r : records.values())
			editor.putString(r.path, (r.versionName == null ? DEFAULT_VERSION : r.versionName) + "|" + r.modified);
		editor.apply();
	}
}
