package com.tencent.mtt.uifw2.base.ui.animation;

import android.animation.IntEvaluator;

/** Interpolates between two integers. */
public class QBIntEvaluator extends IntEvaluator {
}
