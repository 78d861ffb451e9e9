package com.tencent.mtt.browser.homepage.view.fastlink;

public class FastLinkWorkspaceBase {
}
