/*
 * Typed getters and setters for novel, video and other media preferences, kept in one eagerly
 * built singleton over BaseSettings. Many keys are per zone: PubZoneNameUtils.toPubZoneName builds
 * the stored key from a base name and a zone number, so each zone keeps its own value. Most
 * setters commit a fresh editor at once. Two of them write to the shared inherited editor and
 * commit only while screenLocked is false; otherwise the edit waits on that editor for a later
 * commit.
 */
package com.tencent.mtt.browser.setting.prefs;

import com.tencent.mtt.base.utils.EditorUtils;
import com.tencent.mtt.external.novel.inhost.base.PubZoneNameUtils;

public class MediaPrefs extends BaseSettings
{
  private static final MediaPrefs INSTANCE = new MediaPrefs();

  protected MediaPrefs()
  {
  }

  public static MediaPrefs getInstance()
  {
    return INSTANCE;
  }

  public String getWechatAppId()
  {
    return this.preferences.getString("key_wechat_appid", "");
  }

  public int getLastSoftUpdateNum()
  {
    return this.preferences.getInt("key_last_time_soft_update_num", -1);
  }

  public boolean hasWeiyunUploadTask()
  {
    return this.preferences.getBoolean("key_has_weiyun_uploadtask", false);
  }

  public boolean isCacheNovelAuto()
  {
    return this.preferences.getBoolean("key_is_cache_novel_auto", true);
  }

  public boolean isFastlinkFolderSpread(String sdcardid)
  {
    // The card id is put in front of the base key, so each storage card keeps its own folder
    // state. A null id gives the prefix "null".
    return this.preferences.getBoolean(sdcardid + "key_fastlink_is_folder_spread", false);
  }

  public boolean isFastlinkReadTipsShow()
  {
    return this.preferences.getBoolean("key_fastlink_is_read_tips_show", false);
  }

  public boolean isFullscreenSwitchPage(int zone)
  {
    return this.preferences.getBoolean(PubZoneNameUtils.toPubZoneName("key_is_fullscreen_switch_page", zone), false);
  }

  public boolean isHomeFeedsImageSuccessReport()
  {
    return this.preferences.getBoolean("key_home_feeds_image_success_report", false);
  }

  public boolean isNeedCheckUcInterceptVideo()
  {
    return this.preferences.getBoolean("key_is_need_check_uc_intercept_video", true);
  }

  public boolean isNovelScreenInvert(int zone)
  {
    return this.preferences.getBoolean(PubZoneNameUtils.toPubZoneName("key_novel_screen_invert", zone), false);
  }

  public boolean isNovelUserDiscussShow()
  {
    return this.preferences.getBoolean("key_novel_user_discuss_show", true);
  }

  public boolean isStatusBarShow(int zone)
  {
    return this.preferences.getBoolean(PubZoneNameUtils.toPubZoneName("key_is_status_bar_show", zone), false);
  }

  public boolean isVideoPulled()
  {
    return this.preferences.getBoolean("key_video_pulled", false);
  }

  public boolean isVideoSendToLauncher()
  {
    return this.preferences.getBoolean("key_video_send_to_launcher_flag", false);
  }

  public boolean isVolumeKeyOpen(int zone)
  {
    return this.preferences.getBoolean(PubZoneNameUtils.toPubZoneName("key_is_volumekey_open", zone), false);
  }

  public boolean isWeiyunIndependentPasswordVerified()
  {
    return this.preferences.getBoolean("key_weiyun_independent_password_verified", false);
  }

  public int getNovelOrientation(int zone)
  {
    // The defaults differ by key: the orientation reads as 1 and the screen-lock type as 2 when
    // unset.
    return this.preferences.getInt(PubZoneNameUtils.toPubZoneName("key_novel_orientation", zone), 1);
  }

  public int getNovelScreenLockType(int zone)
  {
    return this.preferences.getInt(PubZoneNameUtils.toPubZoneName("key_novel_screen_lock_type", zone), 2);
  }

  public int getNovelVoiceType()
  {
    return this.preferences.getInt("key_novel_voice_type", 0);
  }

  public void setVolumeKeyOpen(boolean open)
  {
    // This writes both the plain key and zone 1's key, in two separate commits. Other zones are
    // left as they are, and isVolumeKeyOpen reads only the zoned keys.
    EditorUtils.commit(this.preferences.edit().putBoolean("key_is_volumekey_open", open));
    EditorUtils.commit(this.preferences.edit().putBoolean(PubZoneNameUtils.toPubZoneName("key_is_volumekey_open", 1), open));
  }

