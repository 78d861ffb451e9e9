package com.tencent.mtt.uifw2.base.ui.widget;

/** Ids and styles the skin setters take; every one means "none" or "the default look". */
public interface QBStyleConstants {
	int NONE = QBViewResource.NONE;
	int DEFAULT = NONE;
	int DEFAULT_ID = NONE;
	int DEFAULT_STYLE = NONE;
	int DEFAULT_BG_STYLE = NONE;
	int BG_STYLE_DEFAULT = NONE;
	int DEFAULT_IMAGE_MASK = NONE;
	int DISABLED_COLOR = NONE;
	int ITEM_BACKGROUND = NONE;
	int ITEM_TEXT_COLOR = NONE;
	int NO_IMAGE = NONE;
	int STYLE_NORMAL = NONE;
}
