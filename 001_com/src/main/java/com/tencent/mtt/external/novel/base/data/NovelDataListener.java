package com.tencent.mtt.external.novel.base.data;

/** Hears changes of the module's novel data. */
public interface NovelDataListener {
	void onNovelDataCallback(NovelDataEvent event);
}
