/*
 * Mutable query key: set the trade number, and the third-app id, before passing it to
 * queryPayment; both start null.
 */
package com.sdk.commplatform.entry;

/**
 * Asks for the state of an earlier payment by its trade number.
 */
public class QueryPayment {
	private String tradeNo;
	private String thirdAppId;

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public String getThirdAppId() {
		return thirdAppId;
	}

	public void setThirdAppId(String thirdAppId) {
		this.thirdAppId = thirdAppId;
	}
}
