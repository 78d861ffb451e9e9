package com.tencent.mtt.external.novel.stat;

import com.tencent.mtt.external.novel.base.stat.StatBuilder;

/** A statistics record of the novel module's reading pages. */
public class NovelAfterReadStatBuilder extends StatBuilder {
	public NovelAfterReadStatBuilder(int type, String key) {
		super(type, "novel_" + key);
	}
}
