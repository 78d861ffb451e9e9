package com.tencent.mtt.browser.navbar;

import com.tencent.mtt.browser.layer.LayerMenu;

public abstract interface ToolbarHost
{
  public abstract BrowserTabInfo getPanel();

  /**
   * Top and bottom bars are toggled separately; each call returns a boolean.
   */
  public abstract boolean setTopVisible(boolean paramBoolean);

  public abstract boolean setBottomVisible(boolean paramBoolean);

  public abstract LayerMenu getMenu();

  public abstract boolean canGoBack();

  public abstract boolean canGoForward();
}
