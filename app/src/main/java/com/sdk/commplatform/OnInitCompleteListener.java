/*
 * Single callback that carries init's integer result code to the game.
 */
package com.sdk.commplatform;

/**
 * Told when init(Activity, ...) has finished; 1 means the SDK could not be started.
 */
public interface OnInitCompleteListener {
	void finishInitProcess(int code);
}
