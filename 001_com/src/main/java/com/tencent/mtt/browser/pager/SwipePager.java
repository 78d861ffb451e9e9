/*
 * Runs a three-frame horizontal pager that shows the previous, current and next pages, each as a
 * snapshot drawable or as a real view borrowed from the host, so that a page can be swiped in. A
 * swipe starts from touch (handleSwipeTouch, then tryScrollToNext) or from code (handleSwipe, then
 * finishSwipe). Both paths fetch views and drawables from the PagerHost, attach the views into the
 * PageFrame children, set the scroll boundaries and show the pager. When scrolling settles,
 * CallbackHandler tells the PageListener and collectChildren hands the views back to the host, and
 * onSwipeComplete hides the pager and releases the drawables. While the pager is locked or waiting
 * to replay, touch events are copied and later sent on to the host.
 */
package com.tencent.mtt.browser.pager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.EditorUtils;
import com.tencent.mtt.browser.crash.CrashReporter;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.layer.LayerState;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.x5.drawable.TileDrawable;
import com.tencent.mtt.browser.x5.x5webview.X5WebView;
import com.tencent.mtt.uifw2.base.resource.DensityUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;
import com.tencent.mtt.uifw2.base.ui.widget.ScrollUtils;
import com.tencent.mttkankan.R;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

public class SwipePager extends QBViewPager implements QBViewPager.PageTransformer
{
  /**
   * Evaluated once when the class loads.
   */
  public static final boolean isApi14Plus = DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
  /**
   * Default only; each constructor call overwrites this shared static value.
   */
  static int touchSlop = 10;

  SwipePager.PageListener listener;
  SwipePager.PagerHost host;
  CallbackHandler handler;
  /**
   * The constructor adds prevPage, curPage and nextPage in that order, so they are children 0, 1
   * and 2, and child 1 is the resting page.
   */
  SwipePager.PageFrame prevPage;
  SwipePager.PageFrame curPage;
  SwipePager.PageFrame nextPage;
  boolean touchEnabled;
  /**
   * Set only when the pager goes from locked to unlocked; while set, touches are still recorded
   * until the posted runnable in onSwipeComplete replays them.
   */
  boolean pendingDispatch;
  boolean suppressed;
  /**
   * Snapshots last given to setDrawables, ordered like the offsets they were loaded for; they are
   * passed to the listener and dropped when the swipe completes.
   */
  Drawable[] drawables;
  Drawable shadowDrawable;
  int shadowWidth = DensityUtils.dpToPx(12.0F);
  Rect shadowBounds = new Rect();

  /**
   * Integer.MIN_VALUE and Integer.MAX_VALUE in these four fields mean "use the superclass value";
   * setDrawables replaces them when a side has no page.
   */
  int leftBoundary = Integer.MIN_VALUE;
  int rightBoundary = 2147483647;
  int leftEdgeState = Integer.MIN_VALUE;
  int rightEdgeState = 2147483647;
  /**
   * Sum of horizontal and vertical movement since ACTION_DOWN; reaching swipeThreshold turns
   * canSwipe off for the rest of the gesture.
   */
  int swipeDistance = 0;
  boolean canSwipe = true;
  boolean locked = false;
  /**
   * Subtracted from a pager item index to give the offset reported to the listener, so the resting
   * child 1 maps to 0.
   */
  int pageOffset = 1;
  int swipeThreshold = 6;
  /**
   * Null outside a gesture; ACTION_DOWN creates a fresh list, and replay or recycling sets it back
   * to null.
   */
  ArrayList<MotionEvent> pendingEvents = null;
  float parallaxFactor = 0.35F;
  List<View> collectedViews = new ArrayList();

  final int commonGestureEdge = ResourceUtils.getDimensionPixelSize(R.dimen.common_gesture_edge);
  final int specialGestureEdge = ResourceUtils.getDimensionPixelSize(R.dimen.special_gesture_edge);

  int edgeSize()
  {
    return this.host.isSpecialGestureMode() ? this.specialGestureEdge : this.commonGestureEdge;
  }

  Drawable getPrevDrawable(int index)
  {
    // The first page has no previous one, and a null array yields null for any index.
    return (this.drawables == null) || (index <= 0) ? null : this.drawables[(index - 1)];
  }

