package com.sdk.commplatform.entry;

/**
 * A page of results.
 */
public class GiftList<T> {
}
