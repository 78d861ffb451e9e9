package com.tencent.mtt.browser.video.external.episode.download;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;

import java.util.ArrayList;

/**
 * Base of the episode pickers (grid and list): the episodes picked for download, shared by every
 * picker on screen, and the rule for which episodes can still be picked.
 */
public class EpisodeBaseView extends QBRelativeLayout implements View.OnClickListener
{
	/** The picked episodes, in picking order. */
	static final ArrayList<H5VideoEpisodeInfo> selectedEpisodes = new ArrayList<H5VideoEpisodeInfo>();

	public EpisodeBaseView(Context context) {
		super(context);
	}

	public static ArrayList<H5VideoEpisodeInfo> getSelectedEpisodes() {
		synchronized (selectedEpisodes) {
			return new ArrayList<H5VideoEpisodeInfo>(selectedEpisodes);
		}
	}

	public static void clearSelection() {
		synchronized (selectedEpisodes) {
			selectedEpisodes.clear();
		}
	}

	/** The episode's place among the picked ones (same sub id), or -1. */
	public int findEpisodeIndex(H5VideoEpisodeInfo episode) {
		synchronized (selectedEpisodes) {
			for (int i = 0; episode != null && i < selectedEpisodes.size(); i++)
				if (selectedEpisodes.get(i).mSubId == episode.mSubId)
					return i;
		}
		return -1;
	}

	/** An episode with a download task already (not deleted) is cached and cannot be picked again. */
	public boolean isEpisodeCached(H5VideoEpisodeInfo episode) {
		return episode != null && episode.mTaskId > 0 && episode.mTaskStatus != DownloadTask2.STATUS_DELETED && episode.mTaskStatus != DownloadTask2.STATUS_DELETED_FILE;
	}

	/** Picks the episode shown by the view. */
	public void applyTaskState(View view, H5VideoEpisodeInfo episode) {
		if (episode != null && findEpisodeIndex(episode) == -1)
			synchronized (selectedEpisodes) {
				selectedEpisodes.add(episode);
			}
	}

	void unpick(H5VideoEpisodeInfo episode) {
		int i = findEpisodeIndex(episode);
		if (i >= 0)
			synchronized (selectedEpisodes) {
				selectedEpisodes.remove(i);
			}
	}

	/** A click flips the clicked cell or row, and the pick of its episode with it. */
	@Override
	public void onClick(View v) {
		Object tag = v.getTag() instanceof H5VideoEpisodeInfo ? v.getTag() : getTag();
		H5VideoEpisodeInfo episode = tag instanceof H5VideoEpisodeInfo ? (H5VideoEpisodeInfo) tag : null;
		boolean checked;
		if (v instanceof EpisodeGridCell) {
			EpisodeGridCell cell = (EpisodeGridCell) v;
			cell.setChecked(!cell.isChecked());
			checked = cell.isChecked();
		} else if (v instanceof EpisodeCheckableItem) {
			EpisodeCheckableItem item = (EpisodeCheckableItem) v;
			item.setChecked(!item.isChecked());
			checked = item.isChecked();
		} else {
			return;
		}
		if (checked)
			applyTaskState(v, episode);
		else
			unpick(episode);
	}
}