  Drawable getNextDrawable(int index)
  {
    // The last index has no next page.
    return (this.drawables == null) || (index >= this.drawables.length - 1) ? null : this.drawables[(index + 1)];
  }

  public void accumulateSwipe(int fromX, int fromY, int toX, int toY)
  {
    if (this.locked)
      return;
    // Manhattan distance, for example a move from (10, 10) to (13, 12) adds 3 + 2 = 5; with the
    // threshold of 6, one more pixel disables swiping.
    this.swipeDistance += Math.abs(toX - fromX) + Math.abs(toY - fromY);
    if (this.swipeDistance >= this.swipeThreshold)
      this.canSwipe = false;
  }

  public void setShadowDrawable(Drawable drawable)
  {
    this.shadowDrawable = drawable;
  }

  public void setGestureEnabled(boolean enabled)
  {
    this.touchEnabled = enabled;
  }

  public void setListener(SwipePager.PageListener listener)
  {
    this.listener = listener;
  }

  public void setLocked(boolean locked)
  {
    boolean wasLocked = this.locked;
    this.locked = locked;
    // Any call other than unlocking a locked pager clears the replay flag, so locking again before
    // the posted replay runs cancels that replay.
    this.pendingDispatch = ((wasLocked) && (!locked));
  }

  public boolean isAnimating()
  {
    // Scroll states 1 and 2 count as busy, as does the locked flag set when a page is selected.
    return (this.locked) || (this.scrollState == 2) || (this.scrollState == 1);
  }

  /**
   * Order matters: reset clears frame content and scroll before the pager is hidden, the drawables
   * go to the listener before the array is dropped, and unlocking arms pendingDispatch for the
   * posted replay. Below API 14 the views are handed back here, otherwise the settle message
   * already did it.
   */
  public void onSwipeComplete(int position)
  {
    if (!isApi14Plus)
      collectChildren(position);
    reset();
    setVisibility(View.INVISIBLE);
    dispatchDrawables(this.drawables);
    this.drawables = null;
    setLocked(false);
    // Posting runs the replay on a later loop pass, after the current touch dispatch has returned.
    post(new Runnable()
    {
      @Override
      public void run()
      {
        if (SwipePager.this.pendingDispatch)
        {
          SwipePager.this.pendingDispatch = false;
          SwipePager.this.replayEvents();
        }
      }
    });
  }

  /**
   * Each event is copied because the framework may reuse the object it passes in after dispatch.
   */
  void recordEvent(MotionEvent event)
  {
    if (this.pendingEvents == null)
      return;
    try
    {
      this.pendingEvents.add(EditorUtils.copyEvent(event));
      return;
    }
    catch (OutOfMemoryError error)
    {
      // After an out-of-memory error the error is reported, every copy made so far is recycled and
      // recording stops for this gesture.
      CrashReporter.getInstance().reportError(error);
    }
    recycleEvents();
  }

  /**
   * Sends each recorded event to the host and recycles it after dispatch.
   */
  void replayEvents()
  {
    if (this.pendingEvents == null)
      return;
    ArrayList<MotionEvent> events = this.pendingEvents;
    // The list is detached first, so events that reach recordEvent during the replay are not added
    // to the list being iterated.
    this.pendingEvents = null;
    for (MotionEvent event : events)
    {
      this.host.dispatchTouchEvent(event);
      event.recycle();
    }
    events.clear();
  }

  void recycleEvents()
  {
    if (this.pendingEvents == null)
      return;
    for (MotionEvent event : this.pendingEvents)
    {
      event.recycle();
    }
    this.pendingEvents = null;
  }

