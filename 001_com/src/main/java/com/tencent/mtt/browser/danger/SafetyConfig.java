/*
 * Reads two integer settings from AppSettings for the safety tips. The Wi-Fi download mode is read
 * again on every call. The tip show mode is loaded once and split into install-tip and
 * download-tip flags that SafePageManager checks.
 */
package com.tencent.mtt.browser.danger;

import com.tencent.mtt.browser.setting.prefs.AppSettings;

public class SafetyConfig
{
  static int wifiDlMode;
  static int tipShowMode;
  /**
   * Set after the first loadTipConfig, so later tip queries return the cached values without
   * reading settings again.
   */
  static boolean configLoaded = false;
  static boolean installTipEnabled;
  static boolean downloadTipEnabled;

  /**
   * Not cached: each call rereads the setting, with a default of 4.
   */
  public static int loadWifiDlMode()
  {
    wifiDlMode = AppSettings.getInstance().getPreferenceDownKey("AndroidGjWifiDl", 4);
    return wifiDlMode;
  }

  public static int getTipShowMode()
  {
    if (!configLoaded)
    {
      loadTipConfig();
      configLoaded = true;
    }
    return tipShowMode;
  }

  public static boolean isInstallTipEnabled()
  {
    if (!configLoaded)
    {
      loadTipConfig();
      configLoaded = true;
    }
    return installTipEnabled;
  }

  public static boolean isDownloadTipEnabled()
  {
    if (!configLoaded)
    {
      loadTipConfig();
      configLoaded = true;
    }
    return downloadTipEnabled;
  }

  /**
   * Mode 0 enables both tips, 1 only the install tip, 2 (the default) only the download tip, and 3
   * or any other value neither.
   */
  private static void loadTipConfig()
  {
    tipShowMode = AppSettings.getInstance().getPreferenceDownKey("AndroidGjTipShow", 2);
    switch (tipShowMode)
    {
    default:
      installTipEnabled = false;
      downloadTipEnabled = false;
      return;
    case 0:
      installTipEnabled = true;
      downloadTipEnabled = true;
      return;
    case 1:
      installTipEnabled = true;
      downloadTipEnabled = false;
      return;
    case 2:
      installTipEnabled = false;
      downloadTipEnabled = true;
      return;
    case 3:
    }
    installTipEnabled = false;
    downloadTipEnabled = false;
  }
}
