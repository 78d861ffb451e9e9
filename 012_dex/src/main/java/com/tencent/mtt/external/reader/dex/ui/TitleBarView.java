/*
 * Builds the reader's top title bar as a vertical stack: a header frame the height of the status
 * bar, then a bar split into left, centre and right sections. These hold a back button, a
 * single-line title and a right text label that starts hidden. The constructor calls initViews,
 * which subclasses override. The sizing fields are already set by then, because field initializers
 * run before the constructor body. The whole bar can slide up out of view, and animating reports
 * whether that slide is in progress.
 */
package com.tencent.mtt.external.reader.dex.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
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
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

public class TitleBarView extends QBLinearLayout {
  protected Context context;
  protected FunctionTextView titleView;

  protected QBFrameLayout headerFrame;
  protected QBBarLayout container;

  protected QBImageView leftButton;
  protected FunctionTextView rightText;

  /**
   * These initializers run before initViews, so overrides can read them or replace them.
   */
  protected int headerHeight = AppUtils.getStatusBarHeight();
  protected int sideWidth = ResourceUtils.getDimension(Dimens.titlebar_side_width);
  /**
   * The centre width is whatever remains after two side panels. For example, a 1080-pixel screen
   * with a 160-pixel side width leaves 760 for the title.
   */
  protected int contentWidth = AppUtils.getScreenWidth() - sideWidth * 2;
  protected int sideMargin = ResourceUtils.getDimension(Dimens.titlebar_side_margin);
  protected int textPadding = ResourceUtils.getDimension(Dimens.titlebar_text_padding);

  boolean animating = false;

  public TitleBarView(Context ctx) {
    super(ctx);
    context = ctx;

    initViews();
  }

  protected void initViews() {
    setOrientation(VERTICAL);

    headerFrame = new QBFrameLayout(context);
    // The header reserves the status-bar height above the bar. It is grey only when one of the
    // AppUtils grey-header switches is on.
    headerFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
    headerFrame.setBackgroundColor(Color.TRANSPARENT);
    if (AppUtils.useGrayHeader || AppUtils.useGrayHeaderCompat) {
      headerFrame.setBackgroundColor(Color.GRAY);
    }
    addView(headerFrame);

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

    // sections: 1 = left, 2 = center, 4 = right
    container.addSection(leftPanel, 1);
    container.addSection(centerPanel, 2);
    container.addSection(rightPanel, 4);

    leftButton = new QBImageView(context);

    LinearLayout.LayoutParams lbParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    lbParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    lbParams.leftMargin = sideMargin;
    leftPanel.addView(leftButton, lbParams);

    titleView = new FunctionTextView(context);
    titleView.setGravity(Gravity.CENTER);
    // Equal padding on both sides keeps the centred, ellipsized title clear of the side panels.
    titleView.setPadding(textPadding, 0, textPadding, 0);
    FrameLayout.LayoutParams lpTitle = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    titleView.setTextSize(ResourceUtils.getDimension(Dimens.titlebar_title_text_size));
    titleView.setSingleLine();
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    titleView.setFocusable(false);
    centerPanel.addView(titleView, lpTitle);

    rightText = new FunctionTextView(context);
    // The label mirrors the pressed and enabled state of its parent panel.
    rightText.setDuplicateParentStateEnabled(true);
    rightText.setEnabled(true);
    rightText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    rightParams.gravity = Gravity.CENTER_VERTICAL;
    rightParams.rightMargin = sideMargin;
    rightText.setLayoutParams(rightParams);

    rightText.setEllipsize(TextUtils.TruncateAt.END);
    // The label starts hidden and stays hidden until setRightVisible(true) is called.
    rightText.setVisibility(View.INVISIBLE);
    rightText.setTextSize(ResourceUtils.getDimensionPixelSize(Dimens.titlebar_right_text_size));
    rightText.setId(4005);
    rightPanel.addView(rightText, rightParams);

    // Called after every themed view exists and before the container is added, because it styles
    // the container background.
    applyTheme();

    addView(container, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        ResourceUtils.getDimensionPixelSize(Dimens.toolbar_height)));
  }

  public void setLeftClickListener(OnClickListener listener) {
    leftButton.setOnClickListener(listener);
  }

  /**
   * INVISIBLE keeps the left panel's space. The button is also disabled so it cannot take clicks
   * while hidden.
   */
  public void setLeftVisible(Boolean visible) {
    if (visible.booleanValue()) {
      leftButton.setVisibility(View.VISIBLE);
    } else {
      leftButton.setVisibility(View.INVISIBLE);
    }
    leftButton.setEnabled(visible.booleanValue());
    leftButton.setClickable(visible.booleanValue());
  }

  public void setTitle(String title) {
    titleView.setText(title);
  }

  @Deprecated
  public void setLegacyFlag(boolean useLegacy) {
  }

  public void setRightButton(boolean isEnable, OnClickListener click) {
    rightText.setOnClickListener(click);
    rightText.setClickable(isEnable);
    rightText.setEnabled(isEnable);
    // The label colour follows the enable state: titlebar_text when enabled,
    // titlebar_text_disabled when not. The listener is set either way.
    int color = isEnable ? ResourceUtils.getColor(Colors.titlebar_text)
        : ResourceUtils.getColor(Colors.titlebar_text_disabled);
    rightText.setTextColor(color);
  }

  public void setSlideVisible(final boolean hidden, boolean animated) {
    if (!animated) {
      if (!hidden)
        setVisibility(View.VISIBLE);
      else
        setVisibility(View.INVISIBLE);
    } else {
      TranslateAnimation anim;
      float from, to;

      // The slide distance is headerHeight, the status-bar height, not the full bar height.
      // Visibility changes only at the end of the animation.
      if (hidden) {
        from = 0;
        to = -headerHeight;
      } else {
        from = -headerHeight;
        to = 0;
      }

      // Stays true for the 200 ms run and is cleared in onAnimationEnd.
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

  public void applyTheme() {
    leftButton.setImageNormalPressDisableIntIds(Drawables.titlebar_back, Colors.titlebar_icon_mask, 0,
        Colors.titlebar_icon_mask_pressed, 0, 255);

    titleView.setTextColorNormalIds(Colors.titlebar_text);

    rightText.setTextColorNormalPressDisableIds(Colors.titlebar_text, Colors.titlebar_icon_mask, 0, 102);

    Drawable d = ResourceUtils.getDrawable(Drawables.titlebar_bg);
    if (d != null) {
      // Alpha 0xF2 is 242 of 255, the same translucency the toolbar uses. When the drawable is
      // missing, the container background is left as is.
      d.setAlpha(0xF2);
      container.setBackgroundDrawable(d);
    }
  }

  public void setRightVisible(Boolean visible) {
    if (visible.booleanValue()) {
      rightText.setVisibility(View.VISIBLE);
    } else {
      rightText.setVisibility(View.INVISIBLE);
    }
    // Hiding also disables the label, so an invisible label cannot take clicks.
    rightText.setEnabled(visible.booleanValue());
    rightText.setClickable(visible.booleanValue());
  }

  public void setRightText(String text) {
    rightText.setText(text);
  }

  @Deprecated
  public void reserved() {
  }

  public boolean isAnimating() {
    return animating;
  }

  public int getContainerHeight() {
    // Returns only the bar's height, excluding the header frame. It is 0 before layout.
    return container.getHeight();
  }

  public int getContainerWidth() {
    return container.getWidth();
  }
}
