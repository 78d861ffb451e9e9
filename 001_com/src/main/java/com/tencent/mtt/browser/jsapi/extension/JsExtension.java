package com.tencent.mtt.browser.jsapi.extension;

/**
 * The same JS API module type as webapp.extension.JsExtension, under the name the jsapi
 * extensions import.
 */
public interface JsExtension extends com.tencent.mtt.browser.webapp.extension.JsExtension {
}
