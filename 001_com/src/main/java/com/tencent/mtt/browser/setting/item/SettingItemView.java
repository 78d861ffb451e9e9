/*
 * Builds one settings row as a horizontal layout: an optional leading check box, a weighted
 * ItemTextView that paints title, summary and arrow itself, and an optional trailing QBArrowView
 * switch that showExtra adds later. Sizes, colors and the arrow come from a SettingItemStyle
 * through init and applyStyle. setTitle and setSummary measure their text into titleBounds and
 * summaryBounds, which dispatchDraw then uses to center or right-align it. The outer view paints a
 * one-pixel bottom divider unless dividerScheme is 102 or 103, and setEnabled, setId and
 * switchSkin pass their changes down to the children.
 */
package com.tencent.mtt.browser.setting.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.tencent.common.utils.GdiMeasure;
import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.common.utils.QSize;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.BitmapMasker;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBArrowView;
import com.tencent.mtt.uifw2.base.ui.widget.IndicatorView;
import com.tencent.mttkankan.R;

public class SettingItemView extends QBLinearLayout {
    public int textMarginLeft;
    public int dividerMarginLeft;
    public int marginRight;
    public ItemTextView itemView;
    public QBArrowView extraView;
    QBCheckBox checkBox;
    /**
     * An inner, non-static class, so the textMarginLeft, dividerMarginLeft, marginRight and style
     * it reads while drawing are the enclosing row's fields.
     */
    public class ItemTextView extends IndicatorView {
    	int layoutMode;
    	GdiMeasure measurer;
    	QSize titleBounds;
    	QSize summaryBounds;
        private Paint titlePaint;
        private Paint summaryPaint;
        protected String title;
        protected String summary;
        public Bitmap arrow;
        public int arrowResId;
        public int textColor;
        public int summaryColor;
        public int titleColor;
        public int titleColorDisabled;
        public int explainColor;
        public ItemTextView(Context context) {
            super(context);
            // init overwrites this with the row's layoutScheme; the constructors without a scheme
            // pass 100, which falls to the default drawing branch.
            layoutMode = 0;
            arrowResId = R.drawable.theme_item_arrow_normal;
            // These three hold color resource ids and are resolved only in mode 101; the other
            // modes paint with textColor, which applyStyle sets from the style's already resolved
            // color.
            titleColor = R.color.theme_common_color_item_text;
            titleColorDisabled = R.color.theme_common_color_item_text;
            explainColor = R.color.theme_color_setting_item_explain_text;
            titlePaint = new Paint();
            summaryPaint = new Paint();
            measurer = new GdiMeasureImpl();
            titleBounds = new QSize();
            summaryBounds = new QSize();
        }
        
        @Override
        public void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            titlePaint.setTextSize(style.titleSize);
            summaryPaint.setTextSize(style.summarySize);
            float offset_y = ResourceUtils.getDimension(R.dimen.text_paint_offset_y);

            // Mode 101 centers the title on both axes, for example a view 400 wide and a title 100
            // wide give x = 150; modes 102 and 103 draw only a left-aligned title; every other
            // value draws title, summary and arrow.
            switch (layoutMode) {
            case 101:
            	if(!TextUtils.isEmpty(title))
                {
            	 // Mode 101 replaces textColor on each draw, so the enabled state picks the color
            	 // here and the value applyStyle stored is ignored in this mode.
            	 if(isEnabled())
                 	textColor = ResourceUtils.getColor(titleColor);
                 else
                 	textColor = ResourceUtils.getColor(titleColorDisabled);
                 
                 titlePaint.setColor(textColor);
                BitmapMasker.drawText(canvas, titlePaint,
                        (getWidth() - titleBounds.mWidth) / 2,
                        (getHeight() - titleBounds.mHeight) / 2,
                        offset_y, title);
            }
            break;
            case 102:
            	if(!TextUtils.isEmpty(title))
                {
            	 titlePaint.setColor(textColor);
                // Mode 102 is also the scheme that adds the leading check box, so the title starts
                // after dividerMarginLeft alone, to the right of the box.
                BitmapMasker.drawText(canvas, titlePaint,
                		getPaddingLeft() + dividerMarginLeft,
                        (getHeight() - titleBounds.mHeight) / 2,
                        offset_y, title);
            }
            break;
            case 103:
            	 if(!TextUtils.isEmpty(title))
                 {
             	 titlePaint.setColor(textColor);
                 BitmapMasker.drawText(canvas, titlePaint,
                		 getPaddingLeft() + textMarginLeft,
                         (getHeight() - titleBounds.mHeight) / 2,
                         offset_y, title);
                 }
            	 break;
            default:
                if (!TextUtils.isEmpty(title)) {
                	 titlePaint.setColor(textColor);
                    // Both margins apply here, and the style reads both from the same dimension,
                    // so the title is inset by twice that value.
                    BitmapMasker.drawText(canvas, titlePaint,
                    		getPaddingLeft() + textMarginLeft + dividerMarginLeft,
                            (getHeight() - titleBounds.mHeight) / 2,
                            offset_y, title);
                }
                if (!TextUtils.isEmpty(summary)) {
                	summaryPaint.setColor(summaryColor);
                    // The summary is right-aligned so that it ends where the arrow begins: with
                    // width 720, no padding, a 24-pixel arrow, marginRight 32 and a 100-wide
                    // summary, x = 720 - 24 - 32 - 100 = 564.
                    BitmapMasker.drawText(canvas, summaryPaint,
                            getWidth() - getPaddingRight() - (arrow!=null?arrow.getWidth():0) - marginRight
                            - summaryBounds.mWidth,
                            (getHeight() - summaryBounds.mHeight) / 2,
                            offset_y, summary);
                }
                
                // showExtra clears both arrow and arrowResId; applyStyle later restores arrow but
                // not arrowResId, so a row that has had showExtra called keeps drawing no arrow.
                if( arrow!= null && arrowResId != 0 )
                {
                	BitmapMasker.drawBitmap(canvas, titlePaint,
                            getWidth() - getPaddingRight() - (arrow!=null?arrow.getWidth():0) - marginRight,
                            (getHeight() - arrow.getHeight()) / 2, arrow);
                }
                
                break;
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }
    
