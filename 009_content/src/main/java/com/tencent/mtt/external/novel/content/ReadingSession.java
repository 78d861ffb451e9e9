package com.tencent.mtt.external.novel.content;

import com.tencent.mtt.external.novel.engine.NovelDataManager;

/** The reading of one visit to the reading page. */
public class ReadingSession {
	/** Ends the sessions when the reader leaves. */
	public static class Tracker {
		private static Tracker sInstance;

		public static synchronized Tracker getInstance() {
			if (sInstance == null)
				sInstance = new Tracker();
			return sInstance;
		}

		/** The reader left: the recorded sessions are sent. */
		public void onExit() {
			NovelDataManager.getInstance().getReadTracker().reportReadActions();
		}
	}
}
