/*
 * Starts a fixed set of daemon worker threads at construction that share one FIFO queue; each
 * worker takes the oldest task and runs it. Every access to the queue is synchronized on the list
 * itself. When isReplayFailTask is set, a task that returns false or throws is re-queued after
 * waitPeriod milliseconds.
 */
package com.letv.component.core.async;

import java.util.LinkedList;

/**
 * 任务线程池: 固定数量的工作线程依次取出队列中的任务执行
 */
public class LetvBaseThreadPool {

	private final ThreadPoolOptions options;

	/**
	 * 等待执行的任务
	 */
	private final LinkedList<LetvBaseTask> taskQueue = new LinkedList<LetvBaseTask>();

	public LetvBaseThreadPool(ThreadPoolOptions options) {
		this.options = options;
		// A size of zero or less still gives one worker.
		int size = options.size > 0 ? options.size : 1;
		for (int i = 0; i < size; i++) {
			Thread worker = new Thread(new Worker(), options.threadPoolName + "-" + i);
			// Priority is clamped to 1..10, so 12 becomes 10 and 0 becomes 1.
			worker.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, options.priority)));
			worker.setDaemon(true);
			worker.start();
		}
	}

	/**
	 * 加入新任务
	 */
	public void addNewTask(LetvBaseTask task) {
		if (task == null) {
			return;
		}
		synchronized (taskQueue) {
			// A task that is already waiting is not added twice; notify wakes one idle worker.
			if (!taskQueue.contains(task)) {
				taskQueue.addLast(task);
				taskQueue.notify();
			}
		}
	}

	/**
	 * 移除还没有执行的任务
	 */
	public void removeTask(LetvBaseTask task) {
		synchronized (taskQueue) {
			taskQueue.remove(task);
		}
	}

	private LetvBaseTask takeTask() throws InterruptedException {
		synchronized (taskQueue) {
			while (taskQueue.isEmpty()) {
				// A waitPeriod of zero or less means wait(0), which sleeps until notified; the
				// loop rechecks because a wakeup can come while the queue is still empty.
				taskQueue.wait(Math.max(options.waitPeriod, 0));
			}
			return taskQueue.removeFirst();
		}
	}

	private class Worker implements Runnable {

		@Override
		public void run() {
			while (true) {
				LetvBaseTask task;
				try {
					task = takeTask();
				} catch (InterruptedException e) {
					return;
				}
				if (task.isCancelled()) {
					continue;
				}
				boolean succeed = false;
				try {
					succeed = task.run();
				} catch (Throwable t) {
					t.printStackTrace();
				}
				// 失败的任务等待一段时间后重新执行
				if (!succeed && options.isReplayFailTask && !task.isCancelled()) {
					try {
						// The sleep happens on this worker, so it takes no other task in the
						// meantime.
						Thread.sleep(Math.max(options.waitPeriod, 0));
					} catch (InterruptedException e) {
						return;
					}
					addNewTask(task);
				}
			}
		}
	}
}
