/*
 * Holds the game's app id and key, a version-check status and a context; its fields are set one by
 * one before it is passed to the init calls.
 */
package com.sdk.commplatform.entry;

import android.content.Context;

/**
 * The game's identity for the SDK, with the context the SDK is started from.
 */
public class AppInfo {
	/**
	 * The context is public as well as settable, and it is kept for as long as this object lives.
	 */
	public Context ctx;
	private int appId;
	private String appKey;
	private int versionCheckStatus;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public void setVersionCheckStatus(int versionCheckStatus) {
		this.versionCheckStatus = versionCheckStatus;
	}
}
