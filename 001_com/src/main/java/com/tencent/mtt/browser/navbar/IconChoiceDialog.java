/*
 * Shows a bottom sheet of titled icons and, when a row is picked, switches to the search engine at
 * that index in SearchEngineManager's list, checks the row, forwards the index to the listener
 * stored by setItemListener and dismisses. The dialog keeps its own selection handler on the base
 * class, and the overridden setItemListener only chains a caller's listener after that handler
 * rather than replacing it.
 */
package com.tencent.mtt.browser.navbar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.dialog.BottomSheetDialog2;
import com.tencent.mtt.base.ui.dialog.ItemSelectListener;
import com.tencent.mtt.browser.setting.engine.SearchEngineItem;
import com.tencent.mtt.browser.setting.prefs.SearchEngineManager;
import com.tencent.mttkankan.R;

import java.util.ArrayList;

public class IconChoiceDialog extends BottomSheetDialog2
{
  ItemSelectListener listener2;

  public IconChoiceDialog(String title, String[] choices, Bitmap[] icons, int initialChoice)
  {
    super(FunctionWindowManager.getInstance().getCurrentActivity());
    // Only pairs present in both arrays become rows. For example, 5 titles and 3 bitmaps give 3
    // rows.
    int length = Math.min(choices.length, icons.length);
    Resources res = AppContext.getAppContext().getResources();
    for (int i = 0; i < length; i++)
    {
      BitmapDrawable iconDrawable = new BitmapDrawable(res, icons[i]);
      addIconItem(iconDrawable, choices[i], ResourceUtils.getDimensionPixelSize(R.dimen.dp_24), ResourceUtils.getDimensionPixelSize(R.dimen.dp_24));
    }
    setCheckedIndex(initialChoice);
    super.setItemListener(new ItemSelectListener()
    {
      @Override
      public void onItemSelected(int index)
      {
        SearchEngineManager mgr = SearchEngineManager.getInstance();
        ArrayList engines = mgr.getSearchEngines();
        // Row index is used directly as an engine-list index, so rows must follow getSearchEngines
        // order. An out-of-range index skips the engine change, the check mark and the listener,
        // but the dialog still dismisses.
        if ((engines != null) && (index < engines.size()) && (index >= 0))
        {
          if (engines.get(index) != null)
            mgr.setSearchEngine(((SearchEngineItem)engines.get(index)).id);
          IconChoiceDialog.this.setCheckedIndex(index);
          if (IconChoiceDialog.this.listener2 != null)
            IconChoiceDialog.this.listener2.onItemSelected(index);
        }
        IconChoiceDialog.this.dismiss();
      }
    });
  }

  @Override
  public void setItemListener(ItemSelectListener listener)
  {
    this.listener2 = listener;
  }
}
