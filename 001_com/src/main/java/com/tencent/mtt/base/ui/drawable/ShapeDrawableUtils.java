package com.tencent.mtt.base.ui.drawable;

public class ShapeDrawableUtils {
}
