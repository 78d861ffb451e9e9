/*
 * Moves a tab's content when the toolbar state changes. States 1 and 2 offset it by the top-bar
 * height, 3 and 4 reset it to 0, and other states leave it unchanged; animated and scrollY are
 * ignored.
 */
package com.tencent.mtt.browser.navbar;

public class ToolbarStateRouter
  implements ToolbarListener
{
  private BrowserTabInfo target;

  public ToolbarStateRouter(BrowserTabInfo target)
  {
    this.target = target;
  }

  @Override
  public void onStateChange(int nextState, boolean animated, int scrollY)
  {
    if (nextState == 1)
      this.target.setContentOffset(ScreenUtils.getTopBarHeight());
    else if (nextState == 2)
      this.target.setContentOffset(ScreenUtils.getTopBarHeight());
    else if (nextState == 4)
      this.target.setContentOffset(0);
    else if (nextState == 3)
      this.target.setContentOffset(0);
  }
}
