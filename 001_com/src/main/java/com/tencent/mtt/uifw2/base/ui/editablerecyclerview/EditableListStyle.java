package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

/** Look of the editable list's rows. */
public class EditableListStyle {
	/** Row settings: height (0 for the content's own), paddings and the check box gap. */
	public static class ItemParams {
		public int height;
		public int paddingLeft;
		public int paddingRight;
		public int checkBoxMargin;
	}
}
