package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/**
 * A list of menu rows (text and an optional icon). A tap closes it and reports the row's index;
 * the cancel row only closes it.
 */
public class MenuDialog extends AlertDialog {
	private MenuItemClickListener itemClickListener;
	private int cancelIndex = -1;

	public MenuDialog(Context context, String[] items, Bitmap[] icons, int cancelIndex) {
		super(context, null, null, null);
		this.cancelIndex = cancelIndex;
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				View row = addItem(items[i], rowListener, icons != null && i < icons.length ? icons[i] : null);
				row.setId(i);
			}
		}
	}

	public void setItemClickListener(MenuItemClickListener l) {
		itemClickListener = l;
	}

	private final View.OnClickListener rowListener = new View.OnClickListener() {
		public void onClick(View v) {
			onRowClick(v);
		}
	};

	void onRowClick(View v) {
		int index = v.getId();
		dismiss();
		if (index != cancelIndex && itemClickListener != null) {
			itemClickListener.onItemClick(index);
		}
	}
}
