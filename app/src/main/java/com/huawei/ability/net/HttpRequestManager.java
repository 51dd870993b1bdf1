/*
 * Queues HttpTask objects in a Vector and runs them on at most acrossCount HttpThread workers.
 * addTask appends a task and then either starts a new worker or wakes idle ones. Each worker keeps
 * calling threadWaitTask, which hands out the oldest task; if nothing arrives within 30 seconds it
 * lowers currentNum and returns null so the worker ends. currentNum and idleThreadNum are changed
 * only while holding the queue's monitor.
 */
package com.huawei.ability.net;

import java.util.Vector;

/**
 *
 *普通请求和图片请求队列管理类
 *
 *
 */
public class HttpRequestManager {
	private int currentNum = 0;
	private int acrossCount = 2;
	private int idleThreadNum = 0;
	private Vector threadQueue = null;
	private static final int MAX_THREAD_WAIT_TIOME = 30000;
	public HttpRequestManager(int acrossCount) {
		this.acrossCount = acrossCount;
		threadQueue = new Vector(4, 4);
	}

	public synchronized void addTask(HttpTask httpTask) {
		threadQueue.addElement(httpTask);
		tryStartTask();
	}

	public synchronized void removeTask(HttpTask httpTask) {
		threadQueue.removeElement(httpTask);
		httpTask.cancel = true;
	}

	public synchronized void removeThread(HttpThread httpThread) {
		threadQueue.removeElement(httpThread.task);
		httpThread.task.cancel = true;
		// the counters change under the queue's lock, as in threadWaitTask
		synchronized (threadQueue) {
			currentNum--;
		}
		tryStartTask();
	}

	private void tryStartTask() {
		synchronized (threadQueue) {
			// A new worker starts only when none is idle and the cap is not reached; otherwise
			// notifyAll wakes any waiting worker so it can take the new task.
			if (idleThreadNum <= 0 && currentNum < acrossCount) {
				Thread newThread = new HttpThread(this);
				currentNum++;
				newThread.start();
			} else {
				threadQueue.notifyAll();
			}
		}
	}

	public HttpTask threadWaitTask() {
		HttpTask httpTask = null;
		synchronized (threadQueue) {
			// When setMaxThreadCount has lowered the cap below the running count, the else branch
			// removes this worker from the count and returns null so it exits.
			if (currentNum <= acrossCount) {
				if (threadQueue.size() > 0) {
					httpTask = (HttpTask) threadQueue.firstElement();
					threadQueue.removeElementAt(0);
				} else {
					try {
						idleThreadNum++;
						threadQueue.wait(MAX_THREAD_WAIT_TIOME);
					} catch (InterruptedException e) {
					}
					idleThreadNum--;
					if (threadQueue.size() > 0) {
						httpTask = (HttpTask) threadQueue.firstElement();
						threadQueue.removeElementAt(0);
					} else {
						// Returning null after an empty wait tells the worker to stop, and its
						// slot is given back here.
						currentNum--;
					}
				}
			} else {
				currentNum--;
			}
		}
		return httpTask;
	}

	public void setMaxThreadCount(int acrossCount) {
		this.acrossCount = acrossCount;
	}
}
