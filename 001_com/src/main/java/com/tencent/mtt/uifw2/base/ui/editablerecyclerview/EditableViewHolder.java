package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.view.View;

/**
 * One row of an editable list: its content view, the data bound to it, and whether it can be
 * checked in edit mode and clicked. The list tells it when edit mode starts and ends.
 */
public class EditableViewHolder {
	public View contentView;
	public Object content;
	public int position = -1;
	/** Whether the row gets a check box, and can be checked, in edit mode. */
	public boolean editable = true;
	public boolean clickEnabled = true;
	boolean checked;

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setClickEnabled(boolean enabled) {
		clickEnabled = enabled;
	}

	public boolean isChecked() {
		return checked;
	}

	/** Edit mode started; checked tells whether this row starts checked. */
	public void onEnterEditMode(boolean checked) {
	}

	/** Edit mode ended. */
	public void onQuitEditMode() {
	}

	/** Edit mode ended (told after onQuitEditMode). */
	public void onExitEditMode() {
	}

	/** Told of an event of the list for this row: the action and its value. */
	public void onStateChanged(int action, int param) {
	}

	/** The row is about to show other data. */
	public void reset() {
	}

	/** The row's data changed; show it again. */
	public void onRefresh() {
	}

	/** The list asks the row to refresh with the given code. */
	public void refreshItem(int code, int position) {
		onRefresh();
	}

	public void switchSkin() {
		if (contentView instanceof com.tencent.mtt.uifw2.base.resource.SkinSwitchable) {
			((com.tencent.mtt.uifw2.base.resource.SkinSwitchable) contentView).switchSkin();
		}
	}
}
