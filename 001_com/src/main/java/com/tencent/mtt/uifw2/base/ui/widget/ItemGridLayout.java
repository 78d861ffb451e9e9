package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in a grid of equal cells, row by row: the columns share the width left
 * after the border margins and the gaps between columns. Stretched items fill their cell's width,
 * others are centred in it. Each row is as tall as its tallest child; with a row count set, the
 * grid is that many rows tall. Even spacing spreads the free width equally around the columns.
 * Auto-fit shrinks the column count to the children present. Without a column count, the
 * children spread over the rows of the row count.
 */
public class ItemGridLayout extends QBViewGroup {
	private int columnCount;
	private int rowCount;
	private int horizontalPadding;
	private int borderMargin;
	private boolean stretchItems;
	private boolean evenSpacing;
	private boolean autoFit;
	private int itemWidth;
	private int itemHeight;

	public ItemGridLayout(Context context) {
		super(context);
	}

	public void setColumnCount(int count) {
		columnCount = Math.max(1, count);
		requestLayout();
	}

	public void setRowCount(int count) {
		rowCount = count;
		requestLayout();
	}

	public void setHorizontalPadding(int padding) {
		horizontalPadding = padding;
		requestLayout();
	}

	public void setHorizontalBorderMargin(int margin) {
		borderMargin = margin;
		requestLayout();
	}

	public void setItemStretch(boolean stretch) {
		stretchItems = stretch;
		requestLayout();
	}

	public void setStretchItems(boolean stretch) {
		setItemStretch(stretch);
	}

	public void setEvenSpacing(boolean even) {
		evenSpacing = even;
		requestLayout();
	}

	/** A fixed width for every item (0: the cell's width decides). */
	public void setItemWidth(int width) {
		itemWidth = width;
		requestLayout();
	}

	/** A fixed height for every item (0: the item's own height; a stretched item's is that of its layout params, if they give one). */
	public void setItemHeight(int height) {
		itemHeight = height;
		requestLayout();
	}

	/** The gap between two columns. */
	public void setItemSpacing(int spacing) {
		setHorizontalPadding(spacing);
	}

	public void setAutoFit(boolean fit) {
		autoFit = fit;
		requestLayout();
	}

	private int columns() {
		int visible = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != GONE) {
				visible++;
			}
		}
		int columns = columnCount > 0 ? columnCount : rowCount > 0 && visible > 0 ? (visible + rowCount - 1) / rowCount : 1;
		return autoFit && visible > 0 ? Math.min(columns, visible) : columns;
	}

	private int cellWidth(int width, int columns) {
		int inner = width - getPaddingLeft() - getPaddingRight() - 2 * borderMargin - (columns - 1) * horizontalPadding;
		return Math.max(0, inner / columns);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int columns = columns();
		int cell = cellWidth(width, columns);
		int childWidthSpec = itemWidth > 0 ? MeasureSpec.makeMeasureSpec(Math.min(itemWidth, cell), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(cell, stretchItems ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		int childHeightSpec = itemHeight > 0 ? MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int height = 0;
		int rowHeight = 0;
		int index = 0;
		int rows = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			child.measure(childWidthSpec, itemHeight == 0 && stretchItems && lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : childHeightSpec);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			if (++index % columns == 0) {
				height += rowHeight;
				rowHeight = 0;
				rows++;
			}
		}
		if (index % columns != 0) {
			height += rowHeight;
			rows++;
		}
		if (rowCount > rows && rows > 0) {
			height = height * rowCount / rows;
		}
		setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columns = columns();
		int width = r - l;
		int cell = cellWidth(width, columns);
		int gap = horizontalPadding;
		int left = getPaddingLeft() + borderMargin;
		if (evenSpacing) {
			gap = (width - getPaddingLeft() - getPaddingRight() - cell * columns) / (columns + 1);
			left = getPaddingLeft() + gap;
		}
		int top = getPaddingTop();
		int rowHeight = 0;
		int index = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int column = index % columns;
			int x = left + column * (cell + gap) + (cell - child.getMeasuredWidth()) / 2;
			child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			if (column == columns - 1) {
				top += rowHeight;
				rowHeight = 0;
			}
			index++;
		}
	}
}
