/*
 * Row layout that gives every child the same exact width and places the children left to right
 * with a fixed gap. onMeasure splits the width, measures each child, and takes the tallest child
 * plus padding as its own height; onLayout then places the children at the top padding using their
 * measured widths. setSpacing only stores the gap, which takes effect on the next measure and
 * layout pass.
 */
package com.tencent.mtt.browser.homepage.feeds.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.uifw2.base.ui.widget.QBViewGroup;

/**
 * 横向排列子View的一行布局，子View均分整行宽度，相邻子View之间留有间距
 */
public class SpacedRowLayout extends QBViewGroup {

    private int spacing = 0;

    public SpacedRowLayout(Context context) {
        super(context);
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int widgetCount = getChildCount();
        int w = r - l;
        int h = b - t;

        // Skips placement when the row has no area or no children.
        if (w > 0 && h > 0 && widgetCount > 0) {
            int top = getPaddingTop();
            int left = getPaddingLeft();

            for (int i = 0; i < widgetCount; i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                // Advances by the child's width plus the spacing; with the 92 px widths from
                // onMeasure and spacing 10, the left edges are 0, 102 and 204.
                left += childWidth + spacing;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int childCount = getChildCount();
        // Example: width 300, no padding, three children and spacing 10 give 300 − 2 = 298, then
        // 298 − 20 = 278, then 278 / 3 = 92 each, with the remainder dropped by integer division.
        // A single child gets the whole inner width.
        int measureWidth = width - getPaddingLeft() - getPaddingRight() - (childCount - 1);
        int childWidth = measureWidth;
        if (childCount > 1) {
            measureWidth -=  spacing * (childCount - 1);
            childWidth = measureWidth / childCount;
        }

        // 高度为EXACTLY时，所有Children的高度取相同的值
        int childHeight = -2;
        // Starts at zero, so a row with no children measures to its padding alone.
        int measureHeight = 0;
        // -2 means the height is not fixed; only an EXACTLY height spec replaces it with the inner
        // height, which every child then shares.
        if (mode == MeasureSpec.EXACTLY) {
            measureHeight = height - getPaddingTop() - getPaddingBottom();
            childHeight = measureHeight;
        }
        // 计算Children的高度
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int measureSpecWidth = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            int measureSpecHeight;
            if (childHeight >= 0) {
                measureSpecHeight = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
            } else {
                // A non-negative layout height is given exactly; MATCH_PARENT, WRAP_CONTENT or
                // missing params are capped at the full spec height.
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp != null && lp.height >= 0) {
                    measureSpecHeight = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
                } else {
                    measureSpecHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
                }
            }

            child.measure(measureSpecWidth, measureSpecHeight);
            if (child.getMeasuredHeight() > measureHeight) {
                measureHeight = child.getMeasuredHeight();
            }
        }

        // The width is always the given spec size, whatever its mode, and the height is the
        // tallest child plus top and bottom padding.
        measureHeight = getPaddingTop() + measureHeight + getPaddingBottom();
        // 设置自身的大小
        setMeasuredDimension(width, measureHeight);
    }
}
