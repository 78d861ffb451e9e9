/*
 * Builds a privacy page with an ad-blocking main switch, a toast-blocking switch with its
 * description, and a cache section that shows two cache sizes and a clear action. The constructor
 * reads the last clear time and both cache sizes before calling initViews, which uses them for the
 * size texts and the clear label's enabled state. When ad blocking is off, the toast items are
 * hidden at alpha 0 and the cache section is shifted up by slideOffset. collapseItems and
 * expandItems animate between these two states. onClick routes by the ids 10, 11 and 12 set in
 * initViews. Id 12 opens a confirm dialog that clears the cache and resets the shown sizes and
 * stored time.
 */
package com.tencent.mtt.external.setting.flowsave;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.setting.item.SettingHelper;
import com.tencent.mtt.browser.setting.item.SettingSwitch;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.browser.x5.engine.cache.X5CacheManager;
import com.tencent.mtt.external.setting.base.BaseSettingPage;
import com.tencent.mtt.external.setting.inhost.SettingRes.ColorIds;
import com.tencent.mtt.external.setting.inhost.SettingRes.DimenIds;
import com.tencent.mtt.external.setting.inhost.SettingRes.StringIds;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mtt.uifw2.base.ui.widget.QBArrowView;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

/**
 * 隐私页面
 * 
 */
public final class PrivacySettingView extends BaseSettingPage implements View.OnClickListener
{
  /*
   * ui elements
   */
  SettingSwitch mainSwitch;
  /**
   * Every label below uses a SimpleImageTextView that is made non-clickable, except clearLabel.
   */
  SimpleImageTextView descLabel;
  SettingSwitch toasterSwitch;
  SimpleImageTextView toasterDesc;
  SimpleImageTextView timeLabel;
  SettingSwitch firstCountSwitch;
  SettingSwitch secondCountSwitch;
  SimpleImageTextView clearLabel;

  /**
   * Distance the cache section moves up when the toast items hide: the toast switch height plus
   * the description height plus itemSpacing plus marginTop. It stays 0 until the posted runnable
   * in initViews measures it. Example: 48 + 40 + 16 + 8 gives 112, so the cache rows sit at
   * translationY -112.
   */
  float slideOffset;

  /*
   * private objects
   */
  // last clear cache time
  long lastClearTime;
  // first directory cache size
  long firstSize;
  // second directory cache size
  long secondSize;
  // whether any cache exists
  boolean hasCache;
  // setting helper
  private SettingHelper settingHelper = SettingHelper.getInstance();
  // count suffix
  String countSuffix;

  /**
   * Constructor
   */
  public PrivacySettingView(Context context,Bundle arg)
  {
    super(context);
    // A stored value of 0 means no time was saved yet, so the current time is used and written
    // back. Later pages then see a non-zero value.
    lastClearTime = SettingManager.getInstance().getSuperFlowLastClearTime();
    if (lastClearTime == 0)
    {
      lastClearTime = System.currentTimeMillis();
      SettingManager.getInstance().setSuperFlowLastClearTime(lastClearTime);
    }

    // whether cache exists
    firstSize = X5CacheManager.getInstance().getCacheStats().getFirstCacheSize();
    secondSize = X5CacheManager.getInstance().getCacheStats().getSecondCacheSize();
    // True when either cache directory reports a positive size; it decides whether clearLabel
    // starts out clickable.
    hasCache = firstSize > 0 || secondSize > 0;

    // Must run after the sizes and hasCache are set, because initViews writes them into the views.
    initViews();
    
    if(arg != null)
    {
      // getInt gives 0 when "button" is missing, so only an explicit 11 scrolls. 11 is the id
      // given to toasterSwitch in initViews.
      int entry = arg.getInt("button");
      if ( entry == 11 && toasterSwitch != null)
      {
        super.scrollToItem( toasterSwitch );
      }
    }
  }

