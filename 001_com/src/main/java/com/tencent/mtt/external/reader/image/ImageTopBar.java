/*
 * Lays out one horizontal row in which each ToolbarItem takes an equal share of the width. An
 * item's own view is used as is; otherwise an ImageView with its icon and padding is made. Each
 * view gets the item's click listener and tag, and itemViews keeps them in item order so setIcon
 * and getItemView reach them by index.
 */
package com.tencent.mtt.external.reader.image;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

import java.util.ArrayList;

/** The viewer's bar of actions: each item is an icon with its click, or a view of its own. */
public class ImageTopBar extends QBLinearLayout
{
  public static class ToolbarItem
  {
    public View.OnClickListener clickListener;
    public int iconRes;
    public String tag;
    public View view;
  }

  final ArrayList<ToolbarItem> items;
  final ArrayList<View> itemViews = new ArrayList<View>();
  final int style;

  public ImageTopBar(Context context, ArrayList<ToolbarItem> items)
  {
    this(context, items, 0);
  }

  /** style 1: the dark bottom toolbar; 0: the plain bar. */
  public ImageTopBar(Context context, ArrayList<ToolbarItem> items, int style)
  {
    super(context);
    this.items = items;
    this.style = style;
    setOrientation(LinearLayout.HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);
    setBackgroundColor(style == 1 ? 0xCC000000 : 0x99000000);
    // 12 dp in pixels: at density 2.0 this is 24.
    int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
    for (ToolbarItem item : items) {
      View v = item.view;
      if (v == null) {
        ImageView icon = new ImageView(context);
        // An iconRes of 0 leaves the icon empty, since 0 is never a valid resource id.
        if (item.iconRes != 0)
          icon.setImageDrawable(ResourceUtils.getDrawable(item.iconRes));
        icon.setPadding(pad, pad, pad, pad);
        v = icon;
      }
      if (item.clickListener != null)
        v.setOnClickListener(item.clickListener);
      v.setTag(item.tag);
      itemViews.add(v);
      // Zero width with weight 1 splits the bar's width equally among the items.
      addView(v, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
  }

  /** Sets the icon of the item at index (an icon item only). */
  public void setIcon(int iconRes, int index)
  {
    // Ignored when the index is out of range or the view there is not an ImageView.
    if (index >= 0 && index < itemViews.size() && itemViews.get(index) instanceof ImageView)
      ((ImageView) itemViews.get(index)).setImageDrawable(ResourceUtils.getDrawable(iconRes));
  }

  public View getItemView(int index)
  {
    // No bounds check: an index out of range throws IndexOutOfBoundsException.
    return itemViews.get(index);
  }
}
