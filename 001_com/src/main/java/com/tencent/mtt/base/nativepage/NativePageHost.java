package com.tencent.mtt.base.nativepage;

public class NativePageHost {
}
