package com.tencent.mtt.browser.webapp;

import com.tencent.mtt.browser.jsapi.AccountJsBridge;

/** The "mtt" object of trusted pages: the account APIs (module "mtt"). */
public class MttJsInterface extends AccountJsBridge {

	public MttJsInterface(JsHost host) {
		super(host, "mtt");
	}
}
