package com.sdk.commplatform.entry;

/**
 * The stored outcome of a payment, looked up by trade number.
 */
public class PayResultInfo {
}