  public void setCallWechatPattern(String callwechapattern)
  {
    // A null pattern is stored as an empty string, so a written key never reads back as null.
    if (callwechapattern == null)
      callwechapattern = "";
    EditorUtils.commit(this.preferences.edit().putString("key_call_wechat_pattern", callwechapattern));
  }

  public void setFastlinkFolderSpread(String sdcardid, boolean spread)
  {
    // While screenLocked is true, the change stays only in the shared editor until something
    // commits that editor.
    this.editor.putBoolean(sdcardid + "key_fastlink_is_folder_spread", spread);
    if (!this.screenLocked)
      EditorUtils.commit(this.editor);
  }

  public void setFastlinkReadTipsShow(boolean visibility)
  {
    EditorUtils.commit(this.preferences.edit().putBoolean("key_fastlink_is_read_tips_show", visibility));
  }

  public void setHasWeiyunUploadTask(boolean value)
  {
    // This commits on a fresh editor directly rather than through EditorUtils.
    this.preferences.edit().putBoolean("key_has_weiyun_uploadtask", value).commit();
  }

  public void setHomeFeedsImageSuccessReport(boolean value)
  {
    // This uses the shared editor but commits at once, whatever the value of screenLocked.
    EditorUtils.commit(this.editor.putBoolean("key_home_feeds_image_success_report", value));
  }

  public void setLastSoftUpdateNum(int val)
  {
    EditorUtils.commit(this.preferences.edit().putInt("key_last_time_soft_update_num", val));
  }

  public void setMyVideoShowGuess(boolean show)
  {
    this.editor.putBoolean("key_myvideo_show_guess_your_fav", show);
    if (!this.screenLocked)
      EditorUtils.commit(this.editor);
  }

  public void setNeedCheckUcInterceptVideo(boolean necessary)
  {
    EditorUtils.commit(this.preferences.edit().putBoolean("key_is_need_check_uc_intercept_video", necessary));
  }

  public void setVideoPulled(boolean pulled)
  {
    EditorUtils.commit(this.preferences.edit().putBoolean("key_video_pulled", pulled));
  }

  public void setVideoSendToLauncher(boolean set)
  {
    EditorUtils.commit(this.preferences.edit().putBoolean("key_video_send_to_launcher_flag", set));
  }

  public void setWechatAppId(String appId)
  {
    if (appId == null)
      appId = "";
    // A null id is stored as an empty string, which matches the default that getWechatAppId
    // returns.
    EditorUtils.commit(this.preferences.edit().putString("key_wechat_appid", appId));
  }

  public void setWeiyunIndependentPasswordVerified(boolean verified)
  {
    EditorUtils.commit(this.preferences.edit().putBoolean("key_weiyun_independent_password_verified", verified));
  }

  /** How many pages were saved for reading offline; -1 until one is counted. */
  public int getOfflinePageCount()
  {
    return this.preferences.getInt("key_offline_page_count", -1);
  }

  public boolean isVideoAccelerated()
  {
    return this.preferences.getBoolean("key_video_accelerate", false);
  }

  public boolean isVideoFloatEnabled()
  {
    return this.preferences.getBoolean("key_video_float_enable", true);
  }

  /** 0 plays in the page, 1 full screen. */
  public int getPlayMode()
  {
    return this.preferences.getInt("key_video_play_mode", 0);
  }

  /** The per-zone video choices: mobile-network mode, the no-tip state and Wi-Fi autoplay. */
  public int getVideoNetMode(int zone)
  {
    // An unset zone reads as 1 here, while the other per-zone video ints read as 0.
    return this.preferences.getInt(PubZoneNameUtils.toPubZoneName("key_video_net_mode", zone), 1);
  }

  public int getNoTipState(int zone)
  {
    return this.preferences.getInt(PubZoneNameUtils.toPubZoneName("key_video_no_tip_state", zone), 0);
  }

  public int getWifiAutoPlay(int zone)
  {
    return this.preferences.getInt(PubZoneNameUtils.toPubZoneName("key_video_wifi_auto_play", zone), 0);
  }

  public int getWifiAutoPlayQuality(int zone)
  {
    return this.preferences.getInt(PubZoneNameUtils.toPubZoneName("key_video_wifi_auto_play_quality", zone), 0);
  }

  public int getWifiAutoPlayStandard(int zone)
  {
    return this.preferences.getInt(PubZoneNameUtils.toPubZoneName("key_video_wifi_auto_play_standard", zone), 0);
  }

  public boolean isNoTipInWifi(int zone)
  {
    return this.preferences.getBoolean(PubZoneNameUtils.toPubZoneName("key_video_no_tip_in_wifi", zone), false);
  }
}
