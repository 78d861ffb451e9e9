package com.tencent.mtt.base.storage;

public class StorageManager {
}
