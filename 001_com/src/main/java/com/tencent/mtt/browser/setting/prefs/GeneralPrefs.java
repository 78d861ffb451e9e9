/*
 * Typed getters and setters over general browser preferences, kept in one eagerly built singleton
 * on top of BaseSettings. Most keys use the inherited preferences object, while the notification
 * keys go through getMultiProcPreferences. Each setter commits through EditorUtils right away,
 * some on a fresh editor and some on the shared inherited editor. The defaults sit in the getters,
 * so a key that was never written reads as its default.
 */
package com.tencent.mtt.browser.setting.prefs;

import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.EditorUtils;
import com.tencent.mtt.browser.shortcut.ShortcutHelper;

public class GeneralPrefs extends BaseSettings
{
  /**
   * The instance is created when the class loads, so getInstance needs no locking.
   */
  private static final GeneralPrefs INSTANCE = new GeneralPrefs();

  protected GeneralPrefs()
  {
  }

  public static GeneralPrefs getInstance()
  {
    return INSTANCE;
  }

  public void clearNewVersion()
  {
    setNewVersion(false);
  }

  public int getFontSize()
  {
    // An absent key reads as -1, and FontSizeManager.getCurrentFontSize turns that -1 into size 2.
    if (this.preferences.contains("font_size"))
      return this.preferences.getInt("font_size", -1);
    return this.preferences.getInt("font_size", -1);
  }

  public int getHomeFeedsUpdateMode()
  {
    // Low-end devices always get mode 1, whatever value is stored.
    if (DeviceUtils.isLowEndDevice())
      return 1;
    return this.preferences.getInt("key_home_feeds_update_mode", 1);
  }

  public int getNotificationConstellationType()
  {
    return getMultiProcPreferences().getInt("key_notification_constellation_type", -1);
  }

  public int getNotificationType()
  {
    return getMultiProcPreferences().getInt("key_notification_type", 0);
  }

  public boolean isAccessibilityAutoInstall()
  {
    return this.preferences.getBoolean("key_accessibility_auto_install", false);
  }

  public boolean isAutoUpdateAuthor()
  {
    return this.preferences.getBoolean("key_autoupdate_author", true);
  }

  public boolean isCanChoiceSearchResult()
  {
    return this.preferences.getBoolean("key_can_choice_search_result", true);
  }

  public boolean isComparePrice()
  {
    return this.preferences.getBoolean("key_compare_price", true);
  }

  public boolean isDeleteAfterInstall()
  {
    return this.preferences.getBoolean("key_delete_after_install", false);
  }

  public boolean isNewVersion()
  {
    return this.preferences.getBoolean("key_is_new_version", false);
  }

  public boolean isNotificationShow()
  {
    // The default depends on the shortcut. With no shortcut created the notification defaults to
    // shown, and once a shortcut exists it defaults to hidden.
    return getMultiProcPreferences().getBoolean("key_notification_show", !ShortcutHelper.isShortcutCreated());
  }

  public boolean isNotificationShowHot()
  {
    return getMultiProcPreferences().getBoolean("key_notification_show_hot", false);
  }

  public boolean isQqMarketSilentInstall()
  {
    return this.preferences.getBoolean("key_qqmarket_silent_install", false);
  }

  public void setCanChoiceSearchResult(boolean value)
  {
    // Turning the choice on also clears the stored search-intercept operation in AppSettings
    // before the flag is committed.
    if (value)
      AppSettings.getInstance().putString("key_search_intercept_operate", "");
    EditorUtils.commit(this.preferences.edit().putBoolean("key_can_choice_search_result", value));
  }

  public void setFontSize(int fontsize)
  {
    EditorUtils.commit(this.preferences.edit().putInt("font_size", fontsize));
  }

  public void setHomeFeedsUpdateMode(int value)
  {
    // This uses the shared inherited editor, so any other edits pending on that editor are
    // committed together with this one.
    EditorUtils.commit(this.editor.putInt("key_home_feeds_update_mode", value));
  }

  public void setLastFontSize(int fontsize)
  {
    EditorUtils.commit(this.preferences.edit().putInt("key_last_font_size", fontsize));
  }

  public void setNewVersion(boolean value)
  {
    // This also goes through the shared editor. clearNewVersion is this call with false.
    this.editor.putBoolean("key_is_new_version", value);
    EditorUtils.commit(this.editor);
  }

  public void setNotificationShow(boolean show)
  {
    EditorUtils.commit(getMultiProcPreferences().edit().putBoolean("key_notification_show", show));
  }

  public void setNotificationShowHot(boolean show)
  {
    EditorUtils.commit(getMultiProcPreferences().edit().putBoolean("key_notification_show_hot", show));
  }

  public void setNotificationType(int type)
  {
    // Picking a type first resets the hot flag. The two changes are committed as separate writes,
    // the hot flag first.
    setNotificationShowHot(false);
    EditorUtils.commit(getMultiProcPreferences().edit().putInt("key_notification_type", type));
  }

  public void setQqMarketSilentInstall(boolean silent)
  {
    EditorUtils.commit(this.preferences.edit().putBoolean("key_qqmarket_silent_install", silent));
  }

  public boolean isJavaScriptEnabled()
  {
    // JavaScript reads as enabled when the key was never written.
    return this.preferences.getBoolean("setting_key_enable_javascript", true);
  }

  /** How a tap in the page's middle turns it: 0 off, else the direction. */
  public int getTurnPageMode()
  {
    return this.preferences.getInt("setting_key_turn_page_mode", 0);
  }

  public boolean isScreenModeOn()
  {
    return this.preferences.getBoolean("setting_key_screen_mode", false);
  }

  /** Whether links may open in a new window, and how windows are shown (modes 0 to 4). */
  public boolean isNewWindowEnabled()
  {
    return this.preferences.getBoolean("setting_key_new_window", true);
  }

  public int getWindowMode()
  {
    return this.preferences.getInt("setting_key_window_mode", 0);
  }

  /** Which resident notification the server picked: 2 the resident one, 4 the half-screen one. */
  public int getNotificationVersion()
  {
    return getMultiProcPreferences().getInt("key_notification_version", 0);
  }
}
