/*
 * Builds a bottom sheet whose rows sit in one vertical layout, with each row drawing a thin
 * divider along its bottom edge and able to show a check mark. bringToFront keeps the title row as
 * the layout's last child, and the overridden onLayout moves it to the top and stacks the other
 * rows beneath it. Because the title is last, a row's child index equals its position among the
 * rows. Row taps report that index to the shared listener, and setCheckedIndex uses the same index
 * to show a single mark. Rows and the title may be added in any order before show.
 */
package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBIconTextButton;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mttkankan.R;

/**
 * 底部弹出的列表对话框，每项下方绘制分隔线，可显示选中标记
 */
public class BottomSheetDialog2 extends BottomSheetDialog {
    /**
     * Read once when the dialog is built and used as the fixed row height by the add methods;
     * onLayout stacks rows by this layout-params value, not by their measured height.
     */
    int itemHeight = ResourceUtils.getDimensionPixelSize(R.dimen.list_bottom_sheet_item_height);
    QBLinearLayout contentLayout;
    /**
     * Shared by every row and read at tap time, so it may be set before or after rows are added;
     * while it is null, taps do nothing.
     */
    ItemSelectListener listener;
    Context context;
    
    public BottomSheetDialog2(Context context) {
        super(context);
        this.context = context;
        // The anonymous subclass repositions rows after the normal vertical layout pass.
        contentLayout = new QBLinearLayout(getContext()) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {                
                // The normal pass sets each child's left and right edges; the loop below keeps
                // those and only replaces top and bottom.
                super.onLayout(changed, l, t, r, b);
                // 标题被置于最后一个子项，其余子项从标题下方依次排列
                if (mTitleView != null) {
                    int top = mTitleView.getMeasuredHeight();
                    int childCount = getChildCount();
                    // The last child is the title, so the loop skips it and it is then placed at
                    // the top. Other rows are stacked by their layout-params height. For
                    // example, a 48px title and two 40px rows put the rows at 48–88 and 88–128.
                    for (int i = 0; i < childCount - 1; i++) {
                        View child = getChildAt(i);
                        child.layout(child.getLeft(), top, child.getRight(), top + child.getLayoutParams().height);
                        top += child.getLayoutParams().height;
                    }
                    // The title keeps its measured height, so a wrap-content title from
                    // setTitleWithSubtitle still gets its real size.
                    mTitleView.layout(mTitleView.getLeft(), 0, mTitleView.getRight(), mTitleView.getMeasuredHeight());
                }
            }
        };
        contentLayout.setOrientation(QBLinearLayout.VERTICAL);
        contentLayout.setFocusable(false);

        contentLayout.setBackgroundNormalIds(0, R.color.theme_common_color_c7); // dialog默认背景色

