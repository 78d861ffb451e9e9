/*
 * Shows a three-tab segment control that picks the image quality option stored in SettingManager,
 * with a description text below it. The constructor turns the stored option into a selected tab.
 * onModeSelected turns a tapped tab back into an option, saves it, passes it to TabWindowManager
 * and refreshes the owner's clearItem summary. The tab order is the reverse of the option values:
 * tab 0 is option 2 and tab 2 is option 0.
 */
package com.tencent.mtt.external.setting.flowsave;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.external.setting.base.BaseSettingPage;
import com.tencent.mtt.external.setting.inhost.SettingRes.ColorIds;
import com.tencent.mtt.external.setting.inhost.SettingRes.DimenIds;
import com.tencent.mtt.external.setting.inhost.SettingRes.StringIds;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBSegmentTabView;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;

/**
 * 省流量模式设置
 * 
 */
public final class ModeSettingView extends BaseSettingPage implements QBSegmentTabView.OnTabSelectListener
{
  /*
   * private objects
   */
  // owner
  private FlowSaveView owner;

  /**
   * Description label under the tabs; kept as a field but only set up in the constructor.
   */
  private HeadTextView modeView;

  /**
   * constructor
   */
  public ModeSettingView(Context context, FlowSaveView owner)
  {
    super(context);
    this.owner = owner;

    // segment view
    QBSegmentTabView modeStyleView = new QBSegmentTabView(context, this);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    // firstItemMarginTop comes from BaseSettingPage, so this control's top gap follows the page's
    // first-item spacing.
    params.topMargin = firstItemMarginTop;
    modeStyleView.setLayoutParams(params);
    modeStyleView.setBackgroundColorIds(QBStyleConstants.NONE, ColorIds.modeTabBackground);
    addView(modeStyleView);

    // add tab text
    modeStyleView.addTab( ResourceUtils.getString(StringIds.imageQualityHigh) );
    // The middle tab's label is two strings joined with no separator, so any spacing must sit in
    // the suffix string itself.
    modeStyleView.addTab( ResourceUtils.getString(StringIds.imageQualityNormal) + ResourceUtils.getString(StringIds.imageQualityNormalSuffix) );
    modeStyleView.addTab( ResourceUtils.getString(StringIds.imageQualityAuto) );

    // customize view
    modeStyleView.getTab(0).label.setTextColorId(ColorIds.modeTabText);
    modeStyleView.getTab(1).label.setTextColorId(ColorIds.modeTabText);
    modeStyleView.getTab(2).label.setTextColorId(ColorIds.modeTabText);
    modeStyleView.getTab(0).setBackgroundIds(0, 0, 0, ColorIds.modeTabItemBackground, 0, 255);
    modeStyleView.getTab(1).setBackgroundIds(0, 0, 0, ColorIds.modeTabItemBackground, 0, 255);
    modeStyleView.getTab(2).setBackgroundIds(0, 0, 0, ColorIds.modeTabItemBackground, 0, 255);
    // Only the first two tabs go through setupTabItem; the last tab instead has all its padding
    // set to 0.
    setupTabItem(modeStyleView.getTab(0));
    setupTabItem(modeStyleView.getTab(1));
    modeStyleView.getTab(2).setPadding(0, 0, 0, 0);
    // set selected state
    switch (SettingManager.getInstance().getImageQualityOption())
    {
    // Stored option to tab index: 0 shows tab 2, 1 shows tab 1, 2 shows tab 0; any other value
    // leaves the selection unset.
    case 0:
      modeStyleView.setSelectedIndex(2);
      break;
    case 1:
      modeStyleView.setSelectedIndex(1);
      break;
    case 2:
      modeStyleView.setSelectedIndex(0);
      break;
    default:
      break;
    }

    // init menu desc label
    modeView = new HeadTextView(context);
    LinearLayout.LayoutParams modeParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    modeParams.leftMargin = ResourceUtils.getDimensionPixelSize(DimenIds.settingDescMarginSide);
    modeParams.rightMargin = modeParams.leftMargin;
    modeParams.topMargin = ResourceUtils.getDimensionPixelSize(DimenIds.settingDescMarginTop);
    modeView.setLayoutParams(modeParams);
    modeView.setGravity(Gravity.LEFT | Gravity.TOP);
    modeView.setIncludeFontPadding(false);
    modeView.setTextColorId(ColorIds.settingDescText);
    modeView.setTextSize(ResourceUtils.getDimensionPixelSize(DimenIds.settingDescTextSize));
    modeView.setText(ResourceUtils.getString(StringIds.imageQualityDesc));
    addView(modeView);
  }

  @Override
  public void onModeSelected(int index)
  {
    // Defaults to option 1, so tab 1 and any index other than 0 or 2 both store 1; tab 0 stores 2
    // and tab 2 stores 0.
    int selected = 1;
    switch (index)
    {
    case 0:
      selected = 2;
      break;
    case 2:
      selected = 0;
      break;
    }
    // set selected option
    SettingManager.getInstance().setImageQualityOption(selected);

    // Passes the stored option value, not the tab index: tapping tab 0 sends 2.
    TabWindowManager.getInstance().requestFontSizeUpdate(selected);

    // update save mode label
    if (owner != null && owner.clearItem != null)
    {
      // The owner's summary text is refreshed only after the new option is saved, so
      // getSaveModeText reads the new value; a null owner or clearItem skips the refresh.
      owner.clearItem.setSecondaryText(owner.getSaveModeText());
    }
  }
}
