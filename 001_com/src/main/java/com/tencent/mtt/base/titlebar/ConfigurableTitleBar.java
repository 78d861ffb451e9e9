package com.tencent.mtt.base.titlebar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;

public class ConfigurableTitleBar extends TitleBarView
  implements View.OnClickListener
{
  public boolean updatesEnabled = true;
  public View.OnClickListener clickListener = null;
  public String extraData = "";
  protected Config config;

  /**
   * Without a config no buttons or title are created.
   */
  public ConfigurableTitleBar(Context paramContext, View.OnClickListener paramOnClickListener, Config paramConfig)
  {
    super(paramContext);
    this.config = paramConfig;
    this.clickListener = paramOnClickListener;
    bindButtons(this.clickListener);
    setLayoutParams(new FrameLayout.LayoutParams(-1, TITLE_BAR_HEIGHT));
  }

  private void bindButtons(View.OnClickListener paramOnClickListener)
  {
    if (this.config != null)
    {
      this.leftButton = addLeftButton(this.config.leftText, this.config.leftIconRes, paramOnClickListener, this.config.leftButtonId);
      // The empty URL and zero int keep the title text only, with id 0.
      this.titleView = addTextItemWithSubtext(this.config.titleText, "", 0, 0);
      this.rightButton = addRightButton(this.config.rightText, this.config.rightIconRes, paramOnClickListener, this.config.rightButtonId);
    }
  }

  /**
   * The int selects the target: 0 for the left button, 1 for the title, 2 for the right button.
   * Other values are ignored, as are all calls while updatesEnabled is false.
   */
  public void updateButton(int paramInt, String paramString1, String paramString2)
  {
    if (!this.updatesEnabled)
      return;
    switch (paramInt)
    {
    case 0:
      // Empty text leaves the left button unchanged.
      if (!TextUtils.isEmpty(paramString1))
        this.leftButton.setText(paramString1);
      break;
    case 1:
      if (!TextUtils.isEmpty(paramString1))
      {
        this.titleView.setVisibility(0);
        this.titleView.setEnabled(true);
        this.titleView.setText(paramString1);
        break;
      }
      // Empty text hides and disables the title but keeps its slot.
      this.titleView.setVisibility(4);
      this.titleView.setEnabled(false);
      break;
    case 2:
      if (TextUtils.isEmpty(paramString1))
      {
        this.rightButton.setVisibility(4);
        this.rightButton.setEnabled(false);
        invalidate();
      }
      else if (paramString1.equalsIgnoreCase("share"))
      {
        this.extraData = paramString2;
        this.rightButton.setId(this.config.rightButtonId);
        this.rightButton.setOnClickListener(this.clickListener);
        this.rightButton.setText("");
        onShareSearchShown(paramString1);
      }
      else if (paramString1.equalsIgnoreCase("search"))
      {
        this.extraData = paramString2;
        this.rightButton.setId(this.config.rightButtonId);
        this.rightButton.setOnClickListener(this.clickListener);
        this.rightButton.setText("");
        onShareSearchShown(paramString1);
      }
      else
      {
        // Any other text turns the right button into a text-only button with id 80001 whose clicks
        // come back to this class.
        this.extraData = paramString2;
        this.rightButton.setVisibility(0);
        this.rightButton.setIconResource(QBStyleConstants.NONE);
        this.rightButton.setIconDrawable((Drawable) null);
        this.rightButton.setId(80001);
        this.rightButton.setOnClickListener(this);
        this.rightButton.setText(paramString1);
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

  protected void onShareSearchShown(String paramString)
  {
  }

  public void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    // Clicks on id 80001 go only to handleRightButtonClick. Its result is ignored and the outer
    // listener is never called.
    case 80001:
      handleRightButtonClick();
      break;
    default:
      // For the configured right button id, the outer listener runs only if the subclass did not
      // handle the click.
      if ((paramView.getId() == this.config.rightButtonId) && (!handleRightButtonClick()) && (this.clickListener != null))
        this.clickListener.onClick(paramView);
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
