package com.tencent.mtt.base.http;

import com.tencent.common.http.MttRequestBase;

/** The app's request: a MttRequestBase that the app's requesters (HttpRequester, HttpClientRequest) send. */
public class MttRequest extends MttRequestBase {
}