  /**
   * Only a page partly out to the left (position between -1 and 0) is shifted; pages at or beyond
   * either side get zero translation. For width 1000, factor 0.35 and position -0.4, progress is
   * 0.6 and the shift is (0.65 + 0.21) * 1000 - 600 = 260 px, going from 650 at -1 down to 0 at 0.
   */
  @Override
  public void transformPage(View view, float position)
  {
    int index = indexOfChild(view);
    int width = getWidth();
    if ((position >= 0.0F) || (position <= -1.0F))
    {
      ViewAlphaUtils.setTranslationX(view, 0.0F);
      return;
    }
    // With both edge states at their sentinels every index qualifies; when rightEdgeState is 1 the
    // current page (index 1) gets no parallax.
    if ((index <= this.rightEdgeState) && (index >= this.leftEdgeState) && (index != this.rightEdgeState))
    {
      // Parallax: the page moving out to the left follows the swipe at a reduced speed.
      float progress = position + 1.0F;
      ViewAlphaUtils.setTranslationX(view, (1.0F - this.parallaxFactor + this.parallaxFactor * progress) * width - progress * width);
    }
  }

  /**
   * Asks the host for pages at offsets -1, 0 and 1 with fromTouch set. On any failure the loaded
   * drawables still go to the listener, and false is returned. On success the views fill from
   * child 0, and the pager resets to the middle frame, takes the drawables and becomes visible.
   */
  boolean tryScrollToNext(boolean forward)
  {
    int[] offsets = { -1, 0, 1 };
    View[] views = this.host.findViews(offsets);
    Drawable[] pageDrawables = this.host.loadDrawables(views, offsets, true);
    if (!hasContent(views, pageDrawables, offsets, 0))
    {
      dispatchDrawables(pageDrawables);
      return false;
    }
    if (isAnimating())
    {
      dispatchDrawables(pageDrawables);
      return false;
    }
    if (this.host.getWebView() == null)
    {
      dispatchDrawables(pageDrawables);
      return false;
    }
    attachViews(views, offsets, 0);
    this.pageOffset = 1;
    reset();
    setDrawables(pageDrawables, 1);
    setVisibility(View.VISIBLE);
    this.host.onSwipeStarted();
    return true;
  }

  /**
   * Needs content (a view or a drawable) for the current page and for at least one neighbour. With
   * direction 0 that is enough; otherwise the page at the given direction must also have content.
   */
  boolean hasContent(View[] views, Drawable[] pageDrawables, int[] offsets, int direction)
  {
    Drawable currentDrawable = pageDrawables[X5WebView.indexOf(offsets, 0)];
    Drawable prevDrawable = pageDrawables[X5WebView.indexOf(offsets, -1)];
    Drawable nextDrawable = pageDrawables[X5WebView.indexOf(offsets, 1)];
    View currentView = views[X5WebView.indexOf(offsets, 0)];
    View nextView = views[X5WebView.indexOf(offsets, 1)];
    View prevView = views[X5WebView.indexOf(offsets, -1)];
    if (((currentDrawable == null) && (currentView == null)) || ((nextDrawable == null) && (nextView == null) && (prevDrawable == null) && (prevView == null)))
      return false;
    if (direction == 0)
      return true;
    Drawable targetDrawable = pageDrawables[X5WebView.indexOf(offsets, direction)];
    View targetView = views[X5WebView.indexOf(offsets, direction)];
    return (targetDrawable != null) || (targetView != null);
  }

  /**
   * Starts a swipe from code: loads the pages for the given offsets with fromTouch cleared, checks
   * them like the touch path, then scrolls straight to the page at the given direction.
   */
  public boolean handleSwipe(int[] offsets, int direction)
  {
    View[] views = this.host.findViews(offsets);
    Drawable[] pageDrawables = this.host.loadDrawables(views, offsets, false);
    if (!hasContent(views, pageDrawables, offsets, direction))
    {
      dispatchDrawables(pageDrawables);
      return false;
    }
    if (isAnimating())
    {
      dispatchDrawables(pageDrawables);
      return false;
    }
    // Direction 1 shifts placement up one child, so the first view lands in curPage rather than
    // prevPage.
    attachViews(views, offsets, direction != 1 ? 0 : 1);
    reset();
    // setDrawables runs after attachViews because it checks whether neighbour frames already hold
    // a view.
    setDrawables(pageDrawables, X5WebView.indexOf(offsets, 0));
    setVisibility(View.VISIBLE);
    finishSwipe(X5WebView.indexOf(offsets, direction));
    return true;
  }

