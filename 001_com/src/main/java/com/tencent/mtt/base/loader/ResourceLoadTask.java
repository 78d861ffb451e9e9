package com.tencent.mtt.base.loader;

public class ResourceLoadTask {
}
