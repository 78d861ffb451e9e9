/*
 * Lays out a fixed-height title bar: a frame with a background colour holds one horizontal
 * container, and the add methods append buttons and a title item to it in call order. The
 * container's custom measure pass gives child 0 and child 2 the same width and fits child 1
 * exactly between them, so callers must add the left button, the title and the right button in
 * that order to keep the title centred. A thin bottom divider is created on demand. Item extends
 * the icon-text button so its icon can be loaded from a URL and a red dot can be placed beside its
 * text or image.
 */
package com.tencent.mtt.base.titlebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.download.DownloadTask;
import com.tencent.mtt.base.download.TaskManager;
import com.tencent.mtt.base.request.TaskObserverAdapter;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.uifw2.base.ui.widget.DividerLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBIconTextButton;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mttkankan.R;

public class TitleBarView extends QBFrameLayout
{
  public static final int PADDING_DP15 = ResourceUtils.getDimensionPixelSize(R.dimen.dp_15);
  public static final int PADDING_DP12 = ResourceUtils.getDimensionPixelSize(R.dimen.dp_12);
  public static final int MARGIN_DP14 = ResourceUtils.getDimensionPixelSize(R.dimen.dp_14);
  public static final int ICON_MARGIN_DP14 = ResourceUtils.getDimensionPixelSize(R.dimen.dp_14);
  public static final int TITLE_BAR_HEIGHT = ResourceUtils.getDimensionPixelSize(R.dimen.novel_common_titlebar_height);
  public QBIconTextButton leftButton;
  protected final int normalTextColor = R.color.insideapp_tab_text_nomal_color;
  /**
   * Side buttons read this value when they are created, so changing it affects only buttons added
   * afterwards.
   */
  protected int pressedTextColor = R.color.insideapp_tab_text_pressed_color;
  protected QBLinearLayout buttonContainer = null;
  DividerLayout divider = null;
  public Item titleView;
  public QBIconTextButton rightButton;

  public TitleBarView(Context context)
  {
    super(context);
    initViews();
  }

