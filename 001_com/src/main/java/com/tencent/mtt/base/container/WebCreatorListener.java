package com.tencent.mtt.base.container;

public interface WebCreatorListener {
}
