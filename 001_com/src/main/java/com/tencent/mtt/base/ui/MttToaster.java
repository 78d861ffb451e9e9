package com.tencent.mtt.base.ui;

public class MttToaster {
}
