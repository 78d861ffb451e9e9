/*
 * Receives one payment outcome: success, login required, or failure with its code.
 */
package com.tencent.mtt.browser.pay;

public abstract interface PayCallback
{
  public abstract void onFailure(int resultCode);
  
  public abstract void onLoginRequired();
  
  public abstract void onSuccess();
}
