package com.tencent.mtt.external.novel.base.cache;

/** Hears the result of saving a chapter's content. */
public interface ContentSaveCallback {
	void onResult(ContentResult result);
}
