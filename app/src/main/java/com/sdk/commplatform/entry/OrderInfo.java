package com.sdk.commplatform.entry;

/**
 * The order the SDK created for a payment.
 */
public class OrderInfo {
}
