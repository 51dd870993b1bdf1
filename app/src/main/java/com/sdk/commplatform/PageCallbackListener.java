/*
 * Namespace for page callbacks; the pause listener also supplies a Context on request.
 */
package com.sdk.commplatform;

import android.content.Context;

/**
 * The listeners of the platform's page calls.
 */
public class PageCallbackListener {
	public interface OnPauseCompleteListener {
		Context getContext();

		/** The player has left the pause page. */
		void onComplete();
	}
}
