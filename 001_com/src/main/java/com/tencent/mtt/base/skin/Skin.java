package com.tencent.mtt.base.skin;

public class Skin {
}
