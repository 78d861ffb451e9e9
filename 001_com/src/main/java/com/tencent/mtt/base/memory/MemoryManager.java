package com.tencent.mtt.base.memory;

public class MemoryManager {
}
