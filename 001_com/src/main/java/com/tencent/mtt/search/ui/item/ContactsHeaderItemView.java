package com.tencent.mtt.search.ui.item;

import android.content.Context;

/** Row of a local match (type -103), an app of this device, opened by a click. */
public class ContactsHeaderItemView extends SearchItemView {
	public ContactsHeaderItemView(Context context) {
		super(context);
	}

	@Override
	protected boolean showsFillButton() {
		return false;
	}
}
