package com.sdk.commplatform.entry;

/**
 * A bundle the app offers.
 */
public class BundleInfo {
}
