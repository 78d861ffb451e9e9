package com.tencent.mtt.external.setting.base;

import android.os.Bundle;

/** The setting window, as the pages see it: it opens the sub page with the given id. */
public interface FlowSaveListener {
	void openSubPage(int pageId, Bundle args);
}
