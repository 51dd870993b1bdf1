/*
 * Immutable pairing of a trade number with whether that trade was paid.
 */
package com.sdk.commplatform.entry;

/**
 * The state of a payment.
 */
public class PayResultInfo {
	private final String tradeNo;
	private final boolean paid;

	public PayResultInfo(String tradeNo, boolean paid) {
		this.tradeNo = tradeNo;
		this.paid = paid;
	}

	public String getTradeNo() {
		return tradeNo;
	}
}