  /**
   * init ui
   */
  void initViews()
  {
    // get context
    Context context = getContext();

    // get resources
    int marginTop = ResourceUtils.getDimensionPixelSize(DimenIds.settingDescMarginTop);
    int marginSides = ResourceUtils.getDimensionPixelSize(DimenIds.settingDescMarginSide);
    countSuffix = ResourceUtils.getString(StringIds.cacheCountSuffix);

    // block ad switch
    mainSwitch = new SettingSwitch(context, 103, settingHelper);
    mainSwitch.setId(10);
    ViewGroup.LayoutParams autoAdsParams = mainSwitch.getLayoutParams();
    // The top margin is only adjusted when the switch already has FrameLayout params; any other
    // params type keeps its margins.
    if (autoAdsParams instanceof FrameLayout.LayoutParams)
    {
      ((FrameLayout.LayoutParams) autoAdsParams).topMargin = itemSpacing;
      mainSwitch.setLayoutParams(autoAdsParams);
    }
    mainSwitch.setTitle(ResourceUtils.getString(StringIds.blockAdTitle));
    // Saves the new state first, then animates. Turning the switch on expands the toast and cache
    // items; turning it off collapses them.
    mainSwitch.enableSwitch(true, new QBArrowView.OnSwitchChangeListener()
    {
      @Override
      public void onSwitchChanged(View v, boolean isChecked)
      {
        SettingManager.getInstance().setAutoRemoveAds(isChecked);
        if (isChecked)
        {
          // expand items
          expandItems();
        }
        else
        {
          // collapse items
          collapseItems();
        }
      }
    });
    mainSwitch.setChecked(SettingManager.getInstance().isAutoRemoveAds());
    mainSwitch.setOnClickListener(this);
    mainSwitch.setClickable(true);
    mainSwitch.setFocusable(true);
    addView(mainSwitch);

    // desc label
    LinearLayout.LayoutParams params;
    // This LayoutParams object is shared by descLabel and toasterDesc, so a margin change here
    // affects both labels.
    params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    params.topMargin = marginTop;
    params.leftMargin = marginSides;
    params.rightMargin = params.leftMargin;
    descLabel = new SimpleImageTextView(context);
    descLabel.setLayoutParams(params);
    descLabel.setContentGravity(Gravity.LEFT | Gravity.TOP);
    descLabel.setTextColorId(ColorIds.settingDescText);
    descLabel.setTextSizePx(ResourceUtils.getDimensionPixelSize(DimenIds.settingDescTextSize));
    descLabel.setDisplayText(ResourceUtils.getString(StringIds.blockAdDesc));
    descLabel.setClickable(false);
    descLabel.setFocusable(false);
    addView(descLabel);

    // block toast switch
    toasterSwitch = new SettingSwitch(context, 103,
        settingHelper);
    toasterSwitch.setId(11);
    toasterSwitch.setItemMargins(0, itemSpacing, 0, 0);
    toasterSwitch.setTitle(ResourceUtils.getString(StringIds.blockToasterTitle));
    toasterSwitch.enableSwitch(true, new QBArrowView.OnSwitchChangeListener()
    {
      @Override
      public void onSwitchChanged(View v, boolean isChecked)
      {
        // Turning toast blocking on also saves auto ad removal as on. It does not change
        // mainSwitch's checked state or expand the items.
        SettingManager.getInstance().setBooleanValue("key_block_adv_toaster", isChecked);
        if (isChecked)
        {
          SettingManager.getInstance().setAutoRemoveAds(isChecked);
        }
      }
    });
    // With no saved value, toast blocking shows as on.
    toasterSwitch.setChecked(SettingManager.getInstance().getBooleanValue("key_block_adv_toaster", true));
    toasterSwitch.setOnClickListener(this);
    toasterSwitch.setClickable(true);
    toasterSwitch.setFocusable(true);
    addView(toasterSwitch);

    // toaster desc
    toasterDesc = new SimpleImageTextView(context);
    toasterDesc.setLayoutParams(params);
    toasterDesc.setContentGravity(Gravity.LEFT | Gravity.TOP);
    toasterDesc.setTextColorId(ColorIds.settingDescText);
    toasterDesc.setTextSizePx(ResourceUtils.getDimensionPixelSize(DimenIds.settingDescTextSize));
    toasterDesc.setDisplayText(ResourceUtils.getString(StringIds.blockToasterDesc));
    toasterDesc.setClickable(false);
    toasterDesc.setFocusable(false);
    addView(toasterDesc);

    // cache clear title
    timeLabel = new SimpleImageTextView(context);
    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    params.topMargin = ResourceUtils.getDimensionPixelSize(DimenIds.cacheTitleMarginTop);
    params.bottomMargin = ResourceUtils.getDimensionPixelSize(DimenIds.cacheTitleMarginBottom);
    params.leftMargin = marginSides;
    timeLabel.setLayoutParams(params);
    timeLabel.setContentGravity(Gravity.LEFT | Gravity.TOP);
    timeLabel.setTextColorId(ColorIds.settingDescText);
    timeLabel.setTextSizePx(ResourceUtils.getDimensionPixelSize(DimenIds.settingDescTextSize));
    timeLabel.setDisplayText(ResourceUtils.getString(StringIds.cacheClearTitle));
    timeLabel.setClickable(false);
    timeLabel.setFocusable(false);
    addView(timeLabel);

    // cache count 1
    firstCountSwitch = new SettingSwitch(context,
        100, settingHelper);
    // Clears both arrow fields of the row content; the cache rows only show a title and a size
    // text.
    firstCountSwitch.content.arrowResId = 0;
    firstCountSwitch.content.arrowBitmap = null;
    firstCountSwitch.setTitle(ResourceUtils.getString(StringIds.firstCacheCountTitle));
    // The size is joined with the suffix string as it is; for example, 25 gives "25" followed by
    // the suffix.
    firstCountSwitch.setSecondaryText(firstSize + countSuffix);
    addView(firstCountSwitch);

    // cache count 2
    secondCountSwitch = new SettingSwitch(context,
        102, settingHelper);
    secondCountSwitch.content.arrowResId = 0;
    secondCountSwitch.content.arrowBitmap = null;
    secondCountSwitch.setTitle(ResourceUtils.getString(StringIds.secondCacheCountTitle));
    secondCountSwitch.setSecondaryText(secondSize + countSuffix);
    addView(secondCountSwitch);

    // clear label
    clearLabel = new SimpleImageTextView(context);
    // Id 12 sends taps on this label to the clear-cache dialog in onClick.
    clearLabel.setId(12);
    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    params.topMargin = marginTop;
    params.rightMargin = marginSides;
    clearLabel.setLayoutParams(params);
    clearLabel.setContentGravity(Gravity.RIGHT | Gravity.TOP);
    clearLabel.setTextSizePx(ResourceUtils.getDimensionPixelSize(DimenIds.settingDescTextSize));
    clearLabel.setDisplayText(ResourceUtils.getString(StringIds.clearCacheText));
    clearLabel.setTextColorIds(ColorIds.clearTextNormal, ColorIds.clearTextPressed, QBStyleConstants.NONE, 102);
    // The label accepts taps only when some cache exists. Its click listener is set either way,
    // but a non-clickable, disabled view gets no taps.
    if (hasCache)
    {
      clearLabel.setEnabled(true);
      clearLabel.setClickable(true);
      clearLabel.setFocusable(true);
    }
    else
    {
      clearLabel.setEnabled(false);
      clearLabel.setClickable(false);
      clearLabel.setFocusable(false);
    }
    clearLabel.setOnClickListener(this);
    addView(clearLabel);

    // delay collapse items by default
    post(new Runnable()
    {
      @Override
      public void run()
      {
        slideOffset = toasterSwitch.getHeight() + toasterDesc.getHeight()
            + BaseSettingPage.itemSpacing + marginTop;
        // hide items when block ad has been switch off
        if (!SettingManager.getInstance().isAutoRemoveAds())
        {
          ViewAlphaUtils.setAlpha(toasterSwitch, 0);
          ViewAlphaUtils.setAlpha(toasterDesc, 0);
          ViewAlphaUtils.setTranslationY(timeLabel, -slideOffset);
          ViewAlphaUtils.setTranslationY(firstCountSwitch, -slideOffset);
          ViewAlphaUtils.setTranslationY(secondCountSwitch, -slideOffset);
          ViewAlphaUtils.setTranslationY(clearLabel, -slideOffset);
        }
      }
    });
  }

