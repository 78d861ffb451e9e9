/*
 * Holds one mutable static string shared by every user of the class.
 */
package com.tencent.mtt.browser.x5.x5webview;

public class WebViewConfig {
    public static String configValue;
}
