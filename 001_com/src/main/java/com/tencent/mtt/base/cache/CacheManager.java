package com.tencent.mtt.base.cache;

public class CacheManager {
}
