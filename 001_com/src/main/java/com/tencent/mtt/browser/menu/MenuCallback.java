/*
 * Callback contract reporting that a menu was dismissed or an item was selected.
 */
package com.tencent.mtt.browser.menu;

public abstract interface MenuCallback
{
  public abstract void onMenuDismissed();
  
  public abstract void onMenuSelected();
}
