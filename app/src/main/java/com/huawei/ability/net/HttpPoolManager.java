/*
 * Keeps one lazily created shared instance holding two separate HttpRequestManager queues, one for
 * ordinary requests and one for picture requests, each limited to one worker thread, and forwards
 * every add or remove call to the matching queue.
 */
package com.huawei.ability.net;

public class HttpPoolManager {
	private static HttpPoolManager httpPoolManager;
	private HttpRequestManager commonPool = null;
	private HttpRequestManager picturePool = null;

	private HttpPoolManager() {
		commonPool = new HttpRequestManager(1);
		picturePool = new HttpRequestManager(1);
	}

	public static HttpPoolManager getIntance() {
		if (httpPoolManager == null) {
			httpPoolManager = new HttpPoolManager();
		}
		return httpPoolManager;
	}

	public void addCommonPool(HttpTask httpTask) {
		commonPool.addTask(httpTask);
	}
	public void removeCommonPool(HttpTask httpTask) {
		commonPool.removeTask(httpTask);
	}
	public void addPicturePool(HttpTask httpTask) {
		picturePool.addTask(httpTask);
	}
	public void removePicturePool(HttpTask httpTask) {
		picturePool.removeTask(httpTask);
	}
}
