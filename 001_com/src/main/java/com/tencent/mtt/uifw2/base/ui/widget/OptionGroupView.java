/*
 * A vertical list of text options, built from the constructor arguments or from addOption. The
 * selection is tracked by child index: a click finds the clicked child's index, marks only that
 * child selected, and passes the index to the listener.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/** A column of options, one of them selected; a click selects an option and tells the listener. */
public class OptionGroupView extends QBLinearLayout implements View.OnClickListener {
	public interface OnOptionSelectedListener {
		void onOptionSelected(int optionIndex);
	}

	private final OnOptionSelectedListener listener;
	/**
	 * -1 means nothing is selected. setSelectedIndex(-1) gives the same result, since no child has
	 * that index.
	 */
	private int selectedIndex = -1;

	public OptionGroupView(Context context, OnOptionSelectedListener listener, String... options) {
		super(context);
		this.listener = listener;
		setOrientation(VERTICAL);
		for (String option : options) {
			addOption(option);
		}
	}

	public void addOption(String option) {
		QBTextView item = new QBTextView(getContext());
		item.setText(option);
		item.setGravity(Gravity.CENTER_VERTICAL);
		// 16 density-independent pixels, so at density 2 each side gets 32 pixels of padding.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		item.setPadding(padding, padding, padding, padding);
		item.setOnClickListener(this);
		addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Marks the option selected without telling the listener. */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public void onClick(View v) {
		int index = indexOfChild(v);
		setSelectedIndex(index);
		if (listener != null) {
			listener.onOptionSelected(index);
		}
	}
}
