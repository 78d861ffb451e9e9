package com.tencent.mtt.base.ui.animation;

public class FadeEffect {
}
