/*
 * Its package-private fields hold one request for the pool in this package. The constructor sets
 * url, listener, data and invoker, while httpHeader, cancel and thread start as null, false and
 * null.
 */
package com.huawei.ability.net;

import java.util.Hashtable;

/**
 * One request of the HTTP pool: a GET, or a POST of data when it is not empty.
 */
public class HttpTask {
	String url;
	String data;
	/** extra headers, String to String; null for the defaults */
	Hashtable httpHeader;
	HttpListener listener;
	Object invoker;
	boolean cancel;
	HttpThread thread;

	public HttpTask(String url, HttpListener listener, String data, Object invoker) {
		this.url = url;
		this.listener = listener;
		this.data = data;
		this.invoker = invoker;
	}

}
