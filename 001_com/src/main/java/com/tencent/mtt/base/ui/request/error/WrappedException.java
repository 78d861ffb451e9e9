package com.tencent.mtt.base.ui.request.error;

public class WrappedException {
}
