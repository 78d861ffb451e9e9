/*
 * Builds a compact variant of the reader title bar. It has no status-bar header frame, a
 * left-aligned title, an image button on the right instead of a text label, and a 2-pixel divider
 * under the bar. The superclass constructor calls the overriding initViews, so every view here
 * exists before any setter runs. applyTheme assigns icons and colours and also re-shows the right
 * button. The slide and right-text operations of the base class do nothing here.
 */
package com.tencent.mtt.external.reader.dex.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.functionwindow.widget.FunctionLinearLayout;
import com.tencent.mtt.base.functionwindow.widget.FunctionTextView;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.AppUtils;
import com.tencent.mtt.external.res.Colors;
import com.tencent.mtt.external.res.Dimens;
import com.tencent.mtt.external.res.Drawables;
import com.tencent.mtt.uifw2.base.ui.widget.QBBarLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBView;
import com.tencent.mtt.uifw2.base.ui.widget.QBViewResource;

public class CompactTitleBarView extends TitleBarView {
  /**
   * Assigned only inside initViews, which runs from the superclass constructor. An initializer on
   * this field or on rightButton would run after that call and overwrite the view that was built.
   */
  QBView divider;
  QBImageView rightButton;

  public CompactTitleBarView(Context context) {
    super(context);
  }

  @Override
  protected void initViews() {
    // Replaces the values the superclass field initializers already computed, so the compact side
    // width drives the panel sizes below. For example, a 1080-pixel screen with a side width of
    // 120 gives a content width of 1080 - 240 = 840.
    sideWidth = ResourceUtils.getDimension(Dimens.titlebar_side_width_compact);
    contentWidth = AppUtils.getScreenWidth() - sideWidth * 2;
    sideMargin = ResourceUtils.getDimension(Dimens.titlebar_side_margin);
    textPadding = ResourceUtils.getDimension(Dimens.titlebar_text_padding);

    // Unlike the base class, no header frame is added, so the bar container is the first child and
    // sits at the very top.
    setOrientation(VERTICAL);

    container = new QBBarLayout(context);
    container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    FunctionLinearLayout leftPanel = new FunctionLinearLayout(context);
    leftPanel.setLayoutParams(new LayoutParams(sideWidth, -1));

    FunctionLinearLayout centerPanel = new FunctionLinearLayout(context);
    centerPanel.setLayoutParams(new LayoutParams(contentWidth, -1));

    FunctionLinearLayout rightPanel = new FunctionLinearLayout(context);
    rightPanel.setLayoutParams(new LayoutParams(sideWidth, -1));

    leftPanel.setOrientation(LinearLayout.HORIZONTAL);
    centerPanel.setOrientation(LinearLayout.HORIZONTAL);
    rightPanel.setOrientation(LinearLayout.HORIZONTAL);

    // Section keys 1, 2 and 4 place the panels on the left, centre and right of the bar layout.
    container.addSection(leftPanel, 1);
    container.addSection(centerPanel, 2);
    container.addSection(rightPanel, 4);

    leftButton = new QBImageView(context);

    LinearLayout.LayoutParams lbParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    lbParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    // Zero margin puts the back icon flush with the edge, where the base class indents it by
    // sideMargin.
    lbParams.leftMargin = 0;
    leftPanel.addView(leftButton, lbParams);

    titleView = new FunctionTextView(context);
    // The title hugs the left edge next to the back icon and drops the base class's centring and
    // side padding.
    titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    titleView.setPadding(0, 0, 0, 0);
    FrameLayout.LayoutParams lpTitle = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    lpTitle.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    titleView.setTextSize(ResourceUtils.getDimension(Dimens.titlebar_title_text_size_compact));
    titleView.setSingleLine();
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    titleView.setFocusable(false);
    centerPanel.addView(titleView, lpTitle);

    rightButton = new QBImageView(context);
    LinearLayout.LayoutParams rLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    rLayout.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
    rLayout.rightMargin = 0;
    rightButton.setLayoutParams(rLayout);
    // Uses the same id 4005 that the base class gives its right text view, so lookups by that id
    // find the right-hand control in either bar.
    rightButton.setId(4005);
    rightPanel.addView(rightButton, rLayout);

    // Must come after leftButton, titleView and rightButton exist, because applyTheme dereferences
    // all three.
    applyTheme();

    // The bar is 2 pixels shorter than toolbar_height so that the bar plus the 2-pixel divider
    // below it together fill the toolbar height.
    addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        ResourceUtils.getDimensionPixelSize(Dimens.toolbar_height) - 2));

    divider = new QBView(getContext());
    divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
    // The divider takes its colour from the titlebar_divider resource and has no foreground image.
    divider.setBackgroundIds(QBViewResource.NONE, Colors.titlebar_divider);
    addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
  }

  @Override
  public void setLeftClickListener(OnClickListener listener) {
    leftButton.setOnClickListener(listener);
  }

  @Override
  public void setLeftVisible(Boolean visible) {
    // INVISIBLE rather than GONE keeps the left panel's width, so the title does not shift.
    // Disabling the button as well stops it from taking clicks while hidden.
    if (visible.booleanValue()) {
      leftButton.setVisibility(View.VISIBLE);
    } else {
      leftButton.setVisibility(View.INVISIBLE);
    }
    leftButton.setEnabled(visible.booleanValue());
    leftButton.setClickable(visible.booleanValue());
  }

  @Override
  public void setTitle(String title) {
    titleView.setText(title);
  }

  @Override
  public void setRightButton(boolean isEnable, OnClickListener click) {
    // The listener is attached whatever isEnable says; the clickable and enabled flags decide
    // whether it fires.
    rightButton.setOnClickListener(click);
    rightButton.setClickable(isEnable);
    rightButton.setEnabled(isEnable);
  }

  @Override
  public void setSlideVisible(final boolean hidden, boolean animated) {
  }

  @Override
  public void applyTheme() {
    leftButton.setImageNormalPressDisableIntIds(Drawables.titlebar_back_compact, Colors.titlebar_icon_mask,
        Drawables.titlebar_back_compact_pressed, Colors.titlebar_icon_mask_pressed, 0,
        255);

    titleView.setTextColorNormalIds(Colors.titlebar_text_compact);

    rightButton.setImageNormalPressDisableIntIds(Drawables.titlebar_right_compact, Colors.titlebar_icon_mask,
        Drawables.titlebar_right_compact_pressed, Colors.titlebar_icon_mask_pressed, 0, 255);

    // A fixed colour int rather than a resource id, so the background stays the same across skins.
    container.setBackgroundColor(-13223363);

    // Each theme application shows and re-enables the right button, which undoes any earlier
    // setRightVisible(false).
    setRightVisible(true);
  }

  @Override
  public void setRightVisible(Boolean visible) {
    if (visible.booleanValue()) {
      rightButton.setVisibility(View.VISIBLE);
    } else {
      rightButton.setVisibility(View.INVISIBLE);
    }
    rightButton.setEnabled(visible.booleanValue());
    rightButton.setClickable(visible.booleanValue());
  }

  @Override
  public void setRightText(String text) {
  }

  @Override
  public boolean isAnimating() {
    return false;
  }

  @Override
  public int getContainerHeight() {
    // Adds the divider height so that callers get the full visible height of the bar. Both values
    // are 0 before layout.
    return container.getHeight() + divider.getHeight();
  }

  @Override
  public int getContainerWidth() {
    return container.getWidth();
  }
}