    protected int dividerColor;
    /**
     * Set in init from dividerScheme.
     */
    protected boolean showDivider = false;
    protected Paint dividerPaint = new Paint();
    /**
     * The style object is kept by reference, and later calls such as setTitle, setSummary and
     * switchSkin read from it again.
     */
    protected SettingItemStyle style;

    /**
     * Passes layoutScheme 100, so the row gets no check box and draws in the default mode.
     */
    public SettingItemView(Context context, int dividerScheme, SettingItemStyle stl) {
        this(context, 100, dividerScheme, stl);
    }

    public SettingItemView(Context context, int dividerScheme, SettingItemStyle stl, boolean hasHeader) {
        this(context, 100, dividerScheme, stl, hasHeader);
    }
    
    /**
     * The order matters: init reads style, applyStyle writes into the itemView that init creates,
     * and the background ids come from the style as well.
     */
    public SettingItemView(Context context, int layoutScheme, int dividerScheme, SettingItemStyle stl) {
    	super(context);
    	style = stl;
    	init(layoutScheme, dividerScheme);
    	applyStyle();
        setStateBackgroundIds(0, style.bgColor, 0, style.pressedBgColor);
        this.setFocusable(true);
    }

    public SettingItemView(Context context, int layoutScheme, int dividerScheme, SettingItemStyle stl, boolean hasHeader) {
    	// hasHeader goes only to the base class; everything else matches the constructor above.
    	super(context, hasHeader);
    	style = stl;
    	init(layoutScheme, dividerScheme);
    	applyStyle();
        setStateBackgroundIds(0, style.bgColor, 0, style.pressedBgColor);
        this.setFocusable(true);
    }
    
    private void init(int layoutScheme, int dividerScheme) {
        textMarginLeft = style.textMarginLeft;
        marginRight = style.marginRight;
        dividerMarginLeft = style.labelMarginLeft;
        // Replaces any earlier layout params with a full-width row of the style's fixed height;
        // setMargins relies on these being LinearLayout.LayoutParams.
        setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, style.itemHeight));
        setOrientation(LinearLayout.HORIZONTAL);
        // 102: item with a leading check box
        if( layoutScheme == 102 )
        { 
        	// If building the check box throws, the error is dropped and checkBox stays null;
        	// setChecked, isChecked and setEnabled then skip it through their null checks.
        	try {
		        checkBox = new QBCheckBox(getContext());
		        LinearLayout.LayoutParams boxPara = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        boxPara.gravity = Gravity.CENTER_VERTICAL;
		        boxPara.leftMargin = style.textMarginLeft;
		        checkBox.setLayoutParams(boxPara);
		        checkBox.setFocusable(false);
		        addView(checkBox);
        	}catch(Exception e) {}
        }
        
