/*
 * A settings row laid out horizontally: an optional check box for content type 102, an ItemContent
 * that paints title, summary and arrow straight onto the canvas, and an optional QBArrowView
 * switch added at the end. Each constructor runs init, which creates content, before applyHelper,
 * which writes into content. switchSkin runs applyHelper again. setTitle and setSummary measure
 * text into titleSize and summarySize, which drawing and setTip rely on, so text must go through
 * them. Many public setters are aliases that forward to setTitle, setSummary, setArrowVisible or
 * setArrowSelected. The row draws its bottom divider itself.
 */
package com.tencent.mtt.browser.setting.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.tencent.common.utils.GdiMeasure;
import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.common.utils.QSize;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.BitmapMasker;
import com.tencent.mtt.uifw2.base.ui.widget.QBArrowView;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.DividerLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mttkankan.R;

public class SettingSwitch extends QBLinearLayout {

    /**
     * Created only for content type 102; null otherwise.
     */
    QBCheckBox checkBox;
    protected SettingHelper helper;

    /**
     * type picks the drawing layout in ItemContent: 101 centred title, 102 and 103 title only at
     * different offsets, anything else title, summary and arrow. tptype 102 or 103 turns the
     * divider off.
     */
    public SettingSwitch(Context ctxt, int type, int tptype, SettingHelper helper) {
        super(ctxt);
        this.helper = helper;
        init(type, tptype);
        applyHelper();
        setBackgroundNormalPressedIds(0, this.helper.bgColor, 0, this.helper.pressedBgColor);
        setFocusable(true);
    }

    public SettingSwitch(Context ctxt,int type,int tptype,SettingHelper helper,boolean useSkin) {
        super(ctxt,useSkin);
        this.helper = helper;
        init(type, tptype);
        applyHelper();
        setBackgroundNormalPressedIds(0, this.helper.bgColor, 0, this.helper.pressedBgColor);
        setFocusable(true);
    }

    /**
     * Type 100 falls into ItemContent's default branch, with title, summary and arrow.
     */
    public SettingSwitch(Context ctxt,int tptype,SettingHelper helper) {
        this(ctxt,100,tptype ,helper);
    }

    public SettingSwitch(Context ctxt,int tptype,SettingHelper helper,boolean useSkin) {
        this(ctxt,100,tptype ,helper,useSkin);
    }

