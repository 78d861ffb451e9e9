/*
 * Draws a tab container's snapshot through a weak reference, so holding this drawable does not
 * keep the container alive; after collection, drawing does nothing. Alpha and color filter are
 * ignored.
 */
package com.tencent.mtt.browser.pager;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.browser.layer.TabContainer;

import java.lang.ref.WeakReference;

public final class WeakRefDrawable extends Drawable
{
  private final WeakReference<TabContainer> ref;

  public WeakRefDrawable(TabContainer container)
  {
    this.ref = new WeakReference<TabContainer>(container);
  }

  @Override
  public void draw(Canvas canvas)
  {
    TabContainer container = this.ref.get();
    if (container == null)
      return;
    container.drawSnapshot(canvas);
  }

  @Override
  public void setAlpha(int alpha)
  {
  }

  @Override
  public void setColorFilter(ColorFilter filter)
  {
  }

  @Override
  public int getOpacity()
  {
    return 0;
  }
}
