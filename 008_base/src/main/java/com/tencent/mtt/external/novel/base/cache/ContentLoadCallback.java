package com.tencent.mtt.external.novel.base.cache;

import com.tencent.mtt.external.novel.base.model.ContentInfo;

/** Gets a chapter's content once it has been read from the cache (null when there is none). */
public interface ContentLoadCallback {
	void onContentLoaded(ContentInfo content);
}
