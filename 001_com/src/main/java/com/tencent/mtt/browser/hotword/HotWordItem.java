/*
 * Holds one hot word entry as a serializable value object whose fields start at fixed defaults.
 * The second constructor copies ten fields from a HotWordInfo, and every other field keeps its
 * default.
 */
package com.tencent.mtt.browser.hotword;

import MTT.HotWordInfo;

import java.io.Serializable;

public class HotWordItem
  implements Serializable
{
  public int clickCount = 0;
  /**
   * Default display time of 15 seconds, which the HotWordInfo constructor overwrites when info is
   * non-null.
   */
  public int displaySeconds = 15;
  public String endTime = "";
  public int flags = 0;
  public String iconUrl = "";
  public int priority = 0;
  public int startTime = 0;
  public int status = 0;
  public String summary = "";
  public int subType = 0;
  public String url = "";
  public String word = "";
  public int type = 0;
  /** Minutes between rotations of the resident notification's hot word. */
  public int refreshInterval = 60;
  public String reportLog = "";
  /** A background image for the notification, in effect until backgroundEffectiveTime (s); sticky 1 keeps it. */
  public String backgroundUrl = "";
  public int backgroundEffectiveTime = 0;
  public int backgroundSticky = 0;

  public HotWordItem()
  {
  }

  public HotWordItem(HotWordInfo info)
  {
    // A null info leaves every field at its default; clickCount, flags, subType, refreshInterval,
    // reportLog and the background fields are never copied.
    if (info != null)
    {
      this.word = info.word;
      this.url = info.url;
      this.type = info.type;
      this.priority = info.priority;
      this.displaySeconds = info.displaySeconds;
      this.summary = info.summary;
      this.iconUrl = info.iconUrl;
      this.startTime = info.startTime;
      this.endTime = info.endTime;
      this.status = info.status;
    }
  }
}
