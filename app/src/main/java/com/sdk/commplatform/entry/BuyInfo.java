/*
 * Immutable purchase request: all four values are fixed at construction and only read afterwards.
 */
package com.sdk.commplatform.entry;

/**
 * A purchase of the older pay calls: its serial (trade number), product, price and count.
 */
public class BuyInfo {
	private final String serial;
	private final String productId;
	private final double price;
	/**
	 * The unit count is kept apart from the price, and nothing here multiplies the two.
	 */
	private final int count;

	public BuyInfo(String serial, String productId, double price, int count) {
		this.serial = serial;
		this.productId = productId;
		this.price = price;
		this.count = count;
	}

	public String getSerial() {
		return serial;
	}

	public String getProductId() {
		return productId;
	}

	public double getPrice() {
		return price;
	}

	public int getCount() {
		return count;
	}
}
