/*
 * Declares the analytics calls: setting up reporting from a context and a config map, submitting
 * an event with a code and message, and submitting a caught exception.
 */
package com.sdk.commplatform.framework.util;

import android.content.Context;

import java.util.Map;

/**
 * The analytics bridge that the SDK's GAUtils class implements.
 */
public interface GAUtilsInterface {
	void InitReport(Context ctx, Map<String, Object> configs);

	void SubmitEvent(String eventId, String code, String message);

	void SubmitCaughtException(Context ctx, Exception ex, boolean afterCrash);
}
