package com.tencent.mtt.base.wup;

import java.util.Map;

/** Hears how a preferences request (and what is bound to it) ended. */
public interface TaskCallback {
	void onSucceeded(Object bindObject, Map<String, String> contextFeature);

	void onFailed(Object bindObject);
}
