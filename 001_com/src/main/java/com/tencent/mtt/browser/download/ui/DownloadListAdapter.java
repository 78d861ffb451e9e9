/*
 * Keeps the download window's rows as a snapshot of the provider's active tasks, filtered by
 * listed and sorted newest first, plus a set of checked task ids. loadTasks replaces the snapshot,
 * and refreshData posts a rebind of the rows to the list view. Reads and writes of tasks and
 * selected are synchronized on the adapter. Binding copies the task out under the lock before it
 * touches the view, so a reload on another thread cannot change the entry while it is read.
 */
package com.tencent.mtt.browser.download.ui;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * The rows of the download window: the listed tasks (not hidden, shown in the list), newest first.
 * With flag 262144 only video tasks are listed, with -1 every task but those.
 */
public class DownloadListAdapter extends EditableRecyclerAdapter
{
	public static final int FLAG_VIDEO = 262144;

	final DownloadController controller;
	final DownloadManager manager;
	/**
	 * With -1, every task except video-flagged ones is listed; with any other value, only tasks
	 * carrying that flag are listed.
	 */
	final int flagFilter;
	public final ArrayList<DownloadTask2> tasks = new ArrayList<DownloadTask2>();
	final Set<Integer> selected = new HashSet<Integer>();

	public DownloadListAdapter(DownloadController controller, EditableRecyclerView list, DownloadManager manager, int flagFilter) {
		super(list);
		this.controller = controller;
		this.manager = manager;
		this.flagFilter = flagFilter;
		// the controller reads hasTasks (its clear button) before its first load
		loadTasks(false);
	}

	boolean listed(DownloadTask2 task) {
		if (task.isHidden() || !task.isShowInList() || task.isDeleted())
			return false;
		// For example, with flagFilter 262144 a task with FLAG_VIDEO is listed, and with -1 the
		// same task is skipped.
		return flagFilter == -1 ? !task.hasFlag(FLAG_VIDEO) : task.hasFlag(flagFilter);
	}

	/** Reads the tasks again; with refresh the shown rows are bound again. */
	public synchronized void loadTasks(boolean refresh) {
		ArrayList<DownloadTask2> list = new ArrayList<DownloadTask2>();
		for (DownloadTask2 task : DownloadProvider.getActiveTasks())
			if (listed(task))
				list.add(task);
		Collections.sort(list, new Comparator<DownloadTask2>() {
			@Override
			public int compare(DownloadTask2 a, DownloadTask2 b) {
				// b comes before a, so the larger create time sorts first; Long.compare avoids the
				// overflow that subtracting two longs could cause.
				return Long.compare(b.getCreateTime(), a.getCreateTime());
			}
		});
		// The new list is built in full before the shared one is cleared and refilled, so the swap
		// happens in one locked step.
		tasks.clear();
		tasks.addAll(list);
		if (refresh)
			refreshData();
	}

	public void refresh(boolean reload) {
		if (reload)
			loadTasks(true);
		else
			refreshData();
	}

	/** A pull reads the tasks again; they are back at once, so the refresh ends. */
	@Override
	public void onRefresh() {
		loadTasks(true);
		recyclerView.setRefreshState(EditableRecyclerView.REFRESH_STATE_NONE);
	}

	public synchronized ArrayList<DownloadTask2> getTasks() {
		return new ArrayList<DownloadTask2>(tasks);
	}

	public void reload(boolean refresh) {
		loadTasks(refresh);
	}

	/** Binds the shown rows again. */
	public void refreshData() {
		if (recyclerView != null)
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					recyclerView.refreshItems(-1);
				}
			});
	}

	public synchronized boolean hasTasks() {
		return !tasks.isEmpty();
	}

	public synchronized DownloadTask2 getTask(int taskId) {
		for (DownloadTask2 task : tasks)
			if (task.getTaskId() == taskId)
				return task;
		return null;
	}

	public synchronized ArrayList<Integer> getSelectedTaskIds() {
		return new ArrayList<Integer>(selected);
	}

	public synchronized void removeTasks(ArrayList<Integer> taskIds) {
		if (taskIds == null)
			return;
		// The loop walks backwards so that removing index i does not shift the entries still to be
		// checked.
		for (int i = tasks.size() - 1; i >= 0; i--)
			if (taskIds.contains(tasks.get(i).getTaskId()))
				tasks.remove(i);
		// Removed ids are also dropped from the selection, so it keeps no id of a removed row.
		selected.removeAll(taskIds);
		refreshData();
	}

	public synchronized void onAllCleared() {
		selected.clear();
		refreshData();
	}

	public void onRedownloadFinished() {
		onAllCleared();
	}

	public synchronized void destroy() {
		tasks.clear();
		selected.clear();
	}

	@Override
	public synchronized int getItemCount() {
		return tasks.size();
	}

	@Override
	public EditableViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		final DownloadItemView item = new DownloadItemView(parent.getContext(), manager, controller);
		item.operationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.onOperationClick();
			}
		});
		return item;
	}

	@Override
	public void onBindViewHolder(EditableViewHolder holder, int position) {
		DownloadTask2 task;
		synchronized (this) {
			// The position can be stale if the list shrank after the view asked for it; such a
			// bind is skipped.
			if (position < 0 || position >= tasks.size())
				return;
			task = tasks.get(position);
		}
		DownloadItemView item = (DownloadItemView) holder;
		item.bindPosition(task.getTaskId());
		item.bind(task);
	}

	@Override
	public void onItemCheckChanged(View view, int position, boolean checked) {
		super.onItemCheckChanged(view, position, checked);
		synchronized (this) {
			if (position < 0 || position >= tasks.size())
				return;
			Integer id = tasks.get(position).getTaskId();
			if (checked)
				selected.add(id);
			else
				selected.remove(id);
		}
		// This runs outside the lock, and getSelectedTaskIds takes the lock again to copy the ids.
		// The buttons are enabled while at least one row is checked.
		controller.setRightButtonsEnabled(!getSelectedTaskIds().isEmpty());
	}

	/** A long press on a row starts edit mode: the list's check boxes and the window's edit bar. */
	@Override
	protected void onItemLongPressed(float x, float y, int position) {
		recyclerView.enterEditMode();
		controller.enterEditMode();
	}
}
