/*
 * Single-method callback that is invoked to run a menu action.
 */
package com.tencent.mtt.browser.menu;

public abstract interface MenuListener
{
  public abstract void onAction();
}
