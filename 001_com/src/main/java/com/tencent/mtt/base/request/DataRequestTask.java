package com.tencent.mtt.base.request;

public class DataRequestTask {
}
