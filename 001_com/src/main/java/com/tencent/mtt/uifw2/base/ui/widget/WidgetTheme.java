package com.tencent.mtt.uifw2.base.ui.widget;

/** Theme values of the widgets: DEFAULT_COLOR asks for the widget's own colour. */
public interface WidgetTheme {
	int DEFAULT_COLOR = QBViewResource.NONE;
}
