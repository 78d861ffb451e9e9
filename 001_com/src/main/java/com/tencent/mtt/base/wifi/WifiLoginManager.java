package com.tencent.mtt.base.wifi;

public class WifiLoginManager {
}
