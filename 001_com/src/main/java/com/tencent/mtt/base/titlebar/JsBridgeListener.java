/*
 * Declares two callbacks, each given a string and a JSON object; only interceptJsCall returns a
 * result.
 */
package com.tencent.mtt.base.titlebar;

import org.json.JSONObject;

public abstract interface JsBridgeListener
{
  public abstract void invokeJsCall(String paramString, JSONObject paramJSONObject);

  public abstract boolean interceptJsCall(String paramString, JSONObject paramJSONObject);
}
