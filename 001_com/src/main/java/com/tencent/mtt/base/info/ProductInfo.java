package com.tencent.mtt.base.info;

public class ProductInfo {
}
