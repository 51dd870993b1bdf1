/*
 * Filled in by the sender; EdataJniUtils counts only codes 200 to 299 as delivered.
 */
package com.huawei.ability.http;

import java.util.HashMap;

/**
 * http响应结构体：httpCode 为 HTTP 状态码，1001/1002 为本地错误码
 */
public class HttpResponse
{
	public long httpCode;

	public HashMap<String, String> httpHead;

	public byte[] httpBody;
}
