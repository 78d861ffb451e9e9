package com.tencent.mtt.base.task;

/** Receives the life-cycle events of a {@link Task}; an observer implements the events it needs. */
public interface TaskObserver
{
	default void onTaskCreated(Task task) {
	}

	default void onTaskStarted(Task task) {
	}

	default void onTaskProgress(Task task) {
	}

	default void onTaskCompleted(Task task) {
	}

	default void onTaskFailed(Task task) {
	}

	default void onTaskExtEvent(Task task) {
	}
}
