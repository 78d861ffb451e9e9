package com.tencent.mtt.external.reader.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

/**
 * The image viewer: a pager of images, a page indicator at the top and an action bar at the
 * bottom, shown in the image window's content (windowHost) or as a layer over the browser
 * (container set by the opener). Subclasses give the pages and the actions.
 */
public abstract class ImageViewerWindow implements BackPressHandler, ImagePagerView.PageListener
{
  /** "n/count" over the image; style 1 puts it on a dark band. */
  public class PageIndicator extends TextView
  {
    PageIndicator(Context context)
    {
      super(context);
      setTextColor(Color.WHITE);
      setGravity(Gravity.CENTER);
      int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
      setPadding(pad, pad, pad, pad);
    }

    public void setStyle(int style)
    {
      setBackgroundColor(style == 1 ? 0x80000000 : Color.TRANSPARENT);
    }

    public void refresh()
    {
      int count = getPageCount();
      setText(count == 0 ? "" : (getCurrentPageIndex() + 1) + "/" + count);
    }
  }

  protected Context context;
  public QBLinearLayout container;
  protected ImageViewerWindow2 windowHost;
  protected ImageViewState viewState;
  protected ImagePagerView pagerView;
  protected ImageTopBar topBar;
  public PageIndicator pageIndicator;
  public boolean animating = false;
  public LoadingStyle animStyle = LoadingStyle.THUMP_LOADING_STYLE;
  protected boolean showMenu = true;
  protected boolean uiVisible = true;
  protected FrameLayout rootView;
  protected View bottomView;
  private boolean initialized = false;

  public ImageViewerWindow(Context context, QBLinearLayout container, ImageViewerWindow2 windowHost)
  {
    this(context, container, windowHost, null);
  }

  public ImageViewerWindow(Context context, QBLinearLayout container, ImageViewerWindow2 windowHost, ImageViewState viewState)
  {
    this.context = context;
    this.container = container;
    this.windowHost = windowHost;
    this.viewState = viewState;
  }

  public void setContainer(QBLinearLayout container)
  {
    this.container = container;
  }

  public QBLinearLayout getContainer()
  {
    return container;
  }

  public void setShowMenu(boolean showMenu)
  {
    this.showMenu = showMenu;
  }

  /** Builds the viewer on first call and puts it in its container. */
  public void show()
  {
    if (!initialized) {
      initialized = true;
      onBeforeInit();
      initViews();
      onAfterInit();
    }
    if (container != null && rootView.getParent() == null)
      container.addView(rootView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    updateIndicator();
    if (animStyle == LoadingStyle.SOURCE_IMGE_STYLE && viewState != null && viewState.getScreenRect() != null)
      animateFrom(viewState.getScreenRect());
  }

  /** Grows the viewer from where the image was on the page. */
  void animateFrom(Rect from)
  {
    int w = context.getResources().getDisplayMetrics().widthPixels;
    int h = context.getResources().getDisplayMetrics().heightPixels;
    if (w == 0 || h == 0)
      return;
    ScaleAnimation anim = new ScaleAnimation((float) from.width() / w, 1f, (float) from.height() / h, 1f, Animation.ABSOLUTE, from.centerX(),
        Animation.ABSOLUTE, from.centerY());
    anim.setDuration(250);
    animating = true;
    anim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation)
      {
      }

      @Override
      public void onAnimationEnd(Animation animation)
      {
        animating = false;
      }

      @Override
      public void onAnimationRepeat(Animation animation)
      {
      }
    });
    rootView.startAnimation(anim);
  }

  protected void initViews()
  {
    rootView = new FrameLayout(context);
    rootView.setBackgroundColor(Color.BLACK);
    pagerView = new ImagePagerView(context, this);
    rootView.addView(pagerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    pageIndicator = new PageIndicator(context);
    rootView.addView(pageIndicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    bottomView = showMenu && (viewState == null || viewState.showToolbar) ? createBottomView() : null;
    if (bottomView != null)
      rootView.addView(bottomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
  }

  /** The action bar; none by default. */
  protected View createBottomView()
  {
    return null;
  }

  /** Reads the opener's data, before the views exist. */
  protected abstract void onBeforeInit();

  /** Fills the pager, after the views exist. */
  protected abstract void onAfterInit();

  protected abstract int getPageCount();

  protected abstract int getCurrentPageIndex();

  /** The current image's path or url. */
  public abstract String getSourceUrl();

  /** The current image as shown. */
  protected abstract Bitmap getPlaceholderBitmap();

  public void toggleUi()
  {
    onUiVisibilityToggled(!uiVisible);
  }

  /** Shows or hides the indicator and the action bar. */
  public void onUiVisibilityToggled(boolean visible)
  {
    uiVisible = visible;
    if (pageIndicator != null)
      pageIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
    if (bottomView != null)
      bottomView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void updateIndicator()
  {
    if (pageIndicator != null)
      pageIndicator.refresh();
  }

  @Override
  public void onPageSwitched(int position, int lastPosition)
  {
    updateIndicator();
  }

  /** The share action: counted, then done by the subclass. */
  protected void reportOpenStat()
  {
    StatManager.getInstance().recordEvent("IMG_SHARE");
  }

  /** The save action: counted, then done by the subclass. */
  protected void reportCloseStat()
  {
    StatManager.getInstance().recordEvent("IMG_SAVE");
  }

  /** The delete action. */
  protected void onPaused()
  {
  }

  /** The details action. */
  protected void onResumed()
  {
  }

  /** The window comes back: free what is not shown. */
  protected void onRelease()
  {
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (windowHost == null && keyCode == KeyEvent.KEYCODE_BACK) {
      dismissWindow();
      return true;
    }
    return false;
  }

  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    return windowHost == null && keyCode == KeyEvent.KEYCODE_BACK;
  }

  @Override
  public boolean handleBackPress()
  {
    if (container != null && container.getParent() != null) {
      dismissWindow();
      return true;
    }
    return false;
  }

  /** Closes the viewer: the image window, or the layer it was shown in. */
  public void dismissWindow()
  {
    if (windowHost != null) {
      windowHost.onCloseClick(null);
      return;
    }
    if (container != null && container.getParent() instanceof ViewGroup)
      ((ViewGroup) container.getParent()).removeView(container);
    release();
  }

  /** Called after the viewer was closed. */
  public void onDismissed()
  {
  }

  public void finishWindow()
  {
    dismissWindow();
  }

  public void release()
  {
    if (rootView != null && rootView.getParent() instanceof ViewGroup)
      ((ViewGroup) rootView.getParent()).removeView(rootView);
  }
}
