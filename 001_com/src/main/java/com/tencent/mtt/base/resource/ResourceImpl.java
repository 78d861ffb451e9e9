package com.tencent.mtt.base.resource;

public class ResourceImpl {
}
