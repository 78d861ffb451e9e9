package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row of item parts in numbered slots (1 the icon on the left, 2 the content, 4 the action on
 * the right): each part goes in before the parts of higher slots, whatever the order of adding.
 * A part as wide as the row takes the room the other parts leave.
 */
public class ItemContainerLayout extends QBLinearLayout {
	public ItemContainerLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	private final java.util.WeakHashMap<View, Integer> slots = new java.util.WeakHashMap<View, Integer>();

	public void addItemView(View view, ViewGroup.LayoutParams params, int slot) {
		slots.put(view, slot);
		if (params instanceof LayoutParams && params.width == LayoutParams.MATCH_PARENT) {
			params.width = 0;
			((LayoutParams) params).weight = 1;
		}
		int index = 0;
		while (index < getChildCount() && slotOf(getChildAt(index)) <= slot) {
			index++;
		}
		addView(view, index, params);
	}

	public void addViewAt(View view, ViewGroup.LayoutParams params, int slot) {
		addItemView(view, params, slot);
	}

	private int slotOf(View child) {
		Integer slot = slots.get(child);
		return slot == null ? 0 : slot;
	}
}
