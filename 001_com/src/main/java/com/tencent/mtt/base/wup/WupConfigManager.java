package com.tencent.mtt.base.wup;

public class WupConfigManager {
}