  /**
   * View i goes into child i + startIndex and null views are skipped. If any attached view is a
   * WebView the host is cast to X5WebView, so the host must be one in that case.
   */
  void attachViews(View[] views, int[] offsets, int startIndex)
  {
    boolean hasWebView = false;
    for (int i = 0; i < views.length; i++)
    {
      View view = views[i];
      if (view != null)
      {
        SwipePager.PageFrame frame = (SwipePager.PageFrame)getChildAt(i + startIndex);
        frame.attachChild(view);
        hasWebView |= (view instanceof WebView);
      }
    }
    if (hasWebView)
      ((X5WebView)this.host).onSwipeTo(2);
  }

  /**
   * Detaches the view from every frame and returns them to the host, along with the view that was
   * in frame position + 1 as the target. The position is an offset from the resting page: -1 picks
   * frame 0 and 1 picks frame 2. The host is told onSwipeTo(0) if any frame held a WebView, and
   * collectViews is skipped when no frame held a view.
   */
  void collectChildren(int position)
  {
    int count = getChildCount();
    this.collectedViews.clear();
    SwipePager.PageFrame targetFrame = (SwipePager.PageFrame)getChildAt(position + 1);
    View targetView;
    if ((targetFrame != null) && (targetFrame.hasChild()))
      targetView = targetFrame.getChild();
    else
      targetView = null;
    boolean hasWebView = false;
    for (int i = 0; i < count; i++)
    {
      SwipePager.PageFrame frame = (SwipePager.PageFrame)getChildAt(i);
      if (!frame.hasChild())
        continue;
      hasWebView |= frame.hasWebChild();
      this.collectedViews.add(frame.detachChild());
    }
    if (hasWebView)
      this.host.onSwipeTo(0);
    if (!this.collectedViews.isEmpty())
      this.host.collectViews(this.collectedViews, position, targetView);
  }

  boolean hasShadow()
  {
    // A bitmap shadow counts only while its bitmap exists and is not recycled; any other non-null
    // drawable counts as present.
    return (this.shadowDrawable instanceof BitmapDrawable) ? (((BitmapDrawable)this.shadowDrawable).getBitmap() != null) && (!((BitmapDrawable)this.shadowDrawable).getBitmap().isRecycled()) : null != this.shadowDrawable;
  }

  @Override
  protected void onConfigurationChanged(Configuration configuration)
  {
    reset();
    super.onConfigurationChanged(configuration);
  }

  @Override
  public void setVisibility(int visibility)
  {
    super.setVisibility(visibility);
  }

  /**
   * The index is the array position of the current page; its neighbours are the entries on either
   * side. A side with neither a drawable nor an attached view gets boundary = width and edge state
   * 1, which stops scrolling toward it and turns off its parallax and shadow. All four limits are
   * first put back to their sentinels.
   */
  public void setDrawables(Drawable[] drawables, int index)
  {
    this.drawables = drawables;
    Drawable prevDrawable = getPrevDrawable(index);
    Drawable nextDrawable = getNextDrawable(index);
    this.prevPage.setContent(prevDrawable);
    this.nextPage.setContent(nextDrawable);
    this.curPage.setContent(this.drawables[index]);
    this.leftBoundary = Integer.MIN_VALUE;
    this.rightBoundary = 2147483647;
    this.leftEdgeState = Integer.MIN_VALUE;
    this.rightEdgeState = 2147483647;
    if ((prevDrawable == null) && (!this.prevPage.hasChild()))
    {
      this.leftBoundary = getWidth();
      this.leftEdgeState = 1;
    }
    if ((nextDrawable == null) && (!this.nextPage.hasChild()))
    {
      this.rightBoundary = getWidth();
      this.rightEdgeState = 1;
    }
  }

  /**
   * Positive positions are shifted up by one before the animated scroll, so position 2 becomes
   * item 3, while 0 stays 0.
   */
  public void finishSwipe(int position)
  {
    this.pageOffset = 1;
    int item;
    if (position > 0)
      item = position + 1;
    else
      item = position;
    scrollToItem(item, 0, true);
    this.host.onSwipeStarted();
    if (this.shadowDrawable != null)
      this.shadowDrawable.setAlpha(255);
  }

