package com.tencent.mtt.external.novel.base.data.epub;

import com.tencent.mtt.external.novel.base.data.NovelCallbackResult;

/** Gets the answers to a page's requests. */
public interface NovelCallbackListener {
	void onNovelCallback(NovelCallbackResult callback);
}
