/*
 * Stores push and float-window settings in a multi-process preferences file, reached through a
 * lazily created singleton. The static get and put helpers go through getInstance, so any call may
 * first trigger construction. Construction moves an old settings database into the preferences and
 * deletes the file in the background. Each read calls getPrefs afresh and each write commits its
 * own editor at once. The sync-app list and the data version are kept as encoded strings.
 */
package com.tencent.mtt.browser.setting.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.AppEnv;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.EditorUtils;
import com.tencent.mtt.browser.push.tips.PushTipsManager;
import com.tencent.mtt.browser.setting.multiproc.MultiProcPrefs;
import com.tencent.mttkankan.R;

import java.io.File;
import java.util.ArrayList;

public class PushSettings
{
  /**
   * The field is volatile so that the double-checked getInstance sees a fully built instance.
   */
  private static volatile PushSettings instance = null;
  Context context = null;

  private PushSettings(Context context)
  {
    this.context = context;
    // Checking for the file first limits migration to starts where the old database is still
    // present.
    final File dbFile = context.getDatabasePath("settings.db");
    // Migrate the legacy settings database, then delete it in the background.
    if ((dbFile != null) && (dbFile.exists()))
    {
      // Migration runs on the calling thread before the delete is posted, so the values are copied
      // before the file goes. If the delete fails, the error is ignored and the file is found and
      // migrated again on the next start.
      new SettingsDbMigrator(context, getEditor()).migrate();
      AppEnv.getInstance().post(new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            dbFile.delete();
            return;
          }
          catch (Exception e)
          {
          }
        }
      });
    }
  }

  public static String getString(String key, String defaultV)
  {
    return getInstance().getPrefs().getString(key, defaultV);
  }

  public static boolean getBoolean(String key, boolean defaultV)
  {
    return getInstance().getPrefs().getBoolean(key, defaultV);
  }

  public static long getLong(String key, long defaultV)
  {
    return getInstance().getPrefs().getLong(key, defaultV);
  }

  public static PushSettings getInstance()
  {
    PushSettings result;
    // This is the fast path without a lock. The second null check inside the lock keeps two
    // threads from both constructing an instance.
    if (instance != null)
    {
      result = instance;
    }
    else
    {
      synchronized (PushSettings.class)
      {
        if (instance == null)
          instance = new PushSettings(AppContext.getContext());
      }
      result = instance;
    }
    return result;
  }

  public static void putBoolean(String key, boolean boolValue)
  {
    SharedPreferences.Editor editor = getInstance().getEditor();
    EditorUtils.commit(editor.putBoolean(key, boolValue));
  }

  public static void putLong(String key, long longValue)
  {
    SharedPreferences.Editor editor = getInstance().getEditor();
    EditorUtils.commit(editor.putLong(key, longValue));
  }

  public static void putString(String key, String value)
  {
    SharedPreferences.Editor editor = getInstance().getEditor();
    EditorUtils.commit(editor.putString(key, value));
  }

  /** A push-switch request joined a background batch: remember when. */
  public void onPushRequestAdded()
  {
    putLong("key_push_request_time", System.currentTimeMillis());
  }

  public void addSyncApp(Integer appId)
  {
    // This is a read-modify-write: the list is parsed from the prefs, changed, and written back as
    // one string. Adding an id that is already present writes nothing.
    ArrayList<Integer> apps = getSyncApps();
    if (!apps.contains(appId))
    {
      apps.add(appId);
      SharedPreferences.Editor editor = getEditor();
      EditorUtils.commit(editor.putString("push_syncApps", StringUtils.intsToString(apps)));
    }
  }

  SharedPreferences.Editor getEditor()
  {
    return getPrefs().edit();
  }

  SharedPreferences getPrefs()
  {
    return MultiProcPrefs.getPreferences(this.context, "multi_proc_public_settings", 4, true, true);
  }

  public Long getQqMarketUpdateTime()
  {
    return Long.valueOf(getPrefs().getLong("key_qqmarket_update_time_4_1", 0L));
  }

  public boolean isCopyUrlEnable()
  {
    return getPrefs().getBoolean("push_copy_url_enable", true);
  }

  public boolean isFloatWindowOpen()
  {
    return getPrefs().getBoolean("key_float_window_open_flag", false);
  }

  public boolean isKeyPushAccountAdd()
  {
    return getPrefs().getBoolean("key_push_account_add_flag", false);
  }

  public boolean isPush111()
  {
    return getPrefs().getBoolean("push_111", true);
  }

  public boolean isPushGlobal()
  {
    return getPrefs().getBoolean("push_global", true);
  }

  public boolean isYiyaVoiceOpen()
  {
    return getPrefs().getBoolean("key_yiya_assistant_voice_open_flag", false);
  }

  public void removeSyncApp(Integer appId)
  {
    ArrayList<Integer> apps = getSyncApps();
    // Because appId is an Integer, remove(Object) is called, so the value is removed rather than
    // the element at that index. Nothing is written if the id was absent.
    if (apps.remove(appId))
    {
      SharedPreferences.Editor editor = getEditor();
      EditorUtils.commit(editor.putString("push_syncApps", StringUtils.intsToString(apps)));
    }
  }

  public void setCopyUrlEnable(boolean enable)
  {
    SharedPreferences.Editor editor = getEditor();
    EditorUtils.commit(editor.putBoolean("push_copy_url_enable", enable));
  }

  public void setDataVersion(byte[] ver)
  {
    SharedPreferences.Editor editor = getEditor();
    // The version is stored as hex text, and getDataVersion decodes it back.
    EditorUtils.commit(editor.putString("push_dataVer", ByteUtils.byteToHexString(ver)));
  }

  public void setFloatWindowOpen(boolean openView)
  {
    SharedPreferences.Editor editor = getEditor();
    EditorUtils.commit(editor.putBoolean("key_float_window_open_flag", openView));
  }

  public void setKeyPushAccountAdd(boolean status)
  {
    SharedPreferences.Editor editor = getEditor();
    EditorUtils.commit(editor.putBoolean("key_push_account_add_flag", status));
  }

  public void setPush111(boolean status)
  {
    SharedPreferences.Editor editor = getEditor();
    EditorUtils.commit(editor.putBoolean("push_111", status));
    // After the commit, the push-tips manager is given the new state of switch 111. notifyPush111
    // resends the stored state in the same way.
    PushTipsManager.getInstance().setSwitchState(111, status);
  }

  public void setPushBadge(int badge)
  {
    SharedPreferences.Editor editor = getEditor();
    EditorUtils.commit(editor.putInt("push_badge", badge));
  }

  public void setPushGlobal(boolean pushGlobal)
  {
    SharedPreferences.Editor editor = getEditor();
    EditorUtils.commit(editor.putBoolean("push_global", pushGlobal));
  }

  public void setQqMarketLocalSoftMd5(String md5)
  {
    SharedPreferences.Editor editor = getEditor();
    EditorUtils.commit(editor.putString("key_qqmarket_local_soft_4_1_md5", md5));
  }

  public void setQqMarketUpdateFileLastModify(long hi)
  {
    SharedPreferences.Editor editor = getEditor();
    EditorUtils.commit(editor.putLong("key_qqmarket_update_file_last_modify", hi));
  }

  public void setQqMarketUpdateTime(long haven)
  {
    SharedPreferences.Editor editor = getEditor();
    EditorUtils.commit(editor.putLong("key_qqmarket_update_time_4_1", haven));
  }

  public byte[] getDataVersion()
  {
    String verStr = getPrefs().getString("push_dataVer", null);
    // An unset version reads as null.
    if (verStr != null)
      return ByteUtils.hexStringToByte(verStr);
    return null;
  }

  public int getPushBadge()
  {
    return getPrefs().getInt("push_badge", 0);
  }

  public ArrayList<Integer> getSyncApps()
  {
    return StringUtils.parseInts(getPrefs().getString("push_syncApps", null));
  }

  public boolean isFloatWindowOperation()
  {
    return getPrefs().getBoolean("key_float_window_open_operation", false);
  }

  public String getFloatWindowIconTag()
  {
    String defaultTag = getPrefs().getString("key_float_window_icon_tag", "");
    // An empty or unset tag falls back to the first entry of float_icon_tags. If that array is
    // null or empty, the empty string is returned.
    if (TextUtils.isEmpty(defaultTag))
    {
      String[] tags = ResourceUtils.getStringArray(R.array.float_icon_tags);
      if ((tags != null) && (tags.length > 0))
        defaultTag = tags[0];
    }
    return defaultTag;
  }

  public String getQqMarketLocalSoftMd5()
  {
    return getPrefs().getString("key_qqmarket_local_soft_4_1_md5", "");
  }

  public long getQqMarketUpdateFileLastModify()
  {
    return getPrefs().getLong("key_qqmarket_update_file_last_modify", 0L);
  }

  public void notifyPush111()
  {
    PushTipsManager.getInstance().setSwitchState(111, isPush111());
  }

  public boolean isNewsPushEnabled()
  {
    return getPrefs().getBoolean("push_news", true);
  }

  /** The server's switch for the float window (read by isFloatWindowOperation). */
  public void setFloatWindowOperation(boolean enabled)
  {
    EditorUtils.commit(getEditor().putBoolean("key_float_window_open_operation", enabled));
  }

  /** The user has switched the float window off. */
  public boolean isFloatingClosed()
  {
    // This is true only when the flag was written and holds false. A flag that was never set reads
    // as not closed, even though isFloatWindowOpen reports false for it.
    return getPrefs().contains("key_float_window_open_flag") && !isFloatWindowOpen();
  }
}
