package com.tencent.mtt.external.novel.base.core;

/** Hears that a book file or a chapter's content has been saved. */
public interface SaveCallback {
	void onContentSaved(SaveResult result);
}
