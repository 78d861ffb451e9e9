package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/** A row of equal tabs, one selected; a click selects a tab and tells the listener. */
public class QBSegmentTabView extends QBLinearLayout implements View.OnClickListener {
	public interface OnTabSelectListener {
		void onModeSelected(int index);
	}

	/** One tab: a skinned frame around its label. */
	public static class Tab extends QBFrameLayout {
		public final QBTextView label;

		public Tab(Context context) {
			super(context);
			label = new QBTextView(context);
			label.setGravity(Gravity.CENTER);
			label.setDuplicateParentStateEnabled(true);
			addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}

	private final OnTabSelectListener listener;

	public QBSegmentTabView(Context context, OnTabSelectListener listener) {
		super(context);
		this.listener = listener;
		setOrientation(HORIZONTAL);
	}

	public void addTab(String text) {
		Tab tab = new Tab(getContext());
		tab.label.setText(text);
		tab.setOnClickListener(this);
		addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public Tab getTab(int index) {
		return (Tab) getChildAt(index);
	}

	/** Marks the tab selected without telling the listener. */
	public void setSelectedIndex(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
	}

	@Override
	public void onClick(View v) {
		int index = indexOfChild(v);
		setSelectedIndex(index);
		if (listener != null) {
			listener.onModeSelected(index);
		}
	}
}