  /**
   * collapse privacy setting items
   */
  void collapseItems()
  {
    // The main switch is disabled so it cannot be toggled mid-animation. The toast items fade over
    // 0–128 ms, then the cache rows slide up over 128–384 ms. The switch is re-enabled in
    // clearLabel's end action, which is among the last to finish.
    mainSwitch.setEnabled(false);
    ViewAnimator.animate(toasterSwitch).setDuration(128).alpha(0)
        .start();
    ViewAnimator.animate(toasterDesc).setDuration(128).alpha(0).start();
    ViewAnimator.animate(timeLabel).setDuration(256).translationY(-slideOffset).setStartDelay(128)
        .start();
    ViewAnimator.animate(firstCountSwitch).setDuration(256).translationY(-slideOffset)
        .setStartDelay(128).start();
    ViewAnimator.animate(secondCountSwitch).setDuration(256).translationY(-slideOffset)
        .setStartDelay(128).start();
    ViewAnimator.animate(clearLabel).setDuration(256).translationY(-slideOffset).setStartDelay(128)
        .withEndAction(new Runnable()
        {
          @Override
          public void run()
          {
            mainSwitch.setEnabled(true);
          }
        }).start();
  }

  /**
   * expand privacy setting items
   */
  void expandItems()
  {
    // Runs in the reverse order of collapseItems: the cache rows slide back over 0–256 ms, then
    // the toast items fade in over 256–384 ms. The toasterSwitch end action re-enables the main
    // switch.
    mainSwitch.setEnabled(false);
    ViewAnimator.animate(clearLabel).setDuration(256).translationY(0).start();
    ViewAnimator.animate(secondCountSwitch).setDuration(256).translationY(0).start();
    ViewAnimator.animate(firstCountSwitch).setDuration(256).translationY(0).start();
    ViewAnimator.animate(timeLabel).setDuration(256).translationY(0).start();
    ViewAnimator.animate(toasterDesc).setDuration(128).alpha(1).setStartDelay(256).start();
    ViewAnimator.animate(toasterSwitch).setDuration(128).alpha(1).setStartDelay(256)
        .withEndAction(new Runnable()
        {
          @Override
          public void run()
          {
            mainSwitch.setEnabled(true);
          }
        }).start();
  }

