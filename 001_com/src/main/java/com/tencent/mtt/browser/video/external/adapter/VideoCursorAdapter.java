package com.tencent.mtt.browser.video.external.adapter;

import android.content.Context;
import android.database.Cursor;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerViewBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerViewHost;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.VideoRequestBoby;

/**
 * A list of a drama's episodes read from a cursor (one row per episode). It can be collapsed to no
 * rows; a subclass lays the rows out in getSpanCount columns and tells their heights.
 */
public abstract class VideoCursorAdapter extends EditableRecyclerAdapter {
	protected final Context context;
	protected Cursor cursor;
	protected final VideoRequestBoby videoRequestBody;
	protected boolean showSelected;
	protected boolean selectAll;
	protected boolean collapsed = false;
	/** The episode playing, or null. */
	protected H5VideoEpisodeInfo currentEpisode;

	public VideoCursorAdapter(Context context, EditableRecyclerViewHost owner, Cursor cursor, VideoRequestBoby request,
			boolean showSelected, boolean selectAll) {
		super(owner instanceof EditableRecyclerViewBase ? (EditableRecyclerViewBase) owner : null);
		this.context = context;
		this.cursor = cursor;
		this.videoRequestBody = request;
		this.showSelected = showSelected;
		this.selectAll = selectAll;
	}

	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
		notifyDataSetChanged();
	}

	public void setCurrentEpisode(H5VideoEpisodeInfo episode) {
		currentEpisode = episode;
		notifyDataSetChanged();
	}

	/** The height of the whole list: its rows in their columns, and the extra height. */
	public int getTotalHeight() {
		int count = getItemCount();
		int span = Math.max(1, getSpanCount());
		return getHeightForItems((count + span - 1) / span) + getExtraHeight();
	}

	protected abstract int getSpanCount();

	protected abstract int getExtraHeight();

	protected abstract int getHeightForItems(int count);
}
