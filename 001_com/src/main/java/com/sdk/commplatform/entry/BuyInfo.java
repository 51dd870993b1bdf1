package com.sdk.commplatform.entry;

/**
 * A purchase request of the older pay calls.
 */
public class BuyInfo {
}
