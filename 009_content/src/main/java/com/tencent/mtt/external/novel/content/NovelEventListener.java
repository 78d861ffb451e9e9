package com.tencent.mtt.external.novel.content;

import android.os.Bundle;

/** Hears the events of a reading page (event id and its data). */
public interface NovelEventListener {
	void onNovelEvent(int event, Bundle data);
}
