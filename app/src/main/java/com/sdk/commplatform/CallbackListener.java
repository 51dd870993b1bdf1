/*
 * Generic result callback; T is the payload type, such as Integer or PayResult.
 */
package com.sdk.commplatform;

/**
 * Receives the result of an SDK call: 0 for success, a negative code otherwise, with the data the
 * call produced.
 */
public abstract class CallbackListener<T> {
	public abstract void callback(int code, T data);
}
