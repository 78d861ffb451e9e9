package com.tencent.mtt.base.ui.image.gesture;

public class ImageGestureListener {
}