  /**
   * Stops any scroll, makes item 1 current and scrolls to x = width so the middle frame fills the
   * view. It then clears every frame's drawable and the translation left by transformPage. Frame
   * children are not detached.
   */
  public void reset()
  {
    abortScrolling();
    this.canSwipe = true;
    setScrollState(0);
    this.currentItemIndex = 1;
    scrollTo(getWidth(), getScrollY());
    this.prevPage.setContent(null);
    ViewAlphaUtils.setTranslationX(this.prevPage, 0.0F);
    this.nextPage.setContent(null);
    this.curPage.setContent(null);
    ViewAlphaUtils.setTranslationX(this.nextPage, 0.0F);
    ViewAlphaUtils.setTranslationX(this.curPage, 0.0F);
  }

  public boolean allowsFling(boolean enabled)
  {
    return false;
  }

  @Override
  public boolean allowsDrag(float dx, float dy)
  {
    return false;
  }

  /**
   * The move must be at least as horizontal as vertical; in strict mode dx must also exceed twice
   * minDragDistance, for example more than 16 px when that distance is 8.
   */
  @Override
  protected boolean shouldStartDrag(float dx, float dy)
  {
    if (dx < dy)
      return false;
    if ((this.strictDrag) && (!(dx > this.minDragDistance * 2)))
      return false;
    return true;
  }

  @Override
  protected boolean canScrollRegion(int delta, int x, int y)
  {
    // In normal mode the region always counts as scrollable; in special gesture mode it depends on
    // whether the host's content view can scroll by delta at (x, y).
    return (!this.host.isSpecialGestureMode()) || (ScrollUtils.canScroll(this.host.getContentView(), false, false, delta, x, y));
  }

  @Override
  public boolean horizontalCanScroll(int direction)
  {
    return false;
  }

  @Override
  public boolean verticalCanScroll(int direction)
  {
    return false;
  }

