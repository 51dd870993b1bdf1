package com.sdk.commplatform.entry;

/**
 * The outcome of a payment.
 */
public class PayResult {
}
