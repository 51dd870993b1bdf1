/*
 * There are only two states, so any signed-in user counts as AccountLogin.
 */
package com.sdk.commplatform.entry;

/**
 * Whether a user is signed in.
 */
public enum LoginStatus {
	NotLogin, AccountLogin
}