  private void initViews()
  {
    setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, TITLE_BAR_HEIGHT));
    setBackgroundColorIds(0, R.color.insideapp_top_bar_bg_color);
    this.buttonContainer = new QBLinearLayout(getContext())
    {
      // Gives both side buttons the same width so that the title in the middle stays centered
      protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
      {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View leftView = getChildAt(0);
        View rightView = getChildAt(2);
        int sideWidth;
        // Example: in a container 1080 px wide with a left button of 200 and a right button of
        // 150, both sides become 200 and the title becomes 1080 - 2*200 = 680. With fewer than
        // three children, the normal measurement stands.
        if ((leftView != null) && (rightView != null))
        {
          sideWidth = Math.max(leftView.getMeasuredWidth(), rightView.getMeasuredWidth());
          leftView.measure(View.MeasureSpec.makeMeasureSpec(sideWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(leftView.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
          rightView.measure(View.MeasureSpec.makeMeasureSpec(sideWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rightView.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
          // Child 1 always exists when child 2 does, because the container's children are indexed
          // without gaps.
          View middleView = getChildAt(1);
          // Only widths are forced here; each child keeps the height from the first measure pass.
          middleView.measure(View.MeasureSpec.makeMeasureSpec(-2 * sideWidth + getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(middleView.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
        }
      }
    };
    this.buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
    addView(this.buttonContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
  }

  /**
   * Replaces titleView with a new item and appends it. Weight 1 lets it take the width left over
   * by the WRAP_CONTENT side buttons until onMeasure sets that width exactly. When style is 0 or
   * less, a default Item is built and iconId is ignored.
   */
  public Item addTextItem(String text, int iconId, int style, int id)
  {
    if (style > 0)
    {
      this.titleView = new Item(getContext(), style);
      this.titleView.setIconResource(iconId);
    }
    else
    {
      this.titleView = new Item(getContext());
    }
    this.titleView.setText(text);
    this.titleView.setId(id);
    this.titleView.setTextColorIds(R.color.insideapp_tab_text_nomal_color, 0);
    this.titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
    this.titleView.setTextSize(ResourceUtils.getDimensionPixelOffset(R.dimen.textsize_20));
    this.titleView.setGravity(Gravity.CENTER);
    this.titleView.setFocusable(true);
    this.titleView.textView.setEllipsize(TextUtils.TruncateAt.END);
    this.titleView.textView.setSingleLine();
    this.buttonContainer.addView(this.titleView);
    return this.titleView;
  }

  /**
   * Works like addTextItem, but the icon is fetched from a URL. It is used only when style is
   * positive and iconUrl is non-empty, so ConfigurableTitleBar, which passes "" and 0, gets a
   * plain Item.
   */
  public Item addTextItemWithSubtext(String text, String iconUrl, int style, int id)
  {
    if ((style > 0) && (!TextUtils.isEmpty(iconUrl)))
    {
      this.titleView = new Item(getContext(), style);
      this.titleView.setIconUrl(iconUrl);
    }
    else
    {
      this.titleView = new Item(getContext());
    }
    this.titleView.setText(text);
    this.titleView.setId(id);
    this.titleView.textView.setSingleLine();
    this.titleView.setTextColorId(R.color.insideapp_tab_text_nomal_color);
    this.titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
    this.titleView.setTextSize(ResourceUtils.getDimensionPixelOffset(R.dimen.textsize_20));
    this.titleView.setGravity(Gravity.CENTER);
    this.titleView.setFocusable(true);
    this.titleView.textView.setEllipsize(TextUtils.TruncateAt.END);
    this.buttonContainer.addView(this.titleView);
    return this.titleView;
  }

  /**
   * Creates the left button with style 1, aligned to the left edge. Its padding is 12 dp on the
   * outer side and twice that toward the title. The button is appended to the container, so it
   * must be the first child added.
   */
  public QBIconTextButton addLeftButton(String text, int iconId, View.OnClickListener listener, int id)
  {
    this.leftButton = new QBIconTextButton(getContext(), 1);
    this.leftButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    this.leftButton.setId(id);
    this.leftButton.textView.setSingleLine();
    this.leftButton.setOnClickListener(listener);
    this.leftButton.setIconTextSpacing(ResourceUtils.getDimensionPixelSize(R.dimen.novel_bookshelf_titlebar_image_margin_text));
    this.leftButton.setFocusable(true);
    this.leftButton.setPadding(PADDING_DP12, this.leftButton.getPaddingTop(), 2 * PADDING_DP12, this.leftButton.getPaddingBottom());
    this.leftButton.setIconIds(iconId, R.color.insideapp_tab_text_nomal_color, 0, this.pressedTextColor);
    if (!TextUtils.isEmpty(text))
      this.leftButton.setText(text);
    this.leftButton.setTextSize(ResourceUtils.getDimensionPixelOffset(R.dimen.textsize_16));
    this.leftButton.setTextColorIds(R.color.insideapp_tab_text_nomal_color, this.pressedTextColor);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    this.leftButton.setLayoutParams(layoutParams);
    this.buttonContainer.addView(this.leftButton);
    // INVISIBLE rather than GONE keeps the button as child 0 with its measured width, so the
    // side-width balancing and the centred title still hold.
    if ((iconId == 0) && (TextUtils.isEmpty(text)))
      this.leftButton.setVisibility(View.INVISIBLE);
    return this.leftButton;
  }

  public void setTitle(String title)
  {
    if (this.titleView != null)
    {
      this.titleView.setText(title);
      this.titleView.invalidate();
    }
  }

  /**
   * The divider is built once on its first show and pinned to the bottom edge. Afterwards it is
   * only hidden or shown again, never removed. A null colorId falls back to the default line
   * colour on every show.
   */
  public void setDividerVisible(boolean visible, Integer colorId)
  {
    if (visible)
    {
      if (this.divider == null)
      {
        this.divider = new DividerLayout(getContext());
        this.divider.setFocusable(false);
        this.divider.setClickable(false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelOffset(R.dimen.dp_05), Gravity.BOTTOM);
        addView(this.divider, layoutParams);
      }
      Integer lineColorId = colorId;
      if (colorId == null)
        lineColorId = Integer.valueOf(R.color.novel_common_d7);
      this.divider.setVisibility(View.VISIBLE);
      this.divider.setLineColorIds(0, lineColorId.intValue());
      return;
    }
    if (this.divider != null)
      this.divider.setVisibility(View.INVISIBLE);
  }

  /**
   * Mirrors addLeftButton, with right alignment and the wider padding on its left side. Without a
   * listener, the button is added disabled instead of being left unwired.
   */
  public QBIconTextButton addRightButton(String text, int iconId, View.OnClickListener listener, int id)
  {
    this.rightButton = new QBIconTextButton(getContext());
    this.rightButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    this.rightButton.setId(id);
    this.rightButton.textView.setSingleLine();
    this.rightButton.setFocusable(true);
    if (listener != null)
      this.rightButton.setOnClickListener(listener);
    else
      this.rightButton.setEnabled(false);
    this.rightButton.setIconIds(iconId, R.color.insideapp_tab_text_nomal_color, 0, this.pressedTextColor);
    this.rightButton.setIconTextSpacing(ResourceUtils.getDimensionPixelSize(R.dimen.novel_bookshelf_titlebar_image_margin_text));
    if (!TextUtils.isEmpty(text))
      this.rightButton.setText(text);
    this.rightButton.setTextSize(ResourceUtils.getDimensionPixelOffset(R.dimen.textsize_16));
    this.rightButton.setTextColorIds(R.color.insideapp_tab_text_nomal_color, this.pressedTextColor);
    this.rightButton.setPadding(2 * PADDING_DP12, this.rightButton.getPaddingTop(), PADDING_DP12, this.rightButton.getPaddingBottom());
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    this.rightButton.setLayoutParams(layoutParams);
    // As with the left button, an empty slot is made invisible but still added as child 2, so the
    // title stays centred.
    if ((iconId == 0) && (TextUtils.isEmpty(text)))
      this.rightButton.setVisibility(View.INVISIBLE);
    this.buttonContainer.addView(this.rightButton);
    return this.rightButton;
  }

  public class Item extends QBIconTextButton
  {
    /**
     * onLayout reads this flag; while it is false, no red dot is placed.
     */
    private boolean redDotEnabled = false;

    public Item(Context context)
    {
      super(context);
    }

    public Item(Context context, int style)
    {
      super(context, style);
    }

    /** Shows the picture at the address as the icon once it has been fetched. */
    public void setIconUrl(final String url)
    {
      // The observer decodes the downloaded bytes. If the data is null or decoding fails, the icon
      // stays as it was. post hands setIcon to the view's UI thread, where Android requires view
      // changes to happen.
      TaskManager.getInstance().addTask(new DownloadTask(url, new TaskObserverAdapter()
      {
        public void onTaskCompleted(Task task)
        {
          byte[] data = ((DownloadTask) task).getData();
          final Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
          if (bitmap != null)
            post(new Runnable()
            {
              public void run()
              {
                setIcon(new BitmapDrawable(getResources(), bitmap));
              }
            });
        }
      }));
    }

    /**
     * Enabling reserves right padding equal to the red-dot bitmap width. Disabling hides the dot
     * and resets all four paddings to zero, which also discards any padding set earlier.
     */
    public void setRedDotEnabled(boolean enabled)
    {
      this.redDotEnabled = enabled;
      if (!this.redDotEnabled)
      {
        setRedDotVisible(false);
        setPadding(0, 0, 0, 0);
      }
      else
      {
        setPadding(0, 0, ResourceUtils.getDimensionPixelOffset(R.dimen.novel_content_red_icon_bmp_width), 0);
      }
      invalidate();
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
      super.onLayout(changed, left, top, right, bottom);
      // The dot is placed again on every layout pass while it is enabled, so it follows its anchor
      // when the text or image moves.
      if (!this.redDotEnabled)
        return;
      // The red dot sits at the top right of the text or of the image, depending on the layout mode
      if ((getStyle() == 1) || (getStyle() == 4))
      {
        if (this.textView != null)
        {
          int anchorTop = this.textView.getTop();
          int anchorRight = this.textView.getRight();
          int width = getWidth();
          // The right offset is measured from the item's right edge. Example: with an item width
          // of 300 and text right edge at 240, the dot sits 60 px in from the right, level with
          // the text top. Styles other than 1 to 4 get no dot.
          showRedDot(true, null, anchorTop, width - anchorRight, 1);
        }
      }
      else if (((getStyle() == 2) || (getStyle() == 3)) && (this.imageView != null))
      {
        int anchorTop = this.imageView.getTop();
        int anchorRight = this.imageView.getRight();
        int width = getWidth();
        showRedDot(true, null, anchorTop, width - anchorRight, 1);
      }
    }
  }
}
