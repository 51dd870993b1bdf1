package com.sdk.commplatform.entry;

/**
 * The signed-in user's profile.
 */
public class UserProfile {
}
