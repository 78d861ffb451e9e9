/*
 * Mutable holder for Midas request parameters, with defaults for platform, zone, account type and
 * icon. The constructor sets only the offer id and saveValue.
 */
package com.tencent.mtt.browser.pay;

import com.tencent.mttkankan.R;

public class PayRequestInfo
{
  public String acctType = "common";
  public String offerId;
  public String payChannel;
  public String pf = "qqbrowser_m_qq-2001-android-2011-xxxx";
  public String pfKey = "pfkey";
  public byte[] extraData = new byte[0];
  public String saveValue;
  public String tokenUrl;
  public String zoneId = "1";
  /**
   * Defaults to a coin (game) request; set it to false, together with tokenUrl, to make launchPay
   * build a goods request.
   */
  public boolean isCoins = true;
  public int iconResId = R.drawable.application_icon;
  public boolean enableModify = true;
  
  public PayRequestInfo(String offerId, String saveValue)
  {
    this.offerId = offerId;
    this.saveValue = saveValue;
  }
  
  @Override
  public String toString()
  {
    // Pipe-separated key:value dump of the fields; it leaves out extraData and iconResId.
    return "mIsCoins:" + this.isCoins + "|mOfferId:" + this.offerId + "|mSaveValue:" + this.saveValue + "|mEnableModify:" + this.enableModify + "|mPf:" + this.pf + "|mPfKey:" + this.pfKey + "|mZoneId:" + this.zoneId + "|mAcctType:" + this.acctType + "|mTokenUrl:" + this.tokenUrl + "|mPayChannel:" + this.payChannel;
  }
}
