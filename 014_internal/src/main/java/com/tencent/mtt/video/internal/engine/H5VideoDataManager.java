package com.tencent.mtt.video.internal.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.video.browser.export.data.IVideoDataManager;

import java.util.ArrayList;

/**
 * The video part's store of played videos: the clarity chosen per video, and the download task
 * each video is cached by.
 */
public class H5VideoDataManager implements IVideoDataManager
{
	private final SharedPreferences prefs;

	public H5VideoDataManager(Context context)
	{
		prefs = context.getSharedPreferences("video_data", Context.MODE_PRIVATE);
	}

	public void saveClarity(String videoId, int clarity)
	{
		if (videoId != null) {
			prefs.edit().putInt("clarity_" + videoId, clarity).apply();
		}
	}

	/** -1 when the user never chose one for this video. */
	public int getClarity(String videoId)
	{
		return videoId == null ? -1 : prefs.getInt("clarity_" + videoId, -1);
	}

	public void saveTaskId(String videoId, int taskId)
	{
		prefs.edit().putInt("task_" + videoId, taskId).apply();
	}

	@Override
	public void syncDownloadTaskStatus(ArrayList<Integer> taskIds)
	{
		// A changed task no longer backs its video: drop the link so the video is cached anew.
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : prefs.getAll().keySet()) {
			if (key.startsWith("task_") && taskIds.contains(prefs.getInt(key, -1))) {
				editor.remove(key);
			}
		}
		editor.apply();
	}

	@Override
	public void syncDownloadTaskStatus(int oldTaskId, int newTaskId)
	{
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : prefs.getAll().keySet()) {
			if (key.startsWith("task_") && prefs.getInt(key, -1) == oldTaskId) {
				editor.putInt(key, newTaskId);
			}
		}
		editor.apply();
	}

	@Override
	public void clearHistroy()
	{
		prefs.edit().clear().apply();
	}
}
