package com.tencent.mtt.video.browser.export.data;

import java.util.ArrayList;

/** The video part's store of played and cached videos, kept in step with the download tasks. */
public interface IVideoDataManager {
	/** The download tasks with these ids changed state (deleted, paused, finished). */
	void syncDownloadTaskStatus(ArrayList<Integer> taskIds);

	/** A task was restarted under a new id. */
	void syncDownloadTaskStatus(int oldTaskId, int newTaskId);

	void clearHistroy();
}
