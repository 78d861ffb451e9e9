package com.tencent.mtt.base.net;

public class DataTask {
}
