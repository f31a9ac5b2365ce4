/*
 * Shared singleton that runs ResultTasks, at most MAX_CONCURRENT (4) at once. submit queues a task
 * and startNext launches one. Each finish callback removes the task from running and launches the
 * next.
 */
package com.dalvifen.dictbox;

import java.util.ArrayList;
import java.util.List;

public class TaskQueue implements TaskCallback2 {
	List running = new ArrayList();
	List pending = new ArrayList();
	static int MAX_CONCURRENT = 4;
	static TaskQueue instance;

	private TaskQueue() {
	}

	public static synchronized TaskQueue getInstance() {
		if (instance == null) {
			instance = new TaskQueue();
		}
		return instance;
	}

	@Override
	public void onTaskFinished(ResultTask task, Object result) {
		running.remove(task);
		startNext();
	}

	public void submit(ResultTask task, Object... param) {
		task.setParams(param);
		// Params are set first, so resubmitting a still pending task only replaces its params.
		if (pending.indexOf(task) < 0) {
			pending.add(task);
		}
		startNext();
	}

	public void startNext() {
		if (running.size() < MAX_CONCURRENT && pending.size() > 0) {
			ResultTask task = (ResultTask) pending.remove(0);
			task.setCallback(this);
			running.add(task);
			AppUtils.executeTaskParallel(task, task.getParams());
		}
	}

	public void clearPending() {
		pending.clear();
	}
}
