/*
 * Namespace holding single-method callback interfaces. Each hands back an int code, except
 * onSessionInvalid, which carries nothing, and the client-login variant, which adds a Bundle of
 * results.
 */
package com.sdk.commplatform;

import android.os.Bundle;

/**
 * The listeners of the login, pay, session and account calls.
 */
public class MiscCallbackListener {
	public interface OnLoginProcessListener {
		void finishLoginProcess(int code);
	}

	public interface OnClientLoginProcessListener {
		void finishLoginProcess(int code, Bundle result);
	}

	public interface OnPayProcessListener {
		void finishPayProcess(int code);
	}

	public interface OnSessionInvalidListener {
		void onSessionInvalid();
	}

	public interface OnSwitchAccountListener {
		void onSwitchAccount(int code);
	}
}
