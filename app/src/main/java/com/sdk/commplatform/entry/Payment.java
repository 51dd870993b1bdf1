/*
 * Mutable bean for one payment request. Every field starts null or zero and is filled through
 * setters before the pay call. Its fields match the columns of the PaymentTable in UserDBUtils one
 * to one, so a new field here also needs a column there.
 */
package com.sdk.commplatform.entry;

/**
 * A payment the game asks for; the local ledger stores it until its outcome is settled.
 */
public class Payment {
	private String tradeNo;
	private String productId;
	private String subject;
	private String desc;
	/**
	 * The amount is a double and the currency a separate code string; nothing here checks that the
	 * amount is positive or that the currency is set.
	 */
	private double amount;
	private String currency;
	private String note;
	private String thirdAppId;
	private String thirdAppName;
	private String thirdAppPkgname;
	private String notifyURL;

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getThirdAppId() {
		return thirdAppId;
	}

	public void setThirdAppId(String thirdAppId) {
		this.thirdAppId = thirdAppId;
	}

	public String getThirdAppName() {
		return thirdAppName;
	}

	public void setThirdAppName(String thirdAppName) {
		this.thirdAppName = thirdAppName;
	}

	public String getThirdAppPkgname() {
		return thirdAppPkgname;
	}

	public void setThirdAppPkgname(String thirdAppPkgname) {
		this.thirdAppPkgname = thirdAppPkgname;
	}

	public String getNotifyURL() {
		return notifyURL;
	}

	public void setNotifyURL(String notifyURL) {
		this.notifyURL = notifyURL;
	}

	/**
	 * Lists all eleven fields in declaration order, so a new field should be added here as well.
	 */
	@Override
	public String toString() {
		return "Payment [tradeNo=" + tradeNo + ", productId=" + productId + ", subject=" + subject + ", desc=" + desc + ", amount=" + amount + ", currency=" + currency + ", note=" + note + ", thirdAppId=" + thirdAppId + ", thirdAppName=" + thirdAppName + ", thirdAppPkgname=" + thirdAppPkgname + ", notifyURL=" + notifyURL + "]";
	}
}
