package com.tencent.mtt.external.reader.dex.ui;

import android.content.Context;

import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

/** One item of the reader's toolbar, known by its id (a ReaderToolBar FLAG_ or ITEM_ value). */
public class ToolItemView extends QBLinearLayout {
  public interface ToolItemListener {
    void onAction(int action);
  }

  protected Context context;
  protected int id;
  protected ToolItemListener listener;
  protected boolean itemEnabled = true;

  public ToolItemView(Context ctx, int id) {
    super(ctx);
    this.context = ctx;
    this.id = id;
  }

  public static ToolItemView create(Context ctx, int id, ToolItemListener listener, boolean night) {
    ToolItemView item = new ImageToolItemView(ctx, id, night);
    item.listener = listener;
    return item;
  }

  public int getItemId() {
    return id;
  }

  /** Enables or disables the item when the id is its own. */
  public void setItemState(int item, boolean en) {
    if (item == id)
      setItemEnabled(en);
  }

  public void setItemEnabled(boolean en) {
    itemEnabled = en;
    setEnabled(en);
  }

  public boolean isItemEnabled() {
    return itemEnabled;
  }
}
