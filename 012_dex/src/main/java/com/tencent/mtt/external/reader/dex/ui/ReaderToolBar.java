/*
 * Provides the reader's bottom toolbar. A bit mask of FLAG_ values decides which items appear, and
 * rebuildItems turns that mask into ToolItemView children in a fixed order. Each item reports
 * clicks back through onAction, which converts the item code into a ToolBarListener callback.
 * Changing flags has no visible effect until refresh or rebuildItems runs. The bar can also slide
 * down out of view over 200 ms.
 */
package com.tencent.mtt.external.reader.dex.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.external.res.Dimens;
import com.tencent.mtt.external.res.Drawables;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

import java.util.ArrayList;

public class ReaderToolBar extends QBLinearLayout implements ToolItemView.ToolItemListener {
  public static int ITEM_BACK = 1;
  public static int ITEM_FORWARD = 2;
  public static int ITEM_HOME = 3;
  public static int ITEM_PREV = 10;
  public static int ITEM_NEXT = 11;
  public static int ITEM_JUMP = 12;
  public static int ITEM_SPACER = 30;
  public static int ITEM_DIVIDER = 40;

  /**
   * Zoom codes 9 to 11 do not collide with any FLAG_ value, so onAction can tell them apart from
   * single-bit flags.
   */
  public static int ITEM_ZOOM_OUT = 9;
  public static int ITEM_ZOOM_IN = 10;
  public static int ITEM_ZOOM_RESET = 11;

  // Bit flags selecting which items the bar shows
  public static int FLAG_BACK = 1 << 0;
  public static int FLAG_FORWARD = 1 << 1;
  public static int FLAG_HOME = 1 << 2;
  public static int FLAG_MENU = 1 << 3;
  public static int FLAG_ZOOM_GROUP = 1 << 4;
  public static int FLAG_PAGE_NUM = 1 << 5;
  public static int FLAG_SETTINGS = 1 << 6;
  public static int FLAG_BOOKMARK = 1 << 7;
  public static int FLAG_TTS = 1 << 8;
  public static int FLAG_SHARE = 1 << 9;

  /**
   * Callbacks for toolbar actions. The default methods route each named action to one of the
   * abstract handlers, so an implementer must supply only the abstract methods.
   */
  public interface ToolBarListener {
    // The items by their use: forward rotates, bookmark opens with another app, settings saves,
    // TTS sends, share searches, zoom items go on as sub-items, back as a plain item.
    public default void onBack() { onItemClick(FLAG_BACK); }

    public default void onForward() { onRotate(); }

    public default void onBookmark() { onOtherFile(); }

    public default void onSettings() { onSaveFile(); }

    public default void onTts() { onSendFile(); }

    public default void onZoom(int what) { onSubItemClick(what); }

    public void onItemClick(int id);
    
    public default void onShare() { onExtendedMode(); }

    public void onSendFile();

    public void onOtherFile();

    public void onSubItemClick(int itemId);

    public void onSaveFile();

    public void onRotate();

    public void onOpenBrowser();

    public void onExtendedMode();
  };

  /**
   * Holds the item views currently attached, in display order. It is rebuilt from flags by
   * rebuildItems.
   */
  private ArrayList<ToolItemView> items = new ArrayList<ToolItemView>();

  private ToolBarListener listener;
  private Context context;
  private int selectedIndex = -1;

  private int iconSize = ResourceUtils.getDimensionPixelSize(Dimens.toolbar_height);

  int flags = 0;
  boolean animating = false;

  public ReaderToolBar(Context ctx) {
    super(ctx);
    context = ctx;
    // A new bar starts with only the back item enabled in the mask.
    flags |= FLAG_BACK;

    setOrientation(LinearLayout.HORIZONTAL);
    initBackground();
  }

  public void refresh() {
    // Always rebuilds in day mode, because night is passed as false.
    rebuildItems(false);
  }

  @Override
  public void onAction(int action) {
    // With no listener, clicks are ignored. reset clears the listener.
    if (listener == null)
      return;

    if (action == FLAG_BACK)
      listener.onBack();
    else if (action == FLAG_BOOKMARK)
      listener.onBookmark();
    else if (action == FLAG_SETTINGS)
      listener.onSettings();
    else if (action == FLAG_FORWARD)
      listener.onForward();
    else if (action == FLAG_HOME)
      listener.onItemClick(FLAG_HOME);
    else if (action == FLAG_PAGE_NUM)
      listener.onItemClick(FLAG_PAGE_NUM);
    else if (action == FLAG_MENU)
      listener.onItemClick(FLAG_MENU);
    else if (action == FLAG_TTS)
      listener.onTts();
    else if (action == ITEM_ZOOM_OUT || action == ITEM_ZOOM_IN
        || action == ITEM_ZOOM_RESET)
      listener.onZoom(action);
    else if (action == FLAG_SHARE)
      listener.onShare();
  }

