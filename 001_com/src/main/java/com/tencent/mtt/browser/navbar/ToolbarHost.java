/*
 * Contract through which a toolbar reaches its host: tab info, menu, back and forward
 * availability, and top and bottom visibility toggles that return a boolean.
 */
package com.tencent.mtt.browser.navbar;

import com.tencent.mtt.browser.menu.BrowserMenu;

public abstract interface ToolbarHost
{
  public abstract BrowserTabInfo getPanel();

  public abstract boolean setTopVisible(boolean visible);

  public abstract boolean setBottomVisible(boolean visible);

  public abstract BrowserMenu getMenu();

  public abstract boolean canGoBack();

  public abstract boolean canGoForward();
}
