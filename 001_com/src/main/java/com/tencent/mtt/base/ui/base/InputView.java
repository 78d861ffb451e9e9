package com.tencent.mtt.base.ui.base;

public interface InputView {
}
