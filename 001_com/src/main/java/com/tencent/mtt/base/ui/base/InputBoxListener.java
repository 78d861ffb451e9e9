package com.tencent.mtt.base.ui.base;

/** Hears the text of an InputBoxView change. */
public interface InputBoxListener {
	void onTextChanged(InputBoxView box, String text);
}
