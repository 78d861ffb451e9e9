/*
 * Builds a three-slot title bar from a Config and lets callers change each slot's text later. The
 * constructor adds the left button, the title and the right button in that order, and wires all of
 * them to one external listener. updateButton is gated by updatesEnabled and can turn the right
 * button into one of three things: a hidden slot, a cleared share or search slot reported to
 * onShareSearchShown, or a plain text button with id 80001 whose taps come back to this class's
 * onClick. onClick gives handleRightButtonClick the first chance at right-button taps.
 */
package com.tencent.mtt.base.titlebar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;

public class ConfigurableTitleBar extends TitleBarView
  implements View.OnClickListener
{
  /**
   * When false, updateButton returns at once for every target, so the bar keeps whatever it
   * currently shows.
   */
  public boolean updatesEnabled = true;
  public View.OnClickListener clickListener = null;
  public String extraData = "";
  protected Config config;

  public ConfigurableTitleBar(Context context, View.OnClickListener listener, Config config)
  {
    super(context);
    this.config = config;
    this.clickListener = listener;
    // The order inside bindButtons matters because the container's measure pass treats child 0 and
    // child 2 as the side buttons and child 1 as the title.
    bindButtons(this.clickListener);
    setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, TITLE_BAR_HEIGHT));
  }

  private void bindButtons(View.OnClickListener listener)
  {
    if (this.config != null)
    {
      this.leftButton = addLeftButton(this.config.leftText, this.config.leftIconRes, listener, this.config.leftButtonId);
      this.titleView = addTextItemWithSubtext(this.config.titleText, "", 0, 0);
      this.rightButton = addRightButton(this.config.rightText, this.config.rightIconRes, listener, this.config.rightButtonId);
    }
  }

  /**
   * Target 0 is the left button, 1 the title and 2 the right button, and any other value does
   * nothing. Only the right-button branches store extra. Example: updateButton(2, "Done", "x")
   * makes a text button with id 80001, so a tap on it reaches handleRightButtonClick but never
   * clickListener.
   */
  public void updateButton(int target, String text, String extra)
  {
    if (!this.updatesEnabled)
      return;
    switch (target)
    {
    case 0:
      if (!TextUtils.isEmpty(text))
        this.leftButton.setText(text);
      break;
    case 1:
      if (!TextUtils.isEmpty(text))
      {
        this.titleView.setVisibility(View.VISIBLE);
        this.titleView.setEnabled(true);
        this.titleView.setText(text);
        break;
      }
      // An empty title is made INVISIBLE rather than GONE, so it stays child 1 and keeps its width
      // in the layout.
      this.titleView.setVisibility(View.INVISIBLE);
      this.titleView.setEnabled(false);
      break;
    case 2:
      if (TextUtils.isEmpty(text))
      {
        this.rightButton.setVisibility(View.INVISIBLE);
        this.rightButton.setEnabled(false);
        invalidate();
      }
      else if (text.equalsIgnoreCase("share"))
      {
        this.extraData = extra;
        this.rightButton.setId(this.config.rightButtonId);
        this.rightButton.setOnClickListener(this.clickListener);
        this.rightButton.setText("");
        onShareSearchShown(text);
      }
      else if (text.equalsIgnoreCase("search"))
      {
        this.extraData = extra;
        this.rightButton.setId(this.config.rightButtonId);
        this.rightButton.setOnClickListener(this.clickListener);
        this.rightButton.setText("");
        onShareSearchShown(text);
      }
      else
      {
        this.extraData = extra;
        this.rightButton.setVisibility(View.VISIBLE);
        this.rightButton.setIconResource(QBStyleConstants.NONE);
        this.rightButton.setIconDrawable(null);
        this.rightButton.setId(80001);
        this.rightButton.setOnClickListener(this);
        this.rightButton.setText(text);
        this.rightButton.setEnabled(true);
      }
      break;
    default:
      break;
    }
  }

  // Returns true when a subclass has handled the right button click itself
  protected boolean handleRightButtonClick()
  {
    return false;
  }

  protected void onShareSearchShown(String text)
  {
  }

  public void onClick(View view)
  {
    switch (view.getId())
    {
    case 80001:
      handleRightButtonClick();
      break;
    default:
      // Example: with config.rightButtonId 5, a tap on a view with id 5 reaches clickListener only
      // if handleRightButtonClick returns false and a listener was supplied. Taps on other ids are
      // dropped here.
      if ((view.getId() == this.config.rightButtonId) && (!handleRightButtonClick()) && (this.clickListener != null))
        this.clickListener.onClick(view);
      break;
    }
  }

  public static class Config
  {
    public int defaultButtonId = 80001;
    public int leftButtonId = 0;
    public int leftIconRes = 0;
    public String leftText = "";
    public int rightButtonId = 0;
    public int rightIconRes = 0;
    public String rightText = "";
    public int spare1 = 0;
    public int spare2 = 0;
    public int spare3 = 0;
    public int spare4 = 0;
    public String titleText = "";
  }
}
