package com.tencent.mtt.base.titlebar;

public class NativeContainer {
}
