package com.tencent.mtt.external.novel.base.cache.callback;

import com.tencent.mtt.external.novel.base.cache.AppResources;

/** Hears that a book's chapter list has been written to the cache. */
public interface ChaptersSaveCallback {
	void onSaved(AppResources result);
}
