/*
 * Adapts a cursor of episode rows into a single-column list of EpisodeListItemView rows for an
 * editable recycler view. Each bind moves the cursor to the position, reads the row's task_id,
 * fetches that download task and copies its status onto the episode built from the cursor, then
 * binds the episode with the current episode's sub-id. While collapsed, the adapter reports no
 * items, no total height and binds nothing. Every height it reports is a multiple of
 * EpisodeListItemView.rowHeight, so rows and measurements stay in step.
 */
package com.tencent.mtt.browser.video.external.episode.download;

import android.content.Context;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.video.external.adapter.VideoCursorAdapter;
import com.tencent.mtt.external.resources.Dimens;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerViewHost;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.VideoRequestBoby;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class EpisodeListAdapter
        extends VideoCursorAdapter
{
    public EpisodeListAdapter(Context context, EditableRecyclerViewHost owner, Cursor cursor, VideoRequestBoby videoRequestBody, boolean showSelected, boolean selectAll)
    {
        super(context, owner, cursor, videoRequestBody, showSelected, selectAll);
    }


    private ConcurrentHashMap<Integer, DownloadTask2> fetchTaskStatuses(ArrayList<Integer> taskIds)
    {
        // A null or empty id list returns null, which the caller takes as "no status to apply".
        if ((taskIds != null) && (taskIds.size() > 0)) {
            return DownloadProvider.getTasksByIds(taskIds);
        }
        return null;
    }

    private void applyTaskStatus(H5VideoEpisodeInfo episode, ConcurrentHashMap<Integer, DownloadTask2> tasks)
    {
        if ((episode == null) || (tasks == null)) {
            return;
        }
        DownloadTask2 task = tasks.get(Integer.valueOf(episode.mTaskId));
        // Status is copied only for a positive task id that was found; otherwise the status read
        // from the cursor stays unchanged.
        if ((episode.mTaskId > 0) && (task != null))
            episode.mTaskStatus = task.mStatus;
    }


    @Override
    public int getItemCount()
    {
        return collapsed ? 0 : cursor.getCount();
    }

    public EditableViewHolder createViewHolder(ViewGroup parent, int viewType) {
        EditableViewHolder viewHolder = new EditableViewHolder();
        EpisodeListItemView itemView = null;
        itemView = new EpisodeListItemView(context);
        // setSelectedState runs with showSelected and then with selectAll; the second call sets
        // the state the view is left in.
        itemView.setSelectedState(showSelected);
        itemView.setSelectedState(selectAll);
        itemView.setBackgroundColor(0);
        // The row itself is not clickable; EpisodeListItemView makes its inner checkable item
        // handle taps.
        itemView.setClickable(false);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, EpisodeListItemView.rowHeight));
        viewHolder.contentView = itemView;
        return viewHolder;
    }

    @Override
    public void onBindContentView(EditableViewHolder holder, int position, int viewType)
    {
        if (collapsed)
            return;
        super.onBindContentView(holder, position, viewType);
        EpisodeListItemView itemView = (EpisodeListItemView)holder.contentView;
        // If the cursor cannot reach the position, the view keeps whatever it showed from an
        // earlier bind.
        if ((itemView == null) || (!cursor.moveToPosition(position))) {
            return;
        }
        ArrayList<Integer> taskIds = new ArrayList<Integer>();
        int columnIndex = cursor.getColumnIndex("task_id");
        // A missing task_id column (-1) or a non-positive id leaves the list empty, so no task
        // lookup is made.
        if ((columnIndex != -1) && (cursor.getInt(columnIndex) > 0))
            taskIds.add(Integer.valueOf(cursor.getInt(columnIndex)));
        ConcurrentHashMap<Integer, DownloadTask2> tasks = fetchTaskStatuses(taskIds);

        H5VideoEpisodeInfo episode = VideoDbUtils.cursorToEpisodeInfo(cursor);
        if (tasks != null) {
            applyTaskStatus(episode, tasks);
        }

        // A null currentEpisode passes 0 as the current sub-id.
        itemView.bindEpisode(episode, currentEpisode != null ? currentEpisode.mSubId : 0);
    }


    @Override
    public int getTotalHeight()
    {
        // e.g. 12 cursor rows give 12 × rowHeight; collapsed always gives 0.
        return collapsed ? 0 : EpisodeListItemView.rowHeight * cursor.getCount();
    }

    @Override
    public int getItemHeight(int position)
    {
        return EpisodeListItemView.rowHeight;
    }


    @Override
    protected int getSpanCount()
    {
        return 1;
    }

    @Override
    protected int getExtraHeight()
    {
        // Fixed padding above and below the list, added on top of the row heights.
        return ResourceUtils.getDimensionPixelSize(Dimens.episodeListTopOffset) + ResourceUtils.getDimensionPixelSize(Dimens.episodeListBottomOffset);
    }


    @Override
    protected int getHeightForItems(int count)
    {
        return EpisodeListItemView.rowHeight * count;
    }
}
