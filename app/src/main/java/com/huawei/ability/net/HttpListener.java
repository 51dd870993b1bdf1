/*
 * Each callback hands back the invoker given to HttpTask, so one listener can serve many tasks and
 * tell them apart.
 */
package com.huawei.ability.net;

/**
 * Told how an HttpTask went; invoker is the caller's own tag of the task.
 */
public interface HttpListener {
	void onFinish(Object invoker, byte[] data, int length);

	void onProgress(Object invoker, int progress);

	void onError(Object invoker, int code, String message);
}