  public void setItemState(int item, boolean en) {
    // Every item receives the call and ignores codes that are not its own.
    for (ToolItemView i : items) {
      i.setItemState(item, en);
    }
  }

  public void setListener(ToolBarListener l) {
    listener = l;
  }

  protected void rebuildItems(boolean night) {
    // Detaches old views and forgets old items first, so repeated rebuilds do not duplicate
    // children.
    removeAllViews();
    items.clear();

    ToolItemView item;
    if ((flags & FLAG_BACK) == FLAG_BACK) {
      item = ToolItemView.create(context, FLAG_BACK, this, night);
      items.add(item);
    }

    if ((flags & FLAG_FORWARD) == FLAG_FORWARD) {
      item = ToolItemView.create(context, FLAG_FORWARD, this, night);
      items.add(item);
    }

    if ((flags & FLAG_HOME) == FLAG_HOME) {
      item = ToolItemView.create(context, FLAG_HOME, this, night);
      items.add(item);
    }

    if ((flags & FLAG_MENU) == FLAG_MENU) {
      item = ToolItemView.create(context, FLAG_MENU, this, night);
      items.add(item);
    }

    // The zoom group bit adds three items: zoom out, reset, zoom in. For example, flags 1 | 16 =
    // 17 yields back, zoom out, reset and zoom in, which is four items.
    if ((flags & FLAG_ZOOM_GROUP) == FLAG_ZOOM_GROUP) {
      items.add(ToolItemView.create(context, ITEM_ZOOM_OUT, this, night));
      items.add(ToolItemView.create(context, ITEM_ZOOM_RESET, this, night));
      items.add(ToolItemView.create(context, ITEM_ZOOM_IN, this, night));
    }

    if ((flags & FLAG_PAGE_NUM) == FLAG_PAGE_NUM) {
      item = ToolItemView.create(context, FLAG_PAGE_NUM, this, night);
      items.add(item);
    }

    if ((flags & FLAG_SETTINGS) == FLAG_SETTINGS) {
      item = ToolItemView.create(context, FLAG_SETTINGS, this, night);
      items.add(item);
    }

    if ((flags & FLAG_TTS) == FLAG_TTS) {
      item = ToolItemView.create(context, FLAG_TTS, this, night);
      items.add(item);
    }

    if ((flags & FLAG_SHARE) == FLAG_SHARE) {
      item = ToolItemView.create(context, FLAG_SHARE, this, night);
      items.add(item);
    }
    
    // The checks follow this source order, not bit order, so bookmark comes last even though its
    // bit is lower than TTS and share.
    if ((flags & FLAG_BOOKMARK) == FLAG_BOOKMARK) {
      item = ToolItemView.create(context, FLAG_BOOKMARK, this, night);
      items.add(item);
    }

    addItemViews();

  }

  public void setHiddenAnimated(final boolean hidden, boolean animated) {
    if (!animated) {
      if (!hidden)
        setVisibility(View.VISIBLE);
      else
        setVisibility(View.INVISIBLE);
    } else {
      // Hiding moves the bar down by iconSize (the toolbar height) and showing moves it back up
      // from there. Visibility changes only when the animation ends, and animating stays true
      // until then.
      TranslateAnimation anim;
      float from, to;

      if (hidden) {
        from = 0;
        to = iconSize;
      } else {
        from = iconSize;
        to = 0;
      }

      animating = true;
      anim = new TranslateAnimation(0, 0, from, to);
      anim.setDuration(200);
      anim.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }
        @Override
        public void onAnimationEnd(Animation animation) {
          if (!hidden)
            setVisibility(View.VISIBLE);
          else
            setVisibility(View.INVISIBLE);
          animating = false;
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });
      startAnimation(anim);
    }
  }

  protected void initBackground() {
    Drawable d = ResourceUtils.getDrawable(Drawables.toolbar_bg);
    if (d != null) {
      // Alpha 0xF2 is 242 of 255, so the background is slightly translucent. When the drawable is
      // missing, the current background is kept.
      d.setAlpha(0xF2);
      setBackgroundDrawable(d);
    }
  }

  public void addFlags(int f) {
    // Changes only the mask; call refresh to show the new items.
    flags |= f;
  }

  public void setAllEnabled(boolean en) {
    for (ToolItemView item : items) {
      item.setItemEnabled(en);
    }
  }

  public void addItemViews() {
    for (int i = 0; i < items.size(); i++) {
      addView(items.get(i));
    }
  }

  public void removeFlags(int f) {
    flags = flags & ~f;
  }

  public boolean isAnimating() {
    return animating;
  }

  public void reset() {
    listener = null;
    items.clear();
    // Leaves the mask empty, so a following refresh builds no items until flags are added again.
    flags = 0;
  }

  @Override
  public void switchSkin() {
    // The background is reloaded first, then each item switches, then the base class.
    initBackground();
    for (ToolItemView i : items)
      i.switchSkin();
    super.switchSkin();
  }
}
