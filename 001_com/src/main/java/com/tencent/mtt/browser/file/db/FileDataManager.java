package com.tencent.mtt.browser.file.db;

import android.content.Context;

import com.tencent.mtt.AppContext;

import java.util.LinkedHashMap;
import java.util.Map;

/** The file databases, one per storage, by name. */
public class FileDataManager
{
	private static FileDataManager sInstance;
	final Map<String, FileDataItem> items = new LinkedHashMap<String, FileDataItem>();

	public static synchronized FileDataManager getInstance() {
		if (sInstance == null)
			sInstance = new FileDataManager();
		return sInstance;
	}

	/** The database of the storage, opened on first use. */
	public synchronized FileDataItem getDataItem(String storage) {
		FileDataItem item = items.get(storage);
		if (item == null) {
			item = new FileDataItem(AppContext.getContext().getSharedPreferences("filedata_" + storage.hashCode(), Context.MODE_PRIVATE));
			items.put(storage, item);
		}
		return item;
	}

	/** Opens the database of the external storage, so the file window finds it ready. */
	public void loadData() {
		getDataItem(android.os.Environment.getExternalStorageDirectory().getPath());
	}

	/** How many recorded files, over the storages opened so far, are of the type (FileTypeDetector's byte). */
	public synchronized int getFileCount(byte type) {
		int count = 0;
		for (FileDataItem item : items.values())
			count += item.getFileCount(type);
		return count;
	}

	public synchronized Map<String, FileDataItem> getDataItems() {
		return new LinkedHashMap<String, FileDataItem>(items);
	}
}
