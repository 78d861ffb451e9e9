package com.tencent.mtt.base.page;

public interface WebCreatorListener {
}
