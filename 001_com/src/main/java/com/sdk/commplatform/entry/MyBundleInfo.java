package com.sdk.commplatform.entry;

/**
 * A bundle the user holds.
 */
public class MyBundleInfo {
}
