package com.tencent.mtt.external.reader.image;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Shows one page of the viewer at a time; a horizontal fling goes to the next or previous one. */
public class ImagePagerView extends FrameLayout
{
  /** The pages: their number and the view of each. */
  public interface DataSource
  {
    int getItemCount();

    View getPageView(int index);
  }

  public interface PageListener
  {
    void onPageSwitched(int position, int lastPosition);
  }

  final PageListener listener;
  DataSource dataSource;
  int currentIndex = -1;
  private final GestureDetector detector;

  public ImagePagerView(Context context, PageListener listener)
  {
    super(context);
    this.listener = listener;
    detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy)
      {
        if (Math.abs(vx) > Math.abs(vy) * 1.5f) {
          setCurrentIndex(currentIndex + (vx < 0 ? 1 : -1));
          return true;
        }
        return false;
      }
    });
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev)
  {
    detector.onTouchEvent(ev);
    return super.dispatchTouchEvent(ev) || true;
  }

  public void setDataSource(DataSource source)
  {
    dataSource = source;
    currentIndex = -1;
  }

  public int getCurrentIndex()
  {
    return currentIndex;
  }

  /** Shows the page at index (kept inside the pages) and tells the listener. */
  public void setCurrentIndex(int index)
  {
    if (dataSource == null || dataSource.getItemCount() == 0) {
      removeAllViews();
      return;
    }
    int target = Math.max(0, Math.min(index, dataSource.getItemCount() - 1));
    if (target == currentIndex && getChildCount() > 0)
      return;
    int last = currentIndex;
    currentIndex = target;
    removeAllViews();
    View page = dataSource.getPageView(target);
    if (page.getParent() instanceof ViewGroup)
      ((ViewGroup) page.getParent()).removeView(page);
    addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    if (page instanceof ImagePageView)
      ((ImagePageView) page).load();
    if (listener != null)
      listener.onPageSwitched(target, last);
  }

  /** Shows the current page again after the pages changed. */
  public void refresh()
  {
    int index = currentIndex;
    currentIndex = -1;
    setCurrentIndex(index);
  }
}
