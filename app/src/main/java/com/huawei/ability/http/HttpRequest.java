/*
 * A plain holder that the caller fills before sending; EdataJniUtils sets all four fields, with a
 * text/plain head.
 */
package com.huawei.ability.http;

import java.util.Map;

/**
 * http请求结构体
 */
public class HttpRequest
{
	public String httpUrl;

	/** GET or POST; POST when left null */
	public String httpMethod;

	/** with no head, the request is sent as application/json */
	public Map<String, String> httpHead;

	public String httpBody;
}
