/*
 * Carries the trade number of the queried payment, set only by the constructor.
 */
package com.sdk.commplatform.entry;

/**
 * The state of an earlier payment.
 */
public class PaymentState {
	private String tradeNo;

	public PaymentState(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public String getTradeNo() {
		return tradeNo;
	}
}
