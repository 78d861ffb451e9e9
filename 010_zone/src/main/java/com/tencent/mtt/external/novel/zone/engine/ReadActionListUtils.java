package com.tencent.mtt.external.novel.zone.engine;

import com.tencent.mtt.browser.db.user.ReadActionBean;

import java.util.ArrayList;
import java.util.List;

/** List helpers of the reading sessions. */
public class ReadActionListUtils {
	public static final Companion Companion = new Companion();

	public static class Companion {
		/** Appends the non-null sessions of from to into and returns into; null for a null list. */
		public ArrayList<ReadActionBean> collectInto(List<ReadActionBean> from, ArrayList<ReadActionBean> into) {
			if (from == null)
				return null;
			for (ReadActionBean bean : from) {
				if (bean != null)
					into.add(bean);
			}
			return into;
		}
	}
}
