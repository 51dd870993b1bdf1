/*
 * Immutable description of a purchasable bundle: its product id, display name and price, fixed at
 * construction.
 */
package com.sdk.commplatform.entry;

/**
 * A bundle the app offers.
 */
public class BundleInfo {
	private final String productId;
	private final String name;
	/**
	 * A bare number; no currency is stored with it.
	 */
	private final double price;

	public BundleInfo(String productId, String name, double price) {
		this.productId = productId;
		this.name = name;
		this.price = price;
	}

	public String getProductId() {
		return productId;
	}

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}
}
