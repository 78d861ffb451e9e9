package com.tencent.mtt.external.novel.base.store;

/** The offline state of a book: 0 none, 1 waiting, 2 downloading, 3 complete, 4 failed. */
public class OfflineInfo {
	public static final int STATE_COMPLETE = 3;
	public final String bookId;
	public int state;
	public int progress;

	public OfflineInfo(String bookId, int state) {
		this.bookId = bookId;
		this.state = state;
	}

	@Override
	public String toString() {
		return "[" + bookId + ",state_" + state + ",p_" + progress + "]";
	}
}
