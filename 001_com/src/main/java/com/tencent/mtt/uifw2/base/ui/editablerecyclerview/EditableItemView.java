package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;

/**
 * The row view the list makes around a holder's content: in edit mode an editable row shows a
 * check box at its right. The content can be shifted by an offset.
 */
public class EditableItemView extends FrameLayout {
	public final EditableViewHolder holder;
	/** The content's vertical offset, as last set. */
	public int scrollOffset;
	private final QBCheckBox checkBox;

	public EditableItemView(Context context, EditableViewHolder holder) {
		super(context);
		this.holder = holder;
		if (holder.contentView == null) {
			holder.contentView = new View(context);
		}
		if (holder.contentView.getParent() instanceof ViewGroup) {
			((ViewGroup) holder.contentView.getParent()).removeView(holder.contentView);
		}
		addView(holder.contentView);
		checkBox = new QBCheckBox(context);
		checkBox.setFocusable(false);
		checkBox.setClickable(false);
		checkBox.setVisibility(GONE);
		addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL));
	}

	/** Shows the check box (checked or not) in edit mode for an editable row, else hides it. */
	void showEditState(boolean editMode) {
		checkBox.setVisibility(editMode && holder.editable ? VISIBLE : GONE);
		checkBox.setChecked(holder.checked);
	}

	public boolean isCheckBoxShown() {
		return checkBox.getVisibility() == VISIBLE;
	}

	public void setContentOffset(int x, int y) {
		scrollOffset = y;
		holder.contentView.setTranslationX(x);
		holder.contentView.setTranslationY(y);
	}
}
