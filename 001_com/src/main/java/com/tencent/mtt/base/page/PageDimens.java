/*
 * Holds the page title bar height in pixels, read once when the class initializes.
 */
package com.tencent.mtt.base.page;

import com.tencent.mtt.base.resource.ResourceUtils;

public class PageDimens {
  public static final int titleBarHeight = ResourceUtils.getDimensionPixelSize(com.tencent.mttkankan.R.dimen.page_title_bar_height);
}