        setContentMaxHeight(ResourceUtils.getDimensionPixelSize(R.dimen.bottom_sheet_linear_max_height));
        addContent(contentLayout);
    }
    
    /**
     * Adds a one-line title row of itemHeight and makes it the title; bringToFront moves it to the
     * end of the child list so it takes no row index. Calling this again adds another row, and
     * only the newest one is placed at the top.
     */
    public void setTitle(String title) {
        CheckableItemView item = new CheckableItemView(context);
        item.setBackgroundNormalIds(0, R.color.theme_common_color_c7);
        HeadTextView itemText = new HeadTextView(context);
        itemText.setTextColorNormalIds(R.color.theme_common_color_c2);
        itemText.setTextSize(ResourceUtils.getDimension(R.dimen.textsize_T2));
        itemText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        itemText.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.list_bottom_sheet_title_left_padding), 0, 0, 0);
        itemText.setText(title);
        itemText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        
        item.addView(itemText);
        contentLayout.addView(item);
        mTitleView = item;
        mTitleView.bringToFront();
    }
    
    /**
     * Adds a title row with a centered title above a left-aligned subtitle; its height wraps the
     * text and, with a zero margin, its divider runs the full width.
     */
    public void setTitleWithSubtitle(String title, String subtitle) {
        CheckableItemView item = new CheckableItemView(context);
        item.dividerLeftMargin = 0;
        item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        item.setOrientation(LinearLayout.VERTICAL);
        item.setBackgroundNormalIds(0, R.color.theme_common_color_c7);
        
        HeadTextView TitleText = new HeadTextView(context);
        TitleText.setTextColorNormalIds(R.color.theme_common_color_c1);
        TitleText.setTextSize(ResourceUtils.getDimension(R.dimen.textsize_T2));
        TitleText.setGravity(Gravity.CENTER);
        TitleText.setPadding(0, ResourceUtils.getDimensionPixelSize(R.dimen.dp_5), 0, ResourceUtils.getDimensionPixelSize(R.dimen.dp_5));
        TitleText.setText(title);
        TitleText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        item.addView(TitleText);
        
        HeadTextView subtitleText = new HeadTextView(context);
        subtitleText.setTextColorNormalIds(R.color.theme_common_color_c2);
        subtitleText.setTextSize(ResourceUtils.getDimensionPixelOffset(R.dimen.textsize_T1));
        subtitleText.setGravity(Gravity.LEFT);
        subtitleText.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.list_bottom_sheet_title_left_padding), 0, ResourceUtils.getDimensionPixelSize(R.dimen.list_bottom_sheet_title_left_padding), ResourceUtils.getDimensionPixelSize(R.dimen.dp_5));
        subtitleText.setText(subtitle);
        TitleText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        item.addView(subtitleText);
        contentLayout.addView(item);
        mTitleView = item;
        mTitleView.bringToFront();
    }
    
    /**
     * color is a color resource id, handed to setTextColorNormalIds in the same way as the default
     * c1.
     */
    public void addItemWithColor(int color, String title, int gravity) {
        addStyledItem(title, itemHeight, gravity, color);
    }
    public void addItem(String title, int gravity) {
        addStyledItem(title, itemHeight, gravity, R.color.theme_common_color_c1);
    }
    public void addCenteredItem(String title) {
        addStyledItem(title, itemHeight, Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, R.color.theme_common_color_c1);
    }
    
    /**
     * Adds one text row whose last child is a hidden check mark. A fully centered row gets no left
     * padding and a full-width divider; any other gravity gets the title left padding and an inset
     * divider.
     */
    public void addStyledItem(String title, int height, int gravity, int color) {
        HeadTextView itemText = new HeadTextView(context);
        if (gravity != (Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL)) {
            itemText.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.list_bottom_sheet_title_left_padding), 0, 0, 0);
        }
        itemText.setGravity(gravity);
        itemText.setTextColorNormalIds(color);
        itemText.setTextSize(ResourceUtils.getDimension(R.dimen.textsize_T3));
        itemText.setText(title);
        LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Weight 1 lets the text take whatever width the check mark leaves, which keeps the mark
        // at the right edge.
        textLP.weight = 1;
        itemText.setLayoutParams(textLP);
        
        CheckableItemView item = new CheckableItemView(context);
        if (gravity == (Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL)) {
            item.dividerLeftMargin = 0;
        }
        item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
        // Transparent normally, with a highlight while the row is pressed.
        item.setBackgroundNormalPressIds(QBStyleConstants.NONE, R.color.transparent, QBStyleConstants.NONE, R.color.theme_dialog_btn_pressed);
        
        item.addView(itemText);
        item.setOrientation(LinearLayout.HORIZONTAL);
        
        QBImageView checkView = new QBImageView(context);
        // setCheckVisible finds the mark by this tag on the row's last child, so the mark must
        // stay the last view added to the row.
        checkView.setTag("check");
        checkView.setImageNormalIds(R.drawable.uifw_theme_radiobutton_on_fg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.list_bottom_sheet_item_check_right_margin);
        lp.gravity = Gravity.CENTER_VERTICAL;
        checkView.setLayoutParams(lp);
        // GONE rather than INVISIBLE, so an unchecked row gives its text the full width.
        checkView.setVisibility(View.GONE);
        item.addView(checkView);
        
        contentLayout.addView(item);
        
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The index is looked up at tap time, so it stays right after the title moves
                    // to the end. For example, with a title followed by three rows, the rows are
                    // children 0–2 and the title is child 3.
                    listener.onItemSelected(((ViewGroup)v.getParent()).indexOfChild(v));
                }
            }
        });
        
        // addView put this row after the title, so the title is moved back to the end.
        if (mTitleView != null) {
            mTitleView.bringToFront();
        }
    }
    
    /**
     * Same row structure as addStyledItem, but an icon-and-text button replaces the plain text;
     * width and height size the icon.
     */
    public void addIconItem(Drawable drawable, String title, int width, int height) {
        QBIconTextButton iconText = new QBIconTextButton(context, 1);
        iconText.setFocusable(true);
        iconText.setDistanceBetweenImageAndText(ResourceUtils.getDimensionPixelSize(R.dimen.list_bottom_sheet_item_icon_text_distance));
        iconText.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        iconText.setIconDrawable(drawable);
        iconText.setText(title);
        iconText.setIconSize(width, height);
        iconText.setTextColorNormalIds(R.color.theme_common_color_c1);
        iconText.setTextSize(ResourceUtils.getDimension(R.dimen.textsize_T3));
        LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textLP.weight = 1;
        iconText.setLayoutParams(textLP);
        iconText.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.list_bottom_sheet_item_left_padding), 0, 0, 0);
        iconText.imageView.setUseMaskForNightMode(true);
        CheckableItemView item = new CheckableItemView(context);
        item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        item.setBackgroundNormalPressIds(QBStyleConstants.NONE, R.color.transparent, QBStyleConstants.NONE, R.color.theme_dialog_btn_pressed);
        
        item.addView(iconText);
        item.setOrientation(LinearLayout.HORIZONTAL);
        
        QBImageView checkView = new QBImageView(context);
        checkView.setTag("check");
        checkView.setImageNormalIds(R.drawable.uifw_theme_radiobutton_on_fg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.list_bottom_sheet_item_check_right_margin);
        lp.gravity = Gravity.CENTER_VERTICAL;
        checkView.setLayoutParams(lp);
        checkView.setVisibility(View.GONE);
        item.addView(checkView);
        
        contentLayout.addView(item);
        
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(((ViewGroup)v.getParent()).indexOfChild(v));
                }
            }
        });
        
        if (mTitleView != null) {
            mTitleView.bringToFront();
        }
    }
    
    /**
     * Adds a row with an icon, a title, an optional second line and a text button on the right.
     * When hasCheckbox is false the button is INVISIBLE, so it still takes up its space and the
     * text column keeps the same width from row to row.
     */
    public void addIconItemWithSubtitle(Drawable drawable, String title, String subtitle, int width, int height, boolean hasCheckbox) {
        CheckableItemView item = new CheckableItemView(context);
        item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        item.setBackgroundNormalPressIds(QBStyleConstants.NONE, R.color.transparent, QBStyleConstants.NONE, R.color.theme_dialog_btn_pressed);
        
        item.setOrientation(LinearLayout.HORIZONTAL);
        
        QBImageView iconView = new QBImageView(context);
        iconView.setFocusable(true);
        iconView.setImageDrawable(drawable);
        iconView.setImageSize(width, height);        
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        iconLp.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
        iconView.setLayoutParams(iconLp);
        iconView.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.list_bottom_sheet_item_left_padding), 0, 0, 0);
        iconView.setUseMaskForNightMode(true);
        item.addView(iconView);
                 
        LinearLayout titleLayout = new LinearLayout(context);
        item.addView(titleLayout);
        LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textLP.weight = 1;
        titleLayout.setLayoutParams(textLP);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.list_bottom_sheet_item_icon_text_distance), 0, 0, 0);
        
        HeadTextView title1 = new HeadTextView(context);
        title1.setFocusable(true);
        title1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        title1.setText(title);
        title1.setTextColorNormalIds(R.color.theme_common_color_c1);
        title1.setTextSize(ResourceUtils.getDimension(R.dimen.textsize_T3));
        LinearLayout.LayoutParams title1LP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        title1LP.weight = 1;
        title1.setLayoutParams(title1LP);
        title1.setSingleLineMode(true);
        titleLayout.addView(title1);
        
        // With an empty or null subtitle, the title alone fills the column through its weight.
        if (!TextUtils.isEmpty(subtitle)) {
            HeadTextView subtitleText = new HeadTextView(context);
            subtitleText.setFocusable(true);
            subtitleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            subtitleText.setText(subtitle);
            LinearLayout.LayoutParams subtitleLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            subtitleLP.weight = 1;
            subtitleText.setLayoutParams(subtitleLP);
            subtitleText.setSingleLineMode(true);
            subtitleText.setTextColorNormalIds(R.color.theme_common_color_c2);
            subtitleText.setTextSize(ResourceUtils.getDimension(R.dimen.textsize_T2));
            titleLayout.addView(subtitleText);
        }
        
        // This text view has no "check" tag, so setCheckVisible leaves it unchanged even though it
        // is the row's last child.
        HeadTextView checkbox = new HeadTextView(context);
        checkbox.setText(ResourceUtils.getString(R.string.reader_download));
        checkbox.setColorIds(R.color.reader_titlebar_back_mask_pressed,
                       R.color.reader_titlebar_back_mask_pressed, 0, 0);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.list_bottom_sheet_item_check_right_margin);
        lp.gravity = Gravity.CENTER_VERTICAL;
        checkbox.setLayoutParams(lp);
        if (!hasCheckbox) checkbox.setVisibility(View.INVISIBLE);
        
        // Shared by the row and the text button. It looks up item rather than v because, for a tap
        // on the button, v's parent is the row, which would give the button's index inside the row
        // instead of the row's index.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(((ViewGroup)item.getParent()).indexOfChild(item));
                }                
            }
        };
        checkbox.setOnClickListener(l);
        item.addView(checkbox);
        
        contentLayout.addView(item);
        
        item.setOnClickListener(l);
        
        if (mTitleView != null) {
            mTitleView.bringToFront();
        }  
    }
    
    /**
     * Rows read the field when tapped, so this also applies to rows that were added earlier.
     */
    public void setItemListener(ItemSelectListener listener) {
        this.listener = listener;
    }
    
    /**
     * Shows the mark on the row at index and hides it on all others; an index that matches no row,
     * such as -1, clears every mark. The title is a CheckableItemView too, but its last child
     * carries no tag, so it never shows a mark.
     */
    public void setCheckedIndex(int index) {
        int cnt = contentLayout.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View child = contentLayout.getChildAt(i);
            if (child instanceof CheckableItemView) {
                if (i == index) {
                    ((CheckableItemView) child).setCheckVisible(true);
                } else {
                    ((CheckableItemView) child).setCheckVisible(false);
                }
            }
        }
    }
    
    @Override
    public void show() {
        // contentLayout is not focusable itself, so under the standard ViewGroup rules this
        // request passes to a focusable child such as an icon row.
        if (contentLayout != null)
            contentLayout.requestFocus();
        super.show();
    }
    
    /**
     * Row container that draws its own bottom divider and can toggle a tagged check mark; the
     * title rows are built from it as well.
     */
    class CheckableItemView extends QBLinearLayout {
        int dividerColor;
        Paint dividerPaint;
        int dividerLeftMargin;
        
        public CheckableItemView(Context context) {
            super(context);
            // Resolved once and cached here; switchSkin refreshes it.
            dividerColor = ResourceUtils.getColor(R.color.theme_common_color_c8);
            dividerPaint = new Paint();
            // Default inset for the divider; centered rows and the subtitle title set it to 0 for
            // a full-width line.
            dividerLeftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.list_bottom_sheet_item_line_left_margin);
        }
        
        public void setCheckVisible(boolean visible) {
            // Precondition: the row has at least one child, because the last child is read without
            // a check.
            View check = getChildAt(this.getChildCount() - 1);
            if (check.getTag() != null && check.getTag().equals("check")) {
                check.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
        
        @Override
        public void dispatchDraw(Canvas canvas) {
            // The line is drawn after the children so it sits on top of them. For example, a 120px
            // row fills y 119–120 from dividerLeftMargin to the right edge.
            super.dispatchDraw(canvas);
            dividerPaint.setColor(dividerColor);            
            canvas.drawRect(dividerLeftMargin, getHeight()-1, getWidth(), getHeight(), dividerPaint);
        }
        
        @Override 
        public void switchSkin() {
            super.switchSkin();
            // The constructor cached the color, so it is read again after a theme change.
            dividerColor = ResourceUtils.getColor(R.color.theme_common_color_c8);
        }
    }
}
