package com.tencent.mtt.browser.homepage.loader;

public class PluginVerifier {
}
