package com.tencent.mtt.base.nativeframe;

public class NativeContainer {
}