    private void init(int contype, int tptype) {
        textMarginLeft = helper.textMarginLeft;
        rightMargin = helper.marginRight;
        titleMarginLeft = helper.titleMarginLeft;
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, helper.itemHeight));
        this.setOrientation(LinearLayout.HORIZONTAL);
        if (contype == 102) {
            try {
                checkBox = new QBCheckBox(getContext());
                LinearLayout.LayoutParams cblp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                cblp.gravity = Gravity.CENTER_VERTICAL;
                cblp.leftMargin = helper.textMarginLeft;
                checkBox.setLayoutParams(cblp);
                checkBox.setFocusable(false);
                addView(checkBox);
            } catch (Exception e) {
            }
        }
        content = new ItemContent(getContext());
        // Weight 1 lets the content take whatever width the check box and switch leave.
        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        content.setLayoutParams(clp);
        addView(content);
        content.type = contype;
        if (tptype != 103 && tptype != 102)
            showDivider = true;
        setPadding(0, 0, 0, 0);
    }

    /**
     * Inner class, so it reads helper and the row's margins at draw time.
     */
    public class ItemContent extends DividerLayout
    {

        public ItemContent(Context context)
        {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b)
        {
            super.onLayout(changed, l, t, r, b);
        }

        @Override
        public void dispatchDraw(Canvas canvas){
            // Children are drawn first, so the text and arrow are painted over them.
            super.dispatchDraw(canvas);
            titlePaint.setTextSize(helper.titleTextSize);
            summaryPaint.setTextSize(helper.summaryTextSize);
            float offsetY = ResourceUtils.getDimension(R.dimen.text_paint_offset_y);
            switch (type) {
                // The only branch that picks its colour from the enabled state, at every draw.
                // Centred x: a 720 px width with a 200 px title gives 260.
                case 101:{
                    if(!TextUtils.isEmpty(title)){
                        if(isEnabled())
                            textColor = ResourceUtils.getColor(textColorRes);
                        else
                            textColor = ResourceUtils.getColor(disabledTextColorRes);
                        titlePaint.setColor(textColor);
                        BitmapMasker.drawText(canvas, titlePaint, (getWidth() - titleSize.mWidth)/2, (getHeight() - titleSize.mHeight)/2, offsetY, title);
                    }
                }
                break;
            case 102: {
                if (!TextUtils.isEmpty(title)) {
                    titlePaint.setColor(textColor);
                    BitmapMasker.drawText(canvas, titlePaint, getPaddingLeft() + titleMarginLeft, (getHeight() - titleSize.mHeight) / 2, offsetY, title);
                }
            }
            break;
            case 103: {
                if (!TextUtils.isEmpty(title)) {
                    titlePaint.setColor(textColor);
                    BitmapMasker.drawText(canvas, titlePaint, getPaddingLeft() + textMarginLeft, (getHeight() - titleSize.mHeight) / 2, offsetY, title);
                }
            }
            break;
            default: {
                if (!TextUtils.isEmpty(title)) {
                    titlePaint.setColor(textColor);
                    BitmapMasker.drawText(canvas, titlePaint, getPaddingLeft() + textMarginLeft + titleMarginLeft, (getHeight() - titleSize.mHeight) / 2, offsetY, title);
                }
                if (!TextUtils.isEmpty(summary)) {
                    summaryPaint.setColor(summaryColor);
                    // Right-aligned left of the arrow: 720 width, 0 padding, 24 arrow, 30 margin
                    // and a 100 summary give x 566.
                    BitmapMasker.drawText(canvas, summaryPaint, getWidth() - getPaddingRight() - (arrowBitmap != null ? arrowBitmap.getWidth() : 0) - rightMargin  - summarySize.mWidth, (getHeight() - summarySize.mHeight) / 2,  offsetY, summary);
                }
                // setArrowVisible clears both values, which stops the painted arrow once a switch
                // view is in use.
                if (arrowBitmap != null && arrowResId != 0) {
                    BitmapMasker.drawBitmap(canvas,titlePaint, getWidth() - getPaddingRight() - (arrowBitmap != null ? arrowBitmap.getWidth() : 0) - rightMargin, (getHeight() - arrowBitmap.getHeight()) / 2, arrowBitmap);
                }
            }
            break;
        }

    }

    protected String title;
    public int textColor;
    protected String summary;
    public int summaryColor;
    /**
     * Only tested for zero when drawing.
     */
    public int arrowResId = R.drawable.theme_item_arrow_normal;
    public Bitmap arrowBitmap;
    public int textColorRes = R.color.theme_common_color_item_text;
    public int disabledTextColorRes = R.color.theme_common_color_item_text;
    public int explainColorRes = R.color.theme_color_setting_item_explain_text;
    int type = 0;

    private Paint titlePaint = new Paint();
    private Paint summaryPaint = new Paint();
    /**
     * Used by setTitle and setSummary to fill titleSize and summarySize at the helper's text
     * sizes.
     */
    GdiMeasure measure = new GdiMeasureImpl();
    QSize titleSize = new QSize();
    QSize summarySize = new QSize();
    }

    /**
     * Copied from helper in init and read by ItemContent while drawing.
     */
    public int rightMargin;
    public int textMarginLeft;
    public int titleMarginLeft;

    /**
     * Created on the first setArrowVisible(true) and never removed; hiding sets it GONE.
     */
    public QBArrowView arrowView;

    public ItemContent content;


    protected int dividerColor;
    protected boolean showDivider = false;
    protected Paint dividerPaint = new Paint();


    public void resetArrow() {
        if (arrowView != null)
            arrowView.resetState();
    }

    /**
     * The cast relies on the LinearLayout.LayoutParams that init sets; layout is requested only
     * when a margin actually changes.
     */
    public void setMargins(int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this
                .getLayoutParams();
        if (left != lp.leftMargin || top != lp.topMargin
                || right != lp.rightMargin || bottom != lp.bottomMargin) {
            lp.setMargins(left, top, right, bottom);
            requestLayout();
        }
    }

    public void setOnCheckedChangeListener(
            CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public void setTitle(String s) {
        content.title = s;
        content.measure.setFontSize(helper.titleTextSize);
        content.measure.getStringWidthHeight(content.title, content.titleSize);
        content.invalidate();
    }

    /**
     * Example: a 20-char string with truncation becomes its first 15 chars plus "...", 18 in all.
     * Empty input stores "" without re-measuring, and drawing skips it.
     */
    public void setSummary(String s, boolean isTruncate/**是否截断**/) {
        if (TextUtils.isEmpty(s)) {
            content.summary = "";
            content.invalidate();
        } else {
            if (isTruncate && s.length() > 18)
                content.summary = s.substring(0, 18 - 3) + "...";
            else
                content.summary = s;
            content.measure.setFontSize(helper.summaryTextSize);
            content.measure.getStringWidthHeight(content.summary,
                    content.summarySize);
            content.invalidate();
        }
    }


    public void setArrowSelected(boolean flag) {
        if (arrowView != null) {
            arrowView.setSelectedState(flag);
        }
    }

    /**
     * Always clears the painted arrow, even when hiding, and switchSkin does not bring it back
     * because arrowResId stays 0. The switch takes the row's id so listeners can tell rows apart.
     */
    public void setArrowVisible(boolean visible, QBArrowView.OnSwitchChangeListener listener) {
        if (visible && arrowView == null) {
            arrowView = new QBArrowView(getContext());
            arrowView.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.rightMargin = helper.marginRight;
            arrowView.setLayoutParams(lp);
            addView(arrowView);
        }
        if (arrowView != null) {
            arrowView.setId(getId());
            arrowView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (listener != null) {
                arrowView.setOnSwitchChangeListener(listener);
            }
        }
        content.arrowResId = 0;
        content.arrowBitmap = null;
    }

    /**
     * The tip is placed just after the title: x = content left padding + textMarginLeft +
     * titleMarginLeft + title width + updateIconMargin. This relies on setTitle having measured
     * the title first.
     */
    public void setTip(boolean show, String description) {
        if (content != null && content.summarySize != null)
            content.setTip(show, description, 0, content.getPaddingLeft() + textMarginLeft + titleMarginLeft + content.titleSize.mWidth + helper.updateIconMargin,2);
    }

    public void setSummary(String s) {
        setSummary(s, true);
    }

    /**
     * Uses the check box when there is one, otherwise the switch view.
     */
    public void setChecked(boolean state) {
        if (checkBox != null)
            checkBox.setChecked(state);
        else
            setArrowSelected(state);
    }

    /**
     * Unlike setMargins, this works whatever layout params the parent has given the row.
     */
    public void setItemMargins(int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(left, top, right, bottom);
            requestLayout();
        }
    }

    /** Shows or hides the on/off switch on the right of the row. */
    public void setSwitch(boolean show, QBArrowView.OnSwitchChangeListener listener) {
        setArrowVisible(show, listener);
    }

    public void showSwitch(boolean show, QBArrowView.OnSwitchChangeListener listener) {
        setArrowVisible(show, listener);
    }

    public void enableSwitch(boolean show, QBArrowView.OnSwitchChangeListener listener) {
        setArrowVisible(show, listener);
    }

    public void setSwitchChecked(boolean checked) {
        setArrowSelected(checked);
    }

    /** Turns the switch over and tells its listener, as a tap on the switch does. */
    public void toggle() {
        if (arrowView != null)
            arrowView.toggle();
        else if (checkBox != null)
            checkBox.toggle();
    }

    public void toggleSwitch() {
        toggle();
    }

    public void setMainText(String s) {
        setTitle(s);
    }

    public void setText(String s) {
        setTitle(s);
    }

    public void setSecondaryText(String s) {
        setSummary(s);
    }

    public void setSubText(String s) {
        setSummary(s);
    }

    public void setDescription(String s, boolean isTruncate) {
        setSummary(s, isTruncate);
    }

    /** The "new" mark after the title, with an optional text. */
    public void setNewFlag(boolean show, String description) {
        setTip(show, description);
    }

    public boolean isArrowSelected() {
        if (arrowView != null)
            return arrowView.isSelectedState();
        return false;
    }

    public boolean isChecked() {
        if (checkBox != null)
            return checkBox.isChecked();
        return false;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // A 1 px line along the bottom, from where the title text starts to the right padding
        // edge.
        if (showDivider) {
            dividerPaint.setColor(dividerColor);
            canvas.drawRect(getPaddingLeft() + textMarginLeft + titleMarginLeft,
                    getHeight() - 1, getWidth() - getPaddingRight(),
                    getHeight(), dividerPaint);
        }
    }


    @Override
    public boolean isOpaque() {
        return false;
    }

    /**
     * Passed down so content's enabled state drives the type-101 text colour and the controls stop
     * responding.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(content != null){
            content.setEnabled(enabled);
        }
        if (arrowView != null)
            arrowView.setEnabled(enabled);
        if (checkBox != null)
            checkBox.setEnabled(enabled);
    }

    @Override
    public void setId(int id) {
        // Keeps the switch view's id in step with the row's.
        super.setId(id);
        if (arrowView != null)
            arrowView.setId(id);
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        // Copies only what helper holds now; call helper.refreshColors first for new theme
        // colours.
        applyHelper();
        setPadding(0, 0, 0, 0);
        invalidate();
        content.invalidate();
    }

    private void applyHelper(){
        content.textColor = helper.titleColor;
        content.summaryColor = helper.explainColor;
        content.arrowBitmap = helper.arrowBitmap;
        dividerColor = helper.lineColor;
    }
}
