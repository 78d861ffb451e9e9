package com.tencent.mtt.external.novel.base.chapter;

import java.util.List;

/** Small rules shared by the novel cache and pages. */
public class NovelHelper {
	/** A chapter's pay result other than 0 (paid or free) means its content was refused. */
	public static boolean isPayFailure(int payResult) {
		return payResult != 0;
	}

	/** The ids joined with ',', e.g. "1,2,5". */
	public static String joinIds(List<Integer> ids) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; ids != null && i < ids.size(); i++) {
			if (i > 0)
				sb.append(',');
			sb.append(ids.get(i));
		}
		return sb.toString();
	}
}
