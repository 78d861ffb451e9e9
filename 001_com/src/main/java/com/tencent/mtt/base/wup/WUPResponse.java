package com.tencent.mtt.base.wup;

import com.tencent.common.wup.WUPResponseBase;

/** The reply WUPTaskProxy decodes for a request. */
public class WUPResponse extends WUPResponseBase {
}
