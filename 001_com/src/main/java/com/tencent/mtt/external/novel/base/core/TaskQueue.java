package com.tencent.mtt.external.novel.base.core;

/** The queue of book-file tasks of the chapter division. */
public class TaskQueue {
	/** Hears each task of the queue finish, and the queue run empty. */
	public interface QueueListener {
		void onTaskFinished(ChapterTask task, boolean success);

		void onQueueEmpty();
	}
}
