/*
 * Builds a font-size settings page with a preview paragraph, a stepped seek bar and a tip line,
 * stacked between one-pixel dividers. The constructor fills the step arrays first because
 * buildLayout hands them to the seek bar. Each step change posts a message to a handler on the
 * main looper. The handler resizes the preview through toTextSize, shows or hides the tip, and
 * passes the chosen index to FontSizeManager. The starting step, preview size and tip visibility
 * all come from the same current size in FontSizeManager.
 */
package com.tencent.mtt.external.setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.browser.setting.prefs.FontSizeManager;
import com.tencent.mtt.browser.webview.TextScale;
import com.tencent.mtt.browser.x5.core.TbsCoreManager;
import com.tencent.mtt.external.setting.base.BaseSettingPage;
import com.tencent.mtt.external.setting.inhost.SettingRes;
import com.tencent.mtt.uifw2.base.resource.DensityUtils;
import com.tencent.mtt.uifw2.base.ui.util.BitmapUtils2;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StepSeekBar;

final class FontSizeSettingPage extends BaseSettingPage {
	/**
	 * Pixel size of the preview text at a 100 percent scale. It is read once when the class loads,
	 * so every page instance shares it.
	 */
	private static final int baseTextSize = ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.previewBaseTextSize);
	Bundle params;
	HeadTextView previewText;
	HeadTextView tipText;
	/**
	 * Bound to the main looper, so step changes reach the views on the UI thread whichever thread
	 * sends them.
	 */
	SizeMessageHandler uiHandler;

    /**
     * Parallel arrays for the seek bar, where entry i describes step i and null or 0f marks an
     * unlabeled step. Both must have the same length: seven or five, as chosen in initSizeOptions.
     */
    private CharSequence[] sizeLabels;
    private float[] sizeValues;
    
    /**
     * Scales the base size by the percent that TextScale gives for step i. For example, a 40 px
     * base at 125 percent gives 50 px.
     */
    private static float toTextSize(int i) {
        return (float) baseTextSize * TextScale.getScalePercent(i) / 100f;
    }
    
    private class SizeMessageHandler extends Handler {
        public SizeMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what 1 is handled. It carries the raw seek bar location and the level clamped
            // by the listener.
            switch (msg.what) {
            case 1: {
                int size = msg.getData().getInt("key_location");
                int sizeIndex = msg.getData().getInt("key_sizeLevel");
                
                // The raw location sizes the preview while the clamped level is passed on, so the
                // two differ only when the location fell outside the label array.
                previewText.setTextSize(toTextSize(size));
                // The tip shows only from step 5 upward. The highest index of the five-step arrays
                // is 4, so the tip stays hidden there.
                tipText.setVisibility(size < 5 ? View.INVISIBLE : View.VISIBLE);
                FontSizeManager.getInstance().applyFontSizeIndex(sizeIndex);
                break;
            }
            default:
                break;
            }
        }
    }
    
    
	/**
	 * initSizeOptions must run before buildLayout, which passes sizeLabels and sizeValues to the
	 * seek bar. Reversing the two calls would give it null arrays.
	 */
	public FontSizeSettingPage(Context context, Bundle extra) {
		super(context);
		
		params = extra;
		uiHandler = new SizeMessageHandler(context.getMainLooper());

        initSizeOptions();
        buildLayout(context);
	}
	

	private void buildLayout(Context context) {
		FrameLayout.LayoutParams layoutParams;
	    
		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
				ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.previewHeight));
		
        previewText = new HeadTextView(context);
        previewText.setGravity(Gravity.TOP | Gravity.START);
        previewText.setLayoutParams(layoutParams);
        previewText.setText(ResourceUtils.getText(SettingRes.StringIds.fontPreviewText));
        // The initial preview size uses the same conversion as the handler, so the first render
        // matches later updates.
        previewText.setTextSize(toTextSize(FontSizeManager.getInstance().getCurrentFontSize()));
        previewText.setTextColor(ResourceUtils.getColor(SettingRes.ColorIds.previewTextColor));
        previewText.setPadding(ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.previewHorizontalPadding),
        		ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.previewTopPadding), 
        		ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.previewHorizontalPadding), 0);
        previewText.setBackgroundColorIds(0, 
        		SettingRes.ColorIds.itemBackgroundColor, 0, 0);
        	
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.previewHorizontalPadding), 
        		ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.tipTopMargin),
        		ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.previewHorizontalPadding), 0);
        tipText = new HeadTextView(context);
        tipText.setLayoutParams(layoutParams);
        tipText.setGravity(Gravity.START);
        tipText.setTextSize(ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.tipTextSize));
        tipText.setTextColor(ResourceUtils.getColor(SettingRes.ColorIds.tipTextColor));
        tipText.setText(ResourceUtils.getString(SettingRes.StringIds.fontSizeTip));
        // Uses the same threshold of 5 as the handler, so the tip starts in the state that a later
        // step change would give it.
        tipText.setVisibility(FontSizeManager.getInstance().getCurrentFontSize() >= 5 ? 
        		View.VISIBLE : View.INVISIBLE);
        
        
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
        		ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.seekBarAreaHeight));
        QBLinearLayout fontlayout = new QBLinearLayout(context);
        fontlayout.setGravity(Gravity.CENTER);
        fontlayout.setLayoutParams(layoutParams);
        fontlayout.setBackgroundIds(0, SettingRes.ColorIds.itemBackgroundColor, 0, 0);
        fontlayout.setBackgroundStateEnabled(true);
        
        StepSeekBar fontSeekBar = new StepSeekBar(getContext());
        fontSeekBar.setStepLabels(sizeLabels, sizeValues);
        fontSeekBar.setThumbDrawable(createThumbDrawable());
        // Starts the bar at the current index, which is the value the listener later clamps
        // against the label array.
        fontSeekBar.setCurrentStep(FontSizeManager.getInstance().getCurrentFontSize());
        fontSeekBar.setOnStepChangeListener(new StepSeekBar.OnStepChangeListener() {
            @Override
            public void onStepChanged(int location, String title) {
                // Falls back to level 2, the step labelled standard, when the location lies
                // outside the label array. For example, location 9 with seven labels becomes level
                // 2.
                int sizeLevel = (location <= sizeLabels.length - 1) && (location >= 0)
                                ? location
                                : 2;

                // Drops any step message not yet handled, so a fast drag across several steps
                // leaves only the newest one to apply.
                uiHandler.removeMessages(1);
                Message msg = uiHandler.obtainMessage(1);
                Bundle data = new Bundle();
                data.putInt("key_location", location);
                data.putInt("key_sizeLevel", sizeLevel);
                msg.setData(data);
                msg.sendToTarget();
            }
        });

        fontlayout.addView(fontSeekBar);

		// The preview block and the seek bar block are each framed by dividers above and below.
		// The top margins on the first divider and on the one above the seek bar space the blocks
		// apart.
		HeadTextView v = createSpacer(context);
        ((FrameLayout.LayoutParams) v.getLayoutParams()).setMargins(0, itemTopMargin, 0, 0);
        addView(v);
        addView(previewText);
        addView(createSpacer(context));
        v = createSpacer(context);
        ((FrameLayout.LayoutParams) v.getLayoutParams()).setMargins(0, ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.seekBarAreaTopMargin), 0, 0);
        addView(v);
        addView(fontlayout);
        addView(createSpacer(context));
        addView(tipText);
	}
	
	
	/**
	 * A full-width, one-pixel-high view painted in the divider color, used as a horizontal rule.
	 */
	private HeadTextView createSpacer(Context context) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
		HeadTextView line = new HeadTextView(context);
		line.setLayoutParams(layoutParams);
		line.setBackgroundColorIds(0, SettingRes.ColorIds.dividerColor, 0, 0);
		return line;
	}
	
	
	/**
	 * Uses seven steps when TbsCoreManager reports its core loaded, and five otherwise. Only the
	 * first step, index 2 and the last step carry labels. The last label is drawn at 25 dp and the
	 * others at stepLabelTextSize.
	 */
	private void initSizeOptions() {
		if (TbsCoreManager.getInstance(getContext()).isLoaded()) {
			sizeLabels = new CharSequence[] {
					ResourceUtils.getString(SettingRes.StringIds.fontSizeSampleLabel),
					null,
					ResourceUtils.getString(SettingRes.StringIds.fontSizeStandardLabel),
					null,
					null,
					null,
					ResourceUtils.getString(SettingRes.StringIds.fontSizeSampleLabel), };

			sizeValues = new float[] { 
					ResourceUtils.getDimension(SettingRes.DimenIds.stepLabelTextSize),
					0f,
					ResourceUtils.getDimension(SettingRes.DimenIds.stepLabelTextSize),
					0f,
					0f,
					0f,
					DensityUtils.dpToPx(25f), };
			
		} else {
			// x5内核不可用时只显示五档字号
			sizeLabels = new CharSequence[] { 
					ResourceUtils.getString(SettingRes.StringIds.fontSizeSampleLabel),
					null,
					ResourceUtils.getString(SettingRes.StringIds.fontSizeStandardLabel),
					null,
					ResourceUtils.getString(SettingRes.StringIds.fontSizeSampleLabel), };

			sizeValues = new float[] { 
					ResourceUtils.getDimension(SettingRes.DimenIds.stepLabelTextSize),
					0f,
					ResourceUtils.getDimension(SettingRes.DimenIds.stepLabelTextSize),
					0f,
					DensityUtils.dpToPx(25f), };
		}
	}
	
    
	/**
	 * In night mode both thumb images get the same color filter before they go into the state
	 * list.
	 */
	private StateListDrawable createThumbDrawable() {
        Drawable normal;
        Drawable pressed;

        boolean isNightMode = BrowserSettingHelper.getInstance().isNightMode();
        if (isNightMode) {
            normal = BitmapUtils2.applyColorFilter(
            		ResourceUtils.getDrawable(SettingRes.DrawableIds.seekBarThumbNormal),
                    Color.parseColor("#80000000"));
            pressed = BitmapUtils2.applyColorFilter(
            		ResourceUtils.getDrawable(SettingRes.DrawableIds.seekBarThumbPressed),
                    Color.parseColor("#80000000"));
        } else {
            normal = ResourceUtils.getDrawable(SettingRes.DrawableIds.seekBarThumbNormal);
            pressed = ResourceUtils.getDrawable(SettingRes.DrawableIds.seekBarThumbPressed);
        }
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so the pressed entry must come
        // before the general ones. The empty set goes last as the fallback for any other state.
        drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, normal);
        drawable.addState(new int[]{android.R.attr.state_enabled}, normal);
        drawable.addState(new int[]{android.R.attr.state_focused}, normal);
        drawable.addState(new int[]{android.R.attr.state_window_focused}, normal);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }
}
