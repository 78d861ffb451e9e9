/*
 * Grid layout that holds a menu's image-and-text items, sized by the device's screen class. Items
 * are first collected with addItem and only become child views when relayoutItems runs, which
 * rebuilds the children from the collected list in insertion order.
 */
package com.tencent.mtt.browser.menu;

import android.content.Context;
import android.view.ViewGroup;

import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.ItemGridLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

import java.util.ArrayList;

public class MenuGridView
  extends ItemGridLayout
{
  private ArrayList<SimpleImageTextView> items;
  
  public MenuGridView(Context context, int itemWidth, int itemHeight, int itemSpacing)
  {
    super(context);
    setAutoFit(true);
    boolean smallScreen = DeviceUtils.isSmallScreen();
    int columns;
    if (smallScreen) {
      columns = 3;
    } else {
      columns = 4;
    }
    setColumnCount(columns);
    // The row count comes from a fixed item budget: small screens give 6 / 3 = 2 rows, and other
    // screens give 8 / 4 = 2 rows.
    setRowCount((smallScreen ? 6 : 8) / columns);
    setItemWidth(itemWidth);
    setItemHeight(itemHeight);
    setItemSpacing(itemSpacing);
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }
  
  public void addItem(SimpleImageTextView item)
  {
    if (this.items == null) {
      this.items = new ArrayList<>();
    }
    this.items.add(item);
  }
  
  public int getItemCount()
  {
    return this.items != null ? this.items.size() : 0;
  }
  
  /**
   * Removing all views first stops repeated calls from adding an item twice; if no items were
   * added, the grid ends up empty.
   */
  public void relayoutItems()
  {
    removeAllViews();
    int size;
    if (this.items != null)
    {
      size = this.items.size();
      int i = 0;
      while (i < size)
      {
        addView(this.items.get(i));
        i += 1;
      }
    }
  }
}
