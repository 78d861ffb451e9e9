package com.tencent.mtt.base.ui.shape;

public class ShapeDrawableUtils {
}
