package com.tencent.mtt.base.ui.base;

/** A view the user types into. */
public interface InputView {
	String getInputText();
}