  /**
   * Always returns true to its caller.
   */
  @Override
  public boolean scrollWithinLimits(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
  {
    int shouldScroll = 0;
    if ((!this.locked) && (this.canSwipe) && (((scrollX == 0) && (deltaX < 0)) || ((scrollX == scrollRangeX) && (deltaX > 0))))
    {
      int belowThreshold = this.swipeDistance < this.swipeThreshold ? 1 : 0;
      if (belowThreshold != 0)
      {
        BrowserEngine2.getInstance();
        if (LayerState.getInstance().isActive())
        {
        }
      }
      else
      {
        shouldScroll = belowThreshold;
      }
      if (shouldScroll != 0)
        super.scrollWithinLimits(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
    return true;
  }

  @Override
  protected int getTouchEdge()
  {
    return edgeSize();
  }

  @Override
  protected int getLeftLimit()
  {
    // Each limit getter returns the superclass value while its field holds the sentinel.
    return this.leftEdgeState == Integer.MIN_VALUE ? super.getLeftLimit() : this.leftEdgeState;
  }

  @Override
  protected int getLeftBoundary()
  {
    return this.leftBoundary == Integer.MIN_VALUE ? super.getLeftBoundary() : this.leftBoundary;
  }

  @Override
  protected float getRightBoundary()
  {
    return this.rightBoundary == 2147483647 ? super.getRightBoundary() : this.rightBoundary;
  }

  @Override
  protected int getRightLimit()
  {
    return this.rightEdgeState == 2147483647 ? super.getRightLimit() : this.rightEdgeState;
  }

  @Override
  protected int getChildDrawingOrder(int childCount, int drawingIndex)
  {
    // Children draw in index order, so the next frame is painted over the current one and the
    // current over the previous.
    return drawingIndex;
  }

  @Override
  protected void onLayoutReset()
  {
    super.onLayoutReset();
  }

  /**
   * Draws the shadow strip just left of the leading edge of the incoming frame. With width 1000
   * and scrollX 700 the offset is 300, so the strip ends at x = 1000 (the left edge of frame 1)
   * with alpha 255 * (1 - 0.3) = 178. Between width and twice the width the strip ends at frame
   * 2's left edge.
   */
  @Override
  protected void dispatchDraw(Canvas canvas)
  {
    super.dispatchDraw(canvas);
    canvas.save();
    if (!hasShadow())
    {
      canvas.restore();
      return;
    }
    int scrollX = getScrollX();
    int width = getWidth();
    int offset = 0;
    int right;
    if (scrollX <= width)
    {
      // No shadow toward a side with no previous page; at scrollX == width the offset stays 0 and
      // nothing is drawn.
      if ((this.leftEdgeState != 1) && (scrollX >= 0))
        offset = width - scrollX;
    }
    else if ((scrollX <= width * 2) && (this.rightEdgeState != 1))
      offset = width * 2 - scrollX;
    if (offset != 0)
    {
      right = scrollX + offset;
      this.shadowBounds.set(right - this.shadowWidth, 0, right, getHeight());
      this.shadowDrawable.setBounds(this.shadowBounds);
      this.shadowDrawable.setAlpha((int)(255.0F * (1.0F - (float)offset / width)));
      this.shadowDrawable.draw(canvas);
    }
    canvas.restore();
  }

  /**
   * A touch swipe starts only when the pager is idle, not suppressed and the host allows it. If
   * tryScrollToNext fails, swiping is disabled until the next ACTION_DOWN. The suppressed flag is
   * cleared after one such check.
   */
  @Override
  protected boolean handleSwipeTouch(boolean forward)
  {
    boolean handled = false;
    if ((!this.locked) && (this.canSwipe))
    {
      if ((this.scrollState == 0) && (!this.suppressed) && (this.host.canStartSwipe()))
      {
        if (!tryScrollToNext(forward))
        {
          this.canSwipe = false;
          return handled;
        }
        handled = true;
      }
      else
      {
        handled = false;
      }
      this.suppressed = false;
    }
    return handled;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    boolean intercepted = false;
    if (this.touchEnabled)
    {
      // A second finger stops swiping unless a page animation is running.
      int action = event.getAction() & MotionEvent.ACTION_MASK;
      if (action == MotionEvent.ACTION_DOWN)
      {
        // Each new gesture starts with an empty record buffer and a zero travel count.
        this.pendingEvents = new ArrayList();
        this.swipeDistance = 0;
        this.canSwipe = true;
      }
      else if ((action == MotionEvent.ACTION_CANCEL) || (action == MotionEvent.ACTION_UP))
      {
        this.canSwipe = true;
      }
      else if ((action == MotionEvent.ACTION_POINTER_DOWN) && (!isAnimating()))
      {
        this.canSwipe = false;
      }
      // While locked, or while a replay is pending, every event is intercepted and recorded so the
      // host receives the whole gesture later.
      if (this.locked)
      {
        intercepted = true;
        recordEvent(event);
      }
      else if (this.pendingDispatch)
      {
        intercepted = true;
        recordEvent(event);
      }
      else
      {
        intercepted = super.onInterceptTouchEvent(event);
      }
    }
    return intercepted;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Returning true while recording keeps the rest of the event stream coming to this view.
    boolean handled = true;
    if (!this.touchEnabled)
      handled = false;
    else if (this.locked)
      recordEvent(event);
    else if (this.pendingDispatch)
      recordEvent(event);
    else
      handled = super.onTouchEvent(event);
    return handled;
  }

  public SwipePager(Context context, SwipePager.PagerHost host)
  {
    super(context);
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // touchSlop is static and rewritten on every construction, taking the larger of 10 dp and
    // 1.5 times the system slop. With density 2 and system slop 16 it
    // becomes max(20, 24) = 24.
    touchSlop = Math.max((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics), (int)(ViewConfiguration.get(context).getScaledTouchSlop() * 1.5));
    // Layout is blocked while the three frames and listeners are set up, and unblocked at the end.
    setBlockLayout(true);
    this.prevPage = new SwipePager.PageFrame(getContext(), this);
    this.prevPage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    addView(this.prevPage);
    this.curPage = new SwipePager.PageFrame(getContext(), this);
    this.curPage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    addView(this.curPage);
    this.nextPage = new SwipePager.PageFrame(getContext(), this);
    this.nextPage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    addView(this.nextPage);
    setOffscreenPageLimit(1);
    this.handler = new CallbackHandler();
    this.host = host;
    setDragEnabled(true);
    setEdgeSwipeEnabled(true);
    // Turns pager callbacks into listener calls and locks the pager once a page is selected.
    setOnPageChangeListener(new QBViewPager.OnPageChangeListener()
    {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
      {
      }

      @Override
      public void onPageSelected(int position)
      {
        if (SwipePager.this.listener != null)
        {
          // Example: selecting item 2 with pageOffset 1 reports offset +1, and item 0 reports -1.
          int offset = position - SwipePager.this.pageOffset;
          // On the main thread the listener is called directly; otherwise message 1 goes through
          // the handler, replacing any pending one.
          if (Looper.myLooper() == Looper.getMainLooper())
          {
            if (SwipePager.this.listener != null)
              SwipePager.this.listener.onPageScrollPosition(0, offset);
          }
          else
          {
            SwipePager.this.handler.removeMessages(1);
            SwipePager.this.handler.obtainMessage(1, 0, offset).sendToTarget();
          }
        }
        // Locking here makes later touches get recorded until onSwipeComplete unlocks the pager.
        SwipePager.this.setLocked(true);
      }

      @Override
      public void onPageScrollStateChanged(int oldState, int newState)
      {
        // A drag or settle that ends idle posts the settle message (what 0), which collects the
        // views and reports the final offset, and puts all four limits back to their sentinels.
        if (((oldState == 1) || (oldState == 2)) && (newState == 0))
        {
          int offset = SwipePager.this.getCurrentItem() - SwipePager.this.pageOffset;
          if (SwipePager.this.listener != null)
          {
            SwipePager.this.handler.removeMessages(0);
            SwipePager.this.handler.obtainMessage(0, 0, offset).sendToTarget();
          }
          SwipePager.this.leftBoundary = Integer.MIN_VALUE;
          SwipePager.this.rightBoundary = 2147483647;
          SwipePager.this.leftEdgeState = Integer.MIN_VALUE;
          SwipePager.this.rightEdgeState = 2147483647;
          return;
        }
        if (newState == 1)
          SwipePager.this.host.onDragStarted();
      }
    });
    setPageTransformer(false, this);
    setBlockLayout(false);
  }

  /**
   * Removes repeated entries before calling the listener; contains compares with equals, and at
   * most one null is kept. For example {a, null, a, b} becomes {a, null, b}.
   */
  void dispatchDrawables(Drawable[] pageDrawables)
  {
    if ((pageDrawables == null) || (this.listener == null))
      return;
    ArrayList<Drawable> distinct = new ArrayList<Drawable>();
    for (int i = 0; i < pageDrawables.length; i++)
    {
      Drawable drawable = pageDrawables[i];
      if (distinct.contains(drawable))
        continue;
      distinct.add(drawable);
    }
    Drawable[] result = new Drawable[distinct.size()];
    distinct.toArray(result);
    this.listener.onDrawablesChanged(result);
  }

  /**
   * Holds at most one page view and optionally a snapshot; a set snapshot hides the real child
   * when drawing.
   */
  public static class PageFrame extends FrameLayout
  {
    Drawable drawable;
    TileDrawable tileDrawable;
    View child;

    public PageFrame(Context context, SwipePager pager)
    {
      super(context);
      setWillNotDraw(false);
    }

    /**
     * Takes the child out with detachViewFromParent, clearing its focus first, so it can be
     * attached elsewhere. The field is cleared and the old value returned even when the view no
     * longer had this frame as parent.
     */
    public View detachChild()
    {
      if ((this.child != null) && (this.child.getParent() == this))
      {
        boolean hadFocus = false;
        if (this.child == getFocusedChild())
        {
          this.child.clearFocus();
          hadFocus = true;
        }
        detachViewFromParent(this.child);
        if (hadFocus)
          clearChildFocus(this.child);
      }
      View detached = this.child;
      this.child = null;
      return detached;
    }

    public void setContent(Drawable content)
    {
      // At most one of drawable and tileDrawable is non-null after this call.
      if (content == null)
      {
        this.tileDrawable = null;
        this.drawable = null;
      }
      else if ((content instanceof TileDrawable))
      {
        this.tileDrawable = ((TileDrawable)content);
        this.drawable = null;
      }
      else
      {
        this.drawable = content;
        this.tileDrawable = null;
      }
      invalidate();
    }

    /**
     * Removes the view from its current parent (X5WebView parents through removeChild), moving
     * focus off it first. It then attaches the view at index 0, fills the frame and clears any
     * snapshot so the live view is drawn.
     */
    public void attachChild(View view)
    {
      if (view == null)
        return;
      this.child = view;
      ViewGroup parent = (ViewGroup)this.child.getParent();
      if (parent != null)
      {
        boolean hadFocus = false;
        if (this.child == parent.getFocusedChild())
        {
          this.child.clearFocus();
          hadFocus = true;
        }
        if ((parent instanceof X5WebView))
          ((X5WebView)parent).removeChild(view);
        else
          parent.removeView(view);
        if (hadFocus)
          parent.clearChildFocus(view);
      }
      this.child.setVisibility(View.VISIBLE);
      attachViewToParent(view, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      setContent(null);
    }

    public View getChild()
    {
      return this.child;
    }

    public boolean hasChild()
    {
      return this.child != null;
    }

    public boolean hasWebChild()
    {
      return (this.child != null) && ((this.child instanceof WebView));
    }

    /**
     * A plain drawable is drawn first if set, then a tile drawable; the background and the real
     * child are drawn only when neither is set.
     */
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
      if (null != this.drawable)
      {
        canvas.save();
        this.drawable.setBounds(0, 0, getWidth(), getHeight());
        this.drawable.draw(canvas);
        canvas.restore();
      }
      else if (null != this.tileDrawable)
      {
        canvas.save();
        this.tileDrawable.setBounds(0, 0, getWidth(), getHeight());
        this.tileDrawable.draw(canvas);
        canvas.restore();
      }
      else
      {
        TabWindowManager.getInstance().getBackgroundPainter().drawBackground(canvas);
        super.dispatchDraw(canvas);
      }
    }

    @Override
    public void invalidate()
    {
      super.invalidate();
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty)
    {
      return super.invalidateChildInParent(location, dirty);
    }
  }

  /**
   * Built with the default Handler constructor, so messages run on the looper of the thread that
   * created the pager. Message 0 hands views back (API 14+) and reports settling; message 1
   * reports the scroll position. arg2 carries the offset.
   */
  class CallbackHandler extends Handler
  {
    CallbackHandler()
    {
    }

    @Override
    public void handleMessage(Message message)
    {
      switch (message.what)
      {
      default:
        break;
      case 0:
        if (SwipePager.isApi14Plus)
          SwipePager.this.collectChildren(message.arg2);
        if (SwipePager.this.listener != null)
          SwipePager.this.listener.onPageSettled(message.arg1, message.arg2);
        break;
      case 1:
        if (SwipePager.this.listener != null)
          SwipePager.this.listener.onPageScrollPosition(message.arg1, message.arg2);
        break;
      }
    }
  }

  /**
   * Receives page offsets relative to the resting page, and the deduplicated snapshot drawables
   * once the pager is done with them.
   */
  public static abstract interface PageListener
  {
    public abstract void onPageScrollPosition(int direction, int offset);

    public abstract void onPageSettled(int direction, int offset);

    public abstract void onDrawablesChanged(Drawable[] drawables);
  }

  /**
   * Supplies the pages, views and snapshots for a swipe, takes the views back afterwards, and
   * receives replayed touch events.
   */
  public static abstract interface PagerHost
  {
    public abstract boolean canStartSwipe();

    public abstract void onSwipeStarted();

    public abstract void onDragStarted();

    public abstract View getContentView();

    public abstract IX5WebView getWebView();

    public abstract View[] findViews(int[] offsets);

    public abstract Drawable[] loadDrawables(View[] views, int[] offsets, boolean fromTouch);

    public abstract void collectViews(List<View> views, int position, View targetView);

    public abstract boolean dispatchTouchEvent(MotionEvent event);

    public abstract boolean isSpecialGestureMode();

    public abstract void onSwipeTo(int mode);
  }
}
