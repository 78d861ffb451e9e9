package com.tencent.mtt.external.novel.zone.stat;

import com.tencent.mtt.external.novel.base.stat.StatBuilder;

/** A statistics record of the zone's reading pages. */
public class NovelStatBuilder extends StatBuilder {
	public NovelStatBuilder(int type, String key) {
		super(type, "novel_zone_" + key);
	}
}
