package com.tencent.mtt.base.titlebar;

public interface TitleBarListener {
}
