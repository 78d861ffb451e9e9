package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.view.View;

/** A titled list of options; a tap reports the option's position to the ItemSelectListener. */
public class OptionListDialog extends AlertDialog {
	private ItemSelectListener itemListener;
	private int count = 0;

	public OptionListDialog(Context context) {
		super(context, null, null, null);
	}

	public void setTitle(String title) {
		updateTitle(title);
	}

	/** Adds an option row (style is the row's look; rows are numbered from 0 in order). */
	public void addItem(String text, int style) {
		View row = addItem(text, rowListener);
		row.setId(count++);
	}

	public void setItemListener(ItemSelectListener l) {
		itemListener = l;
	}

	private final View.OnClickListener rowListener = new View.OnClickListener() {
		public void onClick(View v) {
			onRowClick(v);
		}
	};

	void onRowClick(View v) {
		if (itemListener != null) {
			itemListener.onItemSelected(v.getId());
		}
	}
}
