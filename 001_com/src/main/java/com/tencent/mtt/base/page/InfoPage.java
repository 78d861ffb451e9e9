package com.tencent.mtt.base.page;

public class InfoPage {
}
