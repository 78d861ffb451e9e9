/*
 * Orders chapters by ascending serial id.
 */
package com.tencent.mtt.external.novel.base.cache;

import com.tencent.mtt.external.novel.base.model.ChapterInfo;

import java.util.Comparator;

/** Orders chapters by serial id. */
public class SerialIdComparator implements Comparator<ChapterInfo> {
	@Override
	public int compare(ChapterInfo a, ChapterInfo b) {
		// Compares without subtracting, so ids near the int limits cannot overflow.
		return a.serialId < b.serialId ? -1 : (a.serialId == b.serialId ? 0 : 1);
	}
}
