/*
 * Immutable record of one owned bundle, identified only by its product id.
 */
package com.sdk.commplatform.entry;

/**
 * A bundle the user holds.
 */
public class MyBundleInfo {
	private final String productId;

	public MyBundleInfo(String productId) {
		this.productId = productId;
	}

	public String getProductId() {
		return productId;
	}
}