        itemView = new ItemTextView(getContext());
        // A weight of 1 makes the text view take whatever width the check box and the switch
        // leave.
        LinearLayout.LayoutParams plf = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        itemView.setLayoutParams(plf);
        addView(itemView);
        // The same scheme number both adds the check box above and selects the drawing branch in
        // ItemTextView.
        itemView.layoutMode = layoutScheme;
        // divider schemes 102 and 103 draw no bottom line
        if( dividerScheme != 103 &&
        		dividerScheme != 102 )
        	showDivider = true;
        setPadding(0,0,0,0);
    }
    
    /**
     * Copies the style's current values into the views; it runs again on switchSkin but does not
     * itself call the style's refresh.
     */
    private void applyStyle() {
    	itemView.textColor = style.titleColor;
    	itemView.summaryColor = style.explainColor;
    	itemView.arrow = style.arrowIcon;
    	dividerColor = style.dividerColor;
    }
    
    public void invokeExtra()
    {
    	if( extraView != null )
    		extraView.toggle();
    }
    
    /**
     * Only calls requestLayout when a margin actually changes, which avoids a layout pass when the
     * same values are set again.
     */
    public void setMargins(int l, int t, int r, int b) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
        if (l != lp.leftMargin || t != lp.topMargin || r != lp.rightMargin
                || b != lp.bottomMargin) {
            lp.setMargins(l, t, r, b);
            requestLayout();
        }
    }
    
    public void setCheckListener(CompoundButton.OnCheckedChangeListener listener) {
    	checkBox.setOnCheckedChangeListener(listener);
    }

    /**
     * The measured titleBounds drive vertical centering, horizontal centering in mode 101, and the
     * indicator position in setValue.
     */
    public void setTitle(String title) {
        itemView.title = title;
        itemView.measurer.setFontSize(style.titleSize);
        itemView.measurer.getStringWidthHeight(itemView.title, itemView.titleBounds);
        itemView.invalidate();
    }

    public void setSummary(String summary, boolean trim18) {
    	
        // An empty summary is stored as "" without measuring again; the stale summaryBounds do no
        // harm because dispatchDraw skips an empty summary.
        if( TextUtils.isEmpty(summary) ) {
            itemView.summary = "";
            itemView.invalidate();
        }
        else {
        	// With trim18 set, a summary longer than 18 characters becomes its first 15 plus
        	// "...", so 20 characters shrink to 18; exactly 18 stays whole.
        	if( trim18 && summary.length() > 18 )
        		itemView.summary = summary.substring(0, 15) + "...";
        	else
        		itemView.summary = summary;
            itemView.measurer.setFontSize(style.summarySize);
            itemView.measurer.getStringWidthHeight(itemView.summary, itemView.summaryBounds);
            itemView.invalidate();
        }
    }
    
    public void setExtraState(boolean on_off)
    {
    	if( extraView != null )
    		extraView.setSelectedState(on_off);
    }
    
    public void showExtra(boolean show, 
    		QBArrowView.OnSwitchChangeListener listener) {
        // The switch is created lazily and only when asked to show, then kept; a later call with
        // show false just hides it.
        if( extraView == null && show )
        {
        	extraView = new QBArrowView(getContext());
        	extraView.setVisibility(View.GONE);
        	LinearLayout.LayoutParams bpara = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        	bpara.gravity = Gravity.CENTER_VERTICAL;
        	bpara.rightMargin = style.marginRight;
        	extraView.setLayoutParams(bpara);
        	addView(extraView);
        }
        if( extraView != null )
        {
        	// The switch gets the row's id so its listener can tell which row fired; setId keeps
        	// the two in step afterwards.
        	extraView.setId(getId());
        	extraView.setVisibility(show ? VISIBLE : GONE);
        	if( listener != null )
        		extraView.setOnSwitchChangeListener(listener);
        }
        // The arrow is cleared even when show is false, so calling this at all removes the arrow
        // from the row.
        itemView.arrowResId = 0;
        itemView.arrow=null;
    }
    
    public void setValue(boolean bUpdate, String szExplain) {
        if (itemView==null || itemView.summaryBounds == null) {
            return;
        }
        // Places the update indicator just right of the title: with no padding, textMarginLeft 16,
        // a title 80 wide and updateIconMargin 8, x = 104.
        itemView.setIndicator(bUpdate, szExplain, 0, itemView.getPaddingLeft() + 
                textMarginLeft + itemView.titleBounds.mWidth + style.updateIconMargin, 2);
    }

    public void setSummaryText(String szExplain) {
        // Always trims, so summaries longer than 18 characters appear as 15 characters plus "...".
        setSummary(szExplain,true);
    }
    
    public void setChecked(boolean checked) {
    	if( checkBox != null )
    		checkBox.setChecked(checked);
    }
    
    public boolean isExtraChecked() {
        if( extraView != null )
        	return extraView.isSelectedState();
        return false;
    }
    
    public boolean isChecked() {
        if( checkBox != null )
        	return checkBox.isChecked();
        return false;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so that the line sits on top of them: a one-pixel strip at the
        // bottom, starting at the same inset as the default title.
        if (showDivider) {
            dividerPaint.setColor(dividerColor);
            canvas.drawRect(getPaddingLeft() + textMarginLeft + dividerMarginLeft,
                    getHeight() - 1,
                    getWidth() - getPaddingRight(),
                    getHeight(), dividerPaint);
        }
    }

    @Override
    public boolean isOpaque() {
        // Reports the row as not opaque, so Android still draws whatever lies behind it.
        return false;
    }

    /**
     * Children get the same state; in mode 101 ItemTextView picks its title color from isEnabled.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (itemView != null) {
            itemView.setEnabled(enabled);
        }
        if (extraView != null) {
        	extraView.setEnabled(enabled);
        }
        if( checkBox != null )
        {
        	checkBox.setEnabled(enabled);
        }
    }
    
    public void setId(int newId)
    {
    	super.setId(newId);
    	if( extraView != null )
    		extraView.setId(newId);
    }
    
    /**
     * After re-copying style values, padding is zeroed again as in init; both views are
     * invalidated because ItemTextView paints its text itself.
     */
    @Override
    public void switchSkin() {
    	super.switchSkin();
    	applyStyle();
    	setPadding(0,0,0,0);
    	invalidate();
    	itemView.invalidate();
    }
}