  /**
   * click event
   */
  @Override
  public void onClick(View v)
  {
    // Ids 10 and 11 toggle their switch, so tapping anywhere on the row acts like tapping the
    // switch; 12 asks before clearing.
    switch (v.getId())
    {
    case 10:
      // block ad switch
      mainSwitch.toggle();
      break;
    case 11:
      // block toast switch
      toasterSwitch.toggle();
      break;
    case 12:
    {
      // clear label
      new DialogBuilder().setTitle(null)
          .setMessage(StringIds.clearCacheText, 2)
          .setPositiveButton(StringIds.clearCacheConfirm)
          .setNegativeButton(StringIds.dialogCancel).setButtonListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              // Only the dialog button with id 100 clears the cache; any other button id does
              // nothing in this listener.
              if (v.getId() == 100)
              {
                // clear cache
                if (clearLabel != null)
                {
                  // The label is disabled before clearing, so a second tap cannot open another
                  // dialog.
                  clearLabel.setEnabled(false);
                  clearLabel.setClickable(false);
                  clearLabel.setFocusable(false);
                }
                X5CacheManager.getInstance().clearCache();
                // reset
                hasCache = false;
                // The shown sizes are set to 0 directly rather than read again from the cache
                // stats after clearing.
                firstSize = 0;
                secondSize = 0;
                if (firstCountSwitch != null)
                {
                  firstCountSwitch.setSecondaryText(firstSize
                      + countSuffix);
                }
                if (secondCountSwitch != null)
                {
                  secondCountSwitch.setSecondaryText(secondSize
                      + countSuffix);
                }
                // store clear time
                lastClearTime = System.currentTimeMillis();
                SettingManager.getInstance().setSuperFlowLastClearTime(lastClearTime);
              }
            }
          }).create().show();
      break;
    }
    }
  }
}
