package com.tencent.mtt.browser.setting.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.base.utils.EditorUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Copies the key/value rows of the legacy "settings.db" into a preferences editor: every table
 * with a "name" or "key" column and a "value" column gives its rows as strings, and the editor is
 * committed once at the end. Keys already set keep their value.
 */
class SettingsDbMigrator {
	private final Context context;
	private final SharedPreferences.Editor editor;

	SettingsDbMigrator(Context context, SharedPreferences.Editor editor) {
		this.context = context;
		this.editor = editor;
	}

	/** Returns the number of rows copied; 0 when the database cannot be read. */
	int migrate() {
		File file = context.getDatabasePath("settings.db");
		SQLiteDatabase db = null;
		int copied = 0;
		try {
			db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			ArrayList<String> tables = new ArrayList<String>();
			Cursor t = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
			while (t.moveToNext())
				tables.add(t.getString(0));
			t.close();
			SharedPreferences current = context.getSharedPreferences("multi_proc_public_settings", Context.MODE_MULTI_PROCESS);
			for (String table : tables) {
				Cursor c = db.query("\"" + table.replace("\"", "\"\"") + "\"", null, null, null, null, null, null);
				try {
					int key = c.getColumnIndex("name");
					if (key < 0)
						key = c.getColumnIndex("key");
					int value = c.getColumnIndex("value");
					if (key < 0 || value < 0)
						continue;
					while (c.moveToNext()) {
						String k = c.getString(key);
						if (k != null && !current.contains(k)) {
							editor.putString(k, c.getString(value));
							copied++;
						}
					}
				} finally {
					c.close();
				}
			}
			EditorUtils.commit(editor);
		} catch (RuntimeException e) {
			copied = 0;
		} finally {
			if (db != null)
				db.close();
		}
		return copied;
	}
}
