/*
 * Worker thread that takes HttpTask objects from its HttpRequestManager, sends each one as a MIDP
 * HttpConnection request and reports the result to the task's listener through onFinish or
 * onError. For each task, run starts a watchdog thread. After 30 seconds the watchdog cancels the
 * request, marks the worker for destruction and removes it from the manager, unless isOperatorEnd
 * was set or the worker has moved on to another task. sendRequstTask sets isOperatorEnd before
 * each of its listener callbacks, and this is how the watchdog knows the task was answered. The
 * loop ends when the manager returns null or a cancelled task, or after a timeout.
 */
package com.huawei.ability.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

/**
 * HTTP操作封装线程
 */
public class HttpThread extends Thread {
	private static final int BUFFER_SIZE = 1024;
	private static final int TIME_OUT = 1000 * 30;
	protected HttpTask task;
	protected boolean cancel = false;
	/**
	 * True once the listener has been given an outcome for the current task; the watchdog checks
	 * it so it does not report a second time.
	 */
	protected boolean isOperatorEnd = false;
	protected boolean destroy = false;
	HttpRequestManager threadPool;
	private boolean isThreadRun = true;

	public HttpThread(HttpRequestManager threadPool) {
		this.threadPool = threadPool;
	}

	public void run() {
		while (isThreadRun) {
			task = threadPool.threadWaitTask();
			// A null task means the manager has already removed this worker from its count; a task
			// cancelled through removeTask also ends the worker.
			if (null == task || task.cancel) {
				isThreadRun = false;
				destory();
				continue;
			}
			task.thread = this;
			// a cancel ends the task it was made for, not the ones after it
			cancel = false;
			// 异步超时检测
			isOperatorEnd = false;
			Thread asyncTimeOutThread = new Thread() {
				public void run() {
					// The task captured when the watchdog starts is compared with task after the
					// sleep, so a watchdog left over from an earlier request cannot cancel a later
					// one.
					final HttpTask pTask = task;
					try {
						sleep(TIME_OUT);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Fires only if no callback marked the task finished within TIME_OUT (30000
					// ms) and the worker still holds the same task; removeThread then frees the
					// slot and may start a replacement worker.
					if (!isOperatorEnd && pTask == task) {
						cancel = true;
						destroy = true;
						threadPool.removeThread(HttpThread.this);
						task.listener.onError(task.invoker,
								10002,
								"requet Timeout");
					}
				}
			};
			asyncTimeOutThread.start();

			sendRequstTask(task);
			// After a timeout the worker leaves the loop instead of asking for another task,
			// because removeThread has already taken it out of currentNum.
			if (true == destroy) {
				break;
			}
		}
	}

	private void sendRequstTask(HttpTask pTask) {
		OutputStream output = null;
		HttpConnection httpConnection = null;
		// A null or empty URL is reported with code 10001 before any connection is opened.
		if (null == pTask.url || "".equals(pTask.url)) {
			isOperatorEnd = true;
			pTask.listener.onError(pTask.invoker,
					10001, "url is null");
			return;
		}
		try {
			String method = "GET";
			// Any non-empty data body makes the request a POST; otherwise it is a GET.
			if (pTask.data != null && !"".equals(pTask.data)) {
				method = "POST";
			}
			httpConnection = openUrl(pTask);
			// openUrl has already reported the failure through onError, so this returns without
			// another callback.
			if (null == httpConnection) {
				return;
			}
			// get或者post请求
			try {
				httpConnection.setRequestMethod(method);
				// 添加header name value
				setHttpHeader(httpConnection, pTask.httpHeader);
			} catch (IOException e) {
				isOperatorEnd = true;
				pTask.listener.onError(pTask.invoker,
						10004, "set request Header error");
				return;
			}

			if (method == "POST") {
				try {
					// The body is encoded as UTF-8 and written in one call; any failure here is
					// reported with code 1005.
					output = ((OutputConnection) httpConnection)
							.openOutputStream();
					// 把数据写给服务器
					byte[] senddatas = pTask.data.getBytes("UTF-8");
					output.write(senddatas, 0, senddatas.length);
				} catch (Exception e2) {
					isOperatorEnd = true;
					pTask.listener.onError(pTask.invoker,
							1005,
							"post Httpconnection data error");
					return;
				}
			}
			// 防止意外的取消请求
			if (cancel) {
				return;
			}
			// 读取请求的状态码
			int code = httpConnection.getResponseCode();
			// 读取code 描述
			String des = httpConnection.getResponseMessage();
			boolean istooLarge = false;

			String contentType = httpConnection.getHeaderField("Content-Type");
			if (contentType != null) {
				contentType = contentType.toLowerCase();
				String contentLength = httpConnection
						.getHeaderField("Content-Length");
				// A missing or non-numeric Content-Length gives -1, so such an image is never
				// treated as too large.
				int len = parseInt(contentLength);
				// An image declaring more than 40960 bytes, for example 50000, is rejected with
				// the server's own code and message even when the code is 200, and its body is not
				// read.
				if (contentType.startsWith("image")
						&& len > 40960) {
					istooLarge = true;
				}
			}

			if (istooLarge) {
				isOperatorEnd = true;
				pTask.listener.onError(pTask.invoker, code, des);
			} else if (code != 200) {
				isOperatorEnd = true;
				pTask.listener.onError(pTask.invoker, code, des);
			} else {
				if (cancel) {
					return;
				}
				readResponseData(httpConnection);
				return;
			}
		} catch (Exception e) {
			isOperatorEnd = true;
			pTask.listener.onError(pTask.invoker,
					10003,
					"get the response error");
		} finally {
			// Closing here covers every return path, including the early returns after a cancel.
			closeOutputStream(output);
			closeHttpConnection(httpConnection);
		}
	}

	/**
	 * Returns -1 for null or unparsable input instead of throwing.
	 */
	private int parseInt(String s) {
		int ret = -1;
		try {
			ret = Integer.parseInt(s);
		} catch (Exception e) {

		}
		return ret;
	}

	private void closeOutputStream(OutputStream out) {
		try {
			if (null != out) {
				out.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * 避免线程，网络请求取消，网络链接未释放
	 */
	private void closeHttpConnection(HttpConnection conn) {
		if (null != conn) {
			try {
				((Connection) conn).close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 网络请求连接
	 */
	private HttpConnection openUrl(HttpTask pTask) {
		try {
			// Opens the URL read-write and asks for timeout exceptions; an IOException is reported
			// as 10003 and null is returned.
			HttpConnection httpConnection = (HttpConnection) Connector.open(
					pTask.url, Connector.READ_WRITE, true);
			return httpConnection;
		} catch (IOException e) {
			isOperatorEnd = true;
			pTask.listener.onError(pTask.invoker,
					10003,
					"creat connect error");
		}
		return null;
	}

	/**
	 * 读网络请求返回的数据
	 */
	private void readResponseData(HttpConnection httpConnection) {
		InputStream input = null;
		try {
			// 读服务器返回的数据
			input = ((InputConnection) httpConnection).openInputStream();
			ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
			int ch;
			byte[] buf = new byte[1024];

			// Reads chunks of up to BUFFER_SIZE bytes into memory until the end of the stream, so
			// the whole body is held before onFinish is called.
			while ((ch = input.read(buf, 0, BUFFER_SIZE)) != -1) {
				if (cancel) {
					responseStream.toByteArray();
					responseStream.close();
				}
				responseStream.write(buf, 0, ch);
			}
			byte[] data = responseStream.toByteArray();
			// A request cancelled while it was being read gets no success callback.
			if (null != data && !cancel) {
				isOperatorEnd = true;
				task.listener.onFinish(task.invoker, data, data.length);
			}
		} catch (IOException e) {
			isOperatorEnd = true;
			task.listener.onError(task.invoker,
					1007,
					"read response data error");
		} catch (Exception e) {

		} finally {
			try {
				if (null != input) {
					input.close();
				}
			} catch (Exception e2) {
			}
		}
	}

	private void setHttpHeader(HttpConnection httpConnection, Hashtable hashed)
			throws IOException {
		// Caller headers are set first; each default below is added only when the caller did not
		// supply that exact key, and the Hashtable lookup is case-sensitive.
		if (null != hashed) {
			Enumeration keys = hashed.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				httpConnection.setRequestProperty(key, (String) hashed.get(key));
			}
		}

		setRequestProperty("accept-charset", "utf-8", hashed, httpConnection);
		setRequestProperty("Cache-Control", "no-cache", hashed, httpConnection);
		setRequestProperty("Content-Type", "text/xml", hashed, httpConnection);
		setRequestProperty("Accept", "*/*", hashed, httpConnection);
		setRequestProperty("Pragma", "No-cache", hashed, httpConnection);
		setRequestProperty("connection", "Keep-Alive", hashed, httpConnection);
	}

	private void setRequestProperty(String key, String value, Hashtable hashed,
			HttpConnection connection) throws IOException {
		if (null == hashed) {
			connection.setRequestProperty(key, value);
		} else {
			if (!hashed.containsKey(key)) {
				connection.setRequestProperty(key, value);
			}
		}
	}

	/**
	 * 释放内粗
	 */
	public void destory() {
		// Called when the run loop ends; clears the task and manager references held by this
		// worker.
		task = null;
		threadPool = null;
	}

	/**
	 * 取消请求
	 */
	public void cancel() {
		// Setting cancel makes sendRequstTask stop at its next check, and setting isOperatorEnd
		// keeps the watchdog quiet; the listener then gets code 20001.
		cancel = true;
		isOperatorEnd = true;
		task.listener.onError(task.invoker,
				20001, "Http request has canceled");
	}
	/**
	 * 取消请求
	 */
	public void cancel(int code,String stateInfo) {
		// Works like cancel() but lets the caller choose the error code and message.
		cancel = true;
		isOperatorEnd = true;
		task.listener.onError(task.invoker,
				code, stateInfo);
	}
}
