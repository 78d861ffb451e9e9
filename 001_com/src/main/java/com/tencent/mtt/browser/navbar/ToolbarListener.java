/*
 * Callback for a toolbar state change, with an animation flag and scroll position.
 */
package com.tencent.mtt.browser.navbar;

public abstract interface ToolbarListener
{
  public abstract void onStateChange(int nextState, boolean animated, int scrollY);
}
