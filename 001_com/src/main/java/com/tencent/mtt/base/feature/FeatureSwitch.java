package com.tencent.mtt.base.feature;

public class FeatureSwitch {
}
