package com.tencent.mtt.uifw2.base.ui.widget;

/** The "no id" value of the skin setters and the default tab background type. */
public interface UIConstants {
	int NONE = QBViewResource.NONE;
	int DEFAULT_BG_TYPE = 0;
}
