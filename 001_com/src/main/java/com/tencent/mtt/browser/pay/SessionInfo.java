/*
 * Credentials and session naming that are copied into a Midas payment request.
 */
package com.tencent.mtt.browser.pay;

import android.text.TextUtils;

public class SessionInfo
{
  public String openId;
  public String openKey;
  public String sessionId;
  public String sessionType;
  
  public SessionInfo(String openId, String openKey, String sessionId, String sessionType)
  {
    this.openId = openId;
    this.openKey = openKey;
    this.sessionId = sessionId;
    this.sessionType = sessionType;
  }
  
  /**
   * A session is valid only when all four fields are non-null and non-empty; resolveSession
   * replaces any other session with one built from the current account.
   */
  public boolean isValid()
  {
    return (!TextUtils.isEmpty(this.openId)) && (!TextUtils.isEmpty(this.openKey)) && (!TextUtils.isEmpty(this.sessionId)) && (!TextUtils.isEmpty(this.sessionType));
  }
}
