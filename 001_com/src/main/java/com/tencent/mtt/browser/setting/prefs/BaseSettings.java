/*
 * Wraps one shared preferences store, opened once for the class through MultiProcPrefs, with two
 * write paths. The put methods commit each value at once on a fresh editor. The set methods stage
 * values on the editor taken at construction and apply it only while the static screenLocked flag
 * is false. After setScreenLocked(true), staged values wait until commitAndReset or commitEditor
 * flushes them. commitAndReset also clears the lock.
 */
package com.tencent.mtt.browser.setting.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.utils.EditorUtils;
import com.tencent.mtt.browser.setting.multiproc.MultiProcPrefs;

public abstract class BaseSettings
{
  /**
   * Static, so one lock is shared by every subclass instance; while it is true, set calls only
   * stage values on the editor.
   */
  protected static boolean screenLocked = false;
  private static final SharedPreferences publicPreferences;
  /**
   * Only getMultiProcPreferences uses this context; the shared store is opened from AppContext in
   * the static block.
   */
  protected final Context context = AppContext.getContext();
  /**
   * Taken once in the constructor and kept; set calls stage values on it, and commitEditor and
   * commitAndReset flush it.
   */
  protected final SharedPreferences.Editor editor;
  protected final SharedPreferences preferences;

  static
  {
    // Runs once when the class loads, so every instance reads and writes the same preferences
    // object.
    publicPreferences = MultiProcPrefs.getSharedPreferences(AppContext.getContext(), "public_settings", 4);
  }

  protected BaseSettings()
  {
    this.preferences = publicPreferences;
    this.editor = this.preferences.edit();
  }

  protected SharedPreferences getMultiProcPreferences()
  {
    return MultiProcPrefs.getMultiProcessSharedPreferences(this.context, "mulit_process_public_settings", 4, true, true);
  }

  public void commitAndReset()
  {
    if (this.editor != null)
      EditorUtils.commit(this.editor);
    // The lock is cleared only after the commit, so values staged while locked are written first
    // and later set calls apply immediately again.
    setScreenLocked(false);
  }

  public void commitEditor()
  {
    EditorUtils.commit(this.editor);
  }

  public int getInt2(String key, int value)
  {
    return this.preferences.getInt(key, value);
  }

  public long getLong3(String key, long value)
  {
    return this.preferences.getLong(key, value);
  }

  public String getString3(String key, String value)
  {
    return this.preferences.getString(key, value);
  }

  public boolean getBoolean2(String key, boolean value)
  {
    return this.preferences.getBoolean(key, value);
  }

  public void putInt(String key, int value)
  {
    // Put calls take a new editor and commit at once, whatever the lock state and whatever the set
    // calls have staged.
    EditorUtils.commit(this.preferences.edit().putInt(key, value));
  }

  public void putLong(String key, long value)
  {
    EditorUtils.commit(this.preferences.edit().putLong(key, value));
  }

  public void putString2(String key, String value)
  {
    EditorUtils.commit(this.preferences.edit().putString(key, value));
  }

  public void putBoolean2(String key, boolean value)
  {
    EditorUtils.commit(this.preferences.edit().putBoolean(key, value));
  }

  public boolean getBoolean(String key, boolean value)
  {
    return this.preferences.getBoolean(key, value);
  }

  public int getInt(String key, int value)
  {
    return this.preferences.getInt(key, value);
  }

  public long getLong(String key, long value)
  {
    return this.preferences.getLong(key, value);
  }

  public String getString(String key, String value)
  {
    return this.preferences.getString(key, value);
  }

  /**
   * The set* calls stage the value on the shared editor and apply it unless the screen is locked,
   * like the named setters of the subclasses.
   */
  public void setBoolean(String key, boolean value)
  {
    this.editor.putBoolean(key, value);
    applyUnlessLocked();
  }

  public void setInt(String key, int value)
  {
    this.editor.putInt(key, value);
    applyUnlessLocked();
  }

  public void setLong(String key, long value)
  {
    this.editor.putLong(key, value);
    applyUnlessLocked();
  }

  public void setString(String key, String value)
  {
    this.editor.putString(key, value);
    applyUnlessLocked();
  }

  private void applyUnlessLocked()
  {
    // When locked, the change stays staged on the editor until a later apply or a commit through
    // this same editor.
    if (!screenLocked)
      EditorUtils.apply(this.editor);
  }

  /**
   * Delegates to the variant that commits immediately, not to the lock-aware set path.
   */
  public void putBoolean(String key, boolean value)
  {
    putBoolean2(key, value);
  }

  public void putString(String key, String value)
  {
    putString2(key, value);
  }

  public void setScreenLocked(boolean locked)
  {
    screenLocked = locked;
  }

  public SharedPreferences getPreferences()
  {
    return this.preferences;
  }

  public SharedPreferences.Editor getEditor()
  {
    return this.editor;
  }
}
