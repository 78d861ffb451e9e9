/*
 * Keeps one package name per file extension in a private preferences file, reached through a
 * lazily created process-wide instance.
 */
package com.tencent.mtt.external.reader.dex.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.AppContext;

/** The app the user chose to always open a file extension with. */
public class DefaultOpenerStore {
  private static DefaultOpenerStore sInstance;
  private final SharedPreferences prefs;

  DefaultOpenerStore(Context context) {
    prefs = context.getSharedPreferences("reader_default_opener", Context.MODE_PRIVATE);
  }

  public static synchronized DefaultOpenerStore getInstance() {
    if (sInstance == null)
      sInstance = new DefaultOpenerStore(AppContext.getContext());
    return sInstance;
  }

  private static String key(String ext) {
    // Lower-casing makes "PDF" and "pdf" the same entry. Every null extension maps to one shared
    // key.
    return ext == null ? "" : ext.toLowerCase();
  }

  public String getPackage(String ext) {
    return prefs.getString(key(ext), null);
  }

  public void put(String ext, String packageName) {
    // apply writes in the background, but a getPackage call that follows on this instance already
    // sees the new value.
    prefs.edit().putString(key(ext), packageName).apply();
  }

  public void remove(String ext) {
    prefs.edit().remove(key(ext)).apply();
  }
}
