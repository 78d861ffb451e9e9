package com.tencent.mtt.base.container;

public class WebCreator {
}
