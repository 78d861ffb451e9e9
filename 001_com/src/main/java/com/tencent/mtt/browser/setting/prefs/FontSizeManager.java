/*
 * Keeps the browser's font size and passes changes on. applyFontSize stores the new size in
 * GeneralPrefs and posts a delayed zoom-update message to the engine handler. The message carries
 * the old size, the new size and a reverse flag. notifyFontSizeChanged saves both sizes and then
 * calls each live listener. Listeners are held by weak references, so dropped ones are pruned
 * during iteration rather than kept alive. The singleton is created lazily on its first call, with
 * no locking.
 */
package com.tencent.mtt.browser.setting.prefs;

import android.os.Message;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.BrowserEngine2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class FontSizeManager
{
  private static FontSizeManager instance;
  private GeneralPrefs fontSizePrefs = GeneralPrefs.getInstance();
  /**
   * With weak references a listener can be collected without calling removeListener. The empty
   * references left behind are dropped by notifyFontSizeChanged and removeListener.
   */
  private ArrayList<WeakReference<FontSizeListener>> listeners = new ArrayList();

  private FontSizeManager()
  {
  }

  public static FontSizeManager getInstance()
  {
    if (instance == null)
      instance = new FontSizeManager();
    return instance;
  }

  public void addListener(FontSizeListener listener)
  {
    this.listeners.add(new WeakReference(listener));
  }

  public void applyFontSize(int lastSize, int newSize, boolean reverse)
  {
    // Any update still queued is removed first, so rapid changes collapse and only the last call
    // made within 30 ms reaches the handler.
    BrowserEngine.getInstance().getHandler().removeMessages(BrowserEngine2.MSG_FONTSIZE_ZOOM_UPDATE);
    this.fontSizePrefs.setFontSize(newSize);
    Message msg = BrowserEngine.getInstance().getHandler().obtainMessage(BrowserEngine2.MSG_FONTSIZE_ZOOM_UPDATE);
    // The reverse flag travels in obj, the previous size in arg1 and the new size in arg2. For
    // example, going from size 2 to size 4 gives arg1=2 and arg2=4.
    msg.obj = new Boolean(reverse);
    msg.arg1 = lastSize;
    msg.arg2 = newSize;
    BrowserEngine.getInstance().getHandler().sendMessageDelayed(msg, 30L);
  }

  /**
   * Key ids map to sizes as 2000→0, 2001→1, 3002→2 and 3003→3. Id 3003 leaves the switch and
   * reaches the final call below it. Any other id returns without a change.
   */
  public void applyFontSizeFromKey(int id)
  {
    switch (id)
    {
    default:
      return;
    case 2000:
      applyFontSize(this.fontSizePrefs.getFontSize(), 0, false);
      return;
    case 2001:
      applyFontSize(this.fontSizePrefs.getFontSize(), 1, false);
      return;
    case 3002:
      applyFontSize(this.fontSizePrefs.getFontSize(), 2, false);
      return;
    case 3003:
    }
    applyFontSize(this.fontSizePrefs.getFontSize(), 3, false);
  }

  /**
   * Indexes 0 to 6 map straight to the same size. Index 6 leaves the switch into the call after
   * it, and any other index is ignored.
   */
  public void applyFontSizeIndex(int index)
  {
    switch (index)
    {
    default:
      return;
    case 0:
      applyFontSize(this.fontSizePrefs.getFontSize(), 0, false);
      return;
    case 1:
      applyFontSize(this.fontSizePrefs.getFontSize(), 1, false);
      return;
    case 2:
      applyFontSize(this.fontSizePrefs.getFontSize(), 2, false);
      return;
    case 3:
      applyFontSize(this.fontSizePrefs.getFontSize(), 3, false);
      return;
    case 4:
      applyFontSize(this.fontSizePrefs.getFontSize(), 4, false);
      return;
    case 5:
      applyFontSize(this.fontSizePrefs.getFontSize(), 5, false);
      return;
    case 6:
    }
    applyFontSize(this.fontSizePrefs.getFontSize(), 6, false);
  }

  // Falls back to size 2 when unset or outside 0..6.
  public int getCurrentFontSize()
  {
    // A stored -1 (unset) and an out-of-range 9 both yield 2, while a stored 4 is returned as it
    // is.
    int size = 2;
    int ret;
    if (this.fontSizePrefs.getFontSize() == -1)
      ret = size;
    else
      ret = this.fontSizePrefs.getFontSize();
    if ((ret > 6) || (ret < 0))
      ret = size;
    return ret;
  }

  public void notifyFontSizeChanged(boolean reverse, int lastSize, int newSize)
  {
    // Both sizes are saved before any listener runs, so a listener that reads the prefs sees the
    // new values.
    this.fontSizePrefs.setFontSize(newSize);
    this.fontSizePrefs.setLastFontSize(lastSize);
    Iterator iter = this.listeners.iterator();
    while (iter.hasNext())
    {
      FontSizeListener listener = (FontSizeListener)((WeakReference)iter.next()).get();
      if (listener == null)
      {
        // The collected entry is removed through the iterator, which avoids a
        // ConcurrentModificationException in the middle of the loop.
        iter.remove();
      }
      else
      {
        listener.onFontSizeChanged(reverse, lastSize, newSize);
        continue;
      }
    }
  }

  public void removeListener(FontSizeListener listener)
  {
    Iterator iter = this.listeners.iterator();
    while (iter.hasNext())
    {
      WeakReference ref = (WeakReference)iter.next();
      // This drops every entry that is the given listener or has already been collected. Other
      // live entries are skipped by the continue.
      if ((ref.get() != null) && (ref.get() != listener))
        continue;
      iter.remove();
    }
  }

  public static abstract interface FontSizeListener
  {
    public abstract void onFontSizeChanged(boolean reverse, int lastSize, int newSize);
  }
}
