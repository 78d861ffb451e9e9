package com.tencent.mtt.base.ui.utils;

public class BarUtils {
}
